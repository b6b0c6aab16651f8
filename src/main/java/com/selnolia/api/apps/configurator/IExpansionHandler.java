package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * Expands "${name(arg, ...)}" in an item property. The handler is found through the object map
 * under the function name; the state's current object is the item being expanded.
 */
public interface IExpansionHandler
{
    /**
     * Returns the expanded text; args holds the arguments in the order written.
     */
    public String handle(IState state, ArrayList args);
}
