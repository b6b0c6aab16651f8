package com.selnolia.api.appservices.configuredItem;

/**
 * One difference between two bills of material. The attribute name is the full name of a line
 * item, or that name followed by "." and an attribute or property name.
 */
public interface IBomDifference {
    public final static int ADDED = 0;
    public final static int REMOVED = 1;
    public final static int CHANGED = 2;

    /**
     * Holds one of ADDED, REMOVED or CHANGED; the type is a plain int, so nothing limits it to
     * these.
     */
    public int getDifferenceType();
    public String getAttributeName();
    public String getOriginalValue();
    public String getNewValue();
}
