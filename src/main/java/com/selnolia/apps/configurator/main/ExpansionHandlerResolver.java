package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.util.ArrayList;

/**
 * Expands the "${function(arg, ...)}" references (IExpansionHandler objects found by function
 * name) in the string properties of every item, against the configuration state, before the
 * model is answered. The expanded text replaces the value; resetting the model restores it.
 */
public class ExpansionHandlerResolver extends WalkModel
{
    protected IState m_state;

    public ExpansionHandlerResolver(IModelBean model, IState state)
    {
        super(model);
        m_state = state;
    }

    public int onItemEntry(IItemBean item)
    {
        // The names are copied first, so the loop does not iterate the live key set while
        // properties are being expanded; a name whose property is gone by then comes back null and
        // is skipped.
        ArrayList names = new ArrayList(item.getProperties().keySet());
        for (int i = 0; i < names.size(); i++)
        {
            IProperty p = item.getProperties().get((String)names.get(i));
            // Only STRING properties whose value is a String containing "${" are expanded. All
            // other properties keep their values unchanged.
            if (p != null && p.getType() == IProperty.STRING && p.getValue() instanceof String && ((String)p.getValue()).indexOf("${") >= 0)
                p.setValue(item.getAndExpandProperty((String)p.getValue(), m_state));
        }
        return CONTINUE;
    }
}
