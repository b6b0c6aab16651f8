package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/** min(pattern): the smallest numeric state property matching the pattern (null when none);
 *  the pattern is "path.name" with "*" for any path or name, e.g. "*.WEIGHT". */
public class MinFunctionHandler extends AbstractFunctionHandler
{
    public MinFunctionHandler()
    {
        super("min", 1);
    }

    public IValue handle(IState state, String argument)
    {
        double[] v = numbers(state, argument);
        if (v.length == 0)
            return new RuleEngineValue(null, 1);
        // Starting from the first value keeps the result within the data: {3, 7} gives 3. A NaN
        // anywhere gives NaN.
        double m = v[0];
        for (int i = 1; i < v.length; i++)
            m = Math.min(m, v[i]);
        return new RuleEngineValue(Double.valueOf(m), 1);
    }
}
