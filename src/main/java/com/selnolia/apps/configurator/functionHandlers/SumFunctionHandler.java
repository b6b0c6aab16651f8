package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/** sum(pattern): the sum of the numeric state properties matching the pattern (0 when none);
 *  the pattern is "path.name" with "*" for any path or name, e.g. "*.WEIGHT". */
public class SumFunctionHandler extends AbstractFunctionHandler
{
    public SumFunctionHandler()
    {
        super("sum", 1);
    }

    public IValue handle(IState state, String argument)
    {
        double[] v = numbers(state, argument);
        // No numeric match gives 0, not null. For example, 2.5 and 4 give 6.5.
        double s = 0;
        for (int i = 0; i < v.length; i++)
            s += v[i];
        return new RuleEngineValue(Double.valueOf(s), 1);
    }
}
