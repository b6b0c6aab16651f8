package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/** max(pattern): the largest numeric state property matching the pattern (null when none);
 *  the pattern is "path.name" with "*" for any path or name, e.g. "*.WEIGHT". */
public class MaxFunctionHandler extends AbstractFunctionHandler
{
    public MaxFunctionHandler()
    {
        super("max", 1);
    }

    public IValue handle(IState state, String argument)
    {
        double[] v = numbers(state, argument);
        if (v.length == 0)
            return new RuleEngineValue(null, 1);
        // Starting from the first value rather than a sentinel keeps all-negative input right:
        // {-5, -2} gives -2. A NaN anywhere gives NaN.
        double m = v[0];
        for (int i = 1; i < v.length; i++)
            m = Math.max(m, v[i]);
        return new RuleEngineValue(Double.valueOf(m), 1);
    }
}
