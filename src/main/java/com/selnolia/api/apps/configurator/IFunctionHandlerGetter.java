package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;

import java.util.HashMap;

/**
 * Hands out the rule function handlers (function name to handler) of an organization. The
 * configurator finds it under the context attribute
 * "com.selnolia.apps.configurator.main.Configurator.functionHandlers" and gives the table to the
 * rules engine.
 */
public interface IFunctionHandlerGetter
{
    /**
     * May fail with a ConfiguratorException; FunctionHandlerGetter ignores orgCode and never
     * throws.
     */
    public HashMap<String, IRuleFunctionHandler> getFunctionHandlers(String orgCode) throws ConfiguratorException;
}
