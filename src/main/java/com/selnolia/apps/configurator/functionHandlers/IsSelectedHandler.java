/*
 * Reports whether the item named by a path is selected, as an integer rule value of type 3.
 */
package com.selnolia.apps.configurator.functionHandlers;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.RuleEngineValue;

/** isSelected(path): 1 when the item is selected (quantity above 0), else 0 (also for no item). */
public class IsSelectedHandler extends AbstractFunctionHandler
{
    public IsSelectedHandler()
    {
        super("isSelected", 3);
    }

    public IValue handle(IState state, String argument)
    {
        // findItem resolves the path as a full name, a "*." path or a path below the current item.
        IItemBean item = findItem(state, argument);
        // An unknown path reads as 0 rather than failing, so rules can test items that are absent.
        return new RuleEngineValue(Integer.valueOf(item != null && item.getIsSelected() ? 1 : 0), 3);
    }
}
