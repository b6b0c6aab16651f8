/*
 * Reads one state property by its name and returns its value together with that property's own
 * type code.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/** value(name): the state property "name" ("path.name" for one path); null when there is none. */
public class ValueFunctionHandler extends AbstractFunctionHandler
{
    public ValueFunctionHandler()
    {
        super("value", -4);
    }

    public IValue handle(IState state, String argument)
    {
        try
        {
            IProperty p = state.getProperty(argument.trim());
            // A missing property gives a null value of type -1. A property that is found keeps its
            // stored type.
            return p == null ? new RuleEngineValue(null, -1) : new RuleEngineValue(p.getValue(), p.getType());
        }
        catch (Exception e)
        {
            // Any failure of the look-up is rethrown unchecked, prefixed with the call text such
            // as "value(X): ", so the caller sees which argument failed.
            throw new IllegalStateException("value(" + argument + "): " + e, e);
        }
    }
}
