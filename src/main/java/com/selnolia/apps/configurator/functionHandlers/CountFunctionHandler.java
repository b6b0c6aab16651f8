/*
 * Counts the state properties whose names match a pattern and returns the count as a rule value. A
 * property counts whatever its value is, whereas min, max and sum keep only numeric values.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

import java.util.ArrayList;

/** count(pattern): the number of state properties matching the pattern ("path.name", "*" allowed). */
public class CountFunctionHandler extends AbstractFunctionHandler
{
    public CountFunctionHandler()
    {
        super("count", 1);
    }

    public IValue handle(IState state, String argument)
    {
        ArrayList props = state.getMatchingProperties(argument.trim());
        // A null match list counts as 0. For example, three matching properties give 3.0, typed 1
        // like the other numeric handlers.
        return new RuleEngineValue(Double.valueOf(props == null ? 0 : props.size()), 1);
    }
}
