package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.HashMap;

/**
 * The handler table built once at start-up (ConfiguratorInitManager.initFunctionHandler) and
 * handed out for every organization. Handlers are registered under their own function name.
 */
public class FunctionHandlerGetter implements IFunctionHandlerGetter
{
    protected HashMap<String, IRuleFunctionHandler> m_handlers = new HashMap<String, IRuleFunctionHandler>();

    public synchronized void addFunctionHandler(IRuleFunctionHandler handler)
    {
        // A later handler with the same function name replaces the earlier one.
        m_handlers.put(handler.getFuncName(), handler);
    }

    /**
     * Creates the handler of the given class name (a public no-argument constructor) and registers
     * it; a class that cannot be created is logged and left out.
     */
    public void addFunctionHandler(String className)
    {
        try
        {
            // A class that is not an IRuleFunctionHandler fails the cast, which is caught below
            // too, so only the warning shows it.
            addFunctionHandler((IRuleFunctionHandler)Class.forName(className).newInstance());
        }
        catch (Exception e)
        {
            ConfiguratorLogger.warn(getClass(), "Unable to register function handler " + className + ": " + e);
        }
    }

    public synchronized HashMap<String, IRuleFunctionHandler> getFunctionHandlers(String orgCode)
    {
        // Synchronized with the add so the copy never sees a half-done put. The caller gets its
        // own copy, and orgCode is not used, so every organization gets the same handlers.
        return new HashMap<String, IRuleFunctionHandler>(m_handlers);
    }
}
