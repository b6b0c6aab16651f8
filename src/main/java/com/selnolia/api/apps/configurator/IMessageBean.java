package com.selnolia.api.apps.configurator;

/**
 * A message (suggestion, warning or error) raised on an item while rules and constraints fire.
 * The type codes are those of the constraint tables: a higher code is the more severe, and only
 * codes above 1 are resolvable (FireRules).
 */
public interface IMessageBean
{
    /**
     * The codes rise with severity; comparisons of codes depend on this order, so keep it when
     * adding a type.
     */
    public final static int SUGGESTION_MESSAGE = 0;
    public final static int WARNING_MESSAGE = 1;
    public final static int ERROR_MESSAGE = 2;

    /** "Suggestion", "Warning" or "Error". */
    public String getMessageType();
    public int getMessageTypeCode();
    public String getMessage();
    public IItemBean getItem();
    public boolean getIsResolvableConstraint();
}
