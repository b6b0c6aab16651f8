package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IProperty;

/**
 * A selectable option item, possibly with a user-entered value (UEV).
 */
public interface IOptionItemBean extends IItemBean, IPresOptionItemBean
{
    /** Stores the user-entered value and returns the property that holds it (null when refused). */
    public IProperty setUEVSelection(String uevSelection);
}
