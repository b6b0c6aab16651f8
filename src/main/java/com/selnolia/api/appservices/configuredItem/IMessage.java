package com.selnolia.api.appservices.configuredItem;

/**
 * A message of a bill of material: its text, its type ("error", "warning" or "suggest") and the
 * full name of the item it is about.
 */
public interface IMessage {
    public String getMessage();
    public String getType();
    /**
     * A full name, in the same form as the keys of ILineItemContainer.getLineItemMap.
     */
    public String getName();
}
