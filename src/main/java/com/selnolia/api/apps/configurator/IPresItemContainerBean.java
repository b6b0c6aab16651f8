package com.selnolia.api.apps.configurator;

import java.util.ArrayList;

/**
 * Read API of an item that holds other items (a model or an option class).
 */
public interface IPresItemContainerBean extends IPresItemBean
{
    /**
     * WalkModel accepts null here and then treats the item as having no children.
     */
    public ArrayList getChildren();
}
