package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.rules.PickAction;

import java.util.ArrayList;

/**
 * Common part of the configurator's rule function handlers: the function name, the type of the
 * result, and the look-ups of items and numeric state properties they share.
 */
public abstract class AbstractFunctionHandler implements IRuleFunctionHandler
{
    protected String m_funcName;
    protected int m_type;

    protected AbstractFunctionHandler(String funcName, int type)
    {
        m_funcName = funcName;
        m_type = type;
    }

    public String getFuncName()
    {
        return m_funcName;
    }

    public int getType()
    {
        return m_type;
    }

    public boolean isPublicHandler()
    {
        return true;
    }

    /** The item named by path (full name, "*." below the model, or below the current item). */
    protected IItemBean findItem(IState state, String path)
    {
        // With no current object, the path is resolved without a current item.
        IItemBean current = (IItemBean)state.getCurrentObject();
        IModelBean model = ((ConfigState)state).getModel();
        // The path is trimmed and may be null.
        return PickAction.findItem(model, path == null ? null : path.trim(), current == null ? null : current.getFullName());
    }

    /** The numeric values of the state properties matching the pattern ("path.name", "*" allowed). */
    protected double[] numbers(IState state, String pattern)
    {
        // The pattern must not be null.
        ArrayList props = state.getMatchingProperties(pattern.trim());
        ArrayList values = new ArrayList();
        for (int i = 0; props != null && i < props.size(); i++)
        {
            IProperty p = (IProperty)props.get(i);
            // Non-numeric values are skipped. Three matches, one of them a string, give an array
            // of two.
            if (p.getValue() instanceof Number)
                values.add(p.getValue());
        }
        // The values keep the order of getMatchingProperties.
        double[] ret = new double[values.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = ((Number)values.get(i)).doubleValue();
        return ret;
    }
}
