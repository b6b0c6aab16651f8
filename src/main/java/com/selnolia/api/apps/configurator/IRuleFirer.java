package com.selnolia.api.apps.configurator;

/**
 * What fires the rules of a model (FireRules); returned by IConfigurator.fireRules.
 */
public interface IRuleFirer
{
}
