package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.appservices.rulesEngine.IRule;

import java.util.ArrayList;

/**
 * Implemented by the rule class generated for a model: hands out the compiled rules (r0, r1, ...)
 * by their position in the model's rule list.
 */
public interface IRuleContainer
{
    public ArrayList getRules();

    /**
     * Callers keep i below getRules().size(); the generated switch has no default case and returns
     * null otherwise.
     */
    public IRule getRule(int i);
}
