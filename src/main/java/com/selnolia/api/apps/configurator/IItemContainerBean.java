package com.selnolia.api.apps.configurator;

/**
 * An item that holds other items. Adding and removing children throws no checked exception.
 */
public interface IItemContainerBean extends IItemBean, IPresItemContainerBean
{
    /**
     * WalkModel copies the children before walking them, so a walk hook may call these.
     */
    public void addChild(IItemBean child);
    public void removeChild(IItemBean child);
}
