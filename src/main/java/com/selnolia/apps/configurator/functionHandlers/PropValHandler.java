package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/**
 * propval(path.name): the model property "name" of the item at path (without a path, of the
 * current item), whether or not the item is selected; null when there is none.
 */
public class PropValHandler extends AbstractFunctionHandler
{
    public PropValHandler()
    {
        super("propval", -4);
    }

    public IValue handle(IState state, String argument)
    {
        String arg = argument.trim();
        // The name is the part after the last dot: "a.b.COLOR" reads "COLOR" of the item at "a.b".
        int dot = arg.lastIndexOf('.');
        IItemBean item = dot < 0 ? (IItemBean)state.getCurrentObject() : findItem(state, arg.substring(0, dot));
        IProperty p = item == null ? null : item.getProperties().get(arg.substring(dot + 1));
        // Reads the item's own properties, not the state, so it works for unselected items too.
        return p == null ? new RuleEngineValue(null, -1) : new RuleEngineValue(p.getValue(), p.getType());
    }
}
