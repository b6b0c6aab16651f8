/*
 * Predicate the engine consults to decide whether a given rule may run.
 */
package com.selnolia.api.appservices.rulesEngine;

public interface IRuleFilter {
    public boolean isRuleRunnable( IRule rule);
}
