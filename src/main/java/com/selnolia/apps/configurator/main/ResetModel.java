package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.WalkModel;

/**
 * Brings a used model back to its loaded state before it returns to the cache: every item loses
 * its run-time properties (IItemBean.reset) and its picks, constraint marks and user entered
 * value; the model loses its messages, error flag and pick list.
 */
public class ResetModel extends WalkModel
{
    public ResetModel(IModelBean model)
    {
        super(model);
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
    {
        // reset() runs first and the explicit sets follow, so these values hold whatever reset
        // leaves in place.
        item.reset();
        item.setQuantity(0);
        item.setIsRulePick(false);
        item.setIsPickRemoved(false);
        item.setIsConstrained(false);
        item.setConstraintType(0);
        item.setConstraintMessage("");
        // These properties are removed, not blanked, so later lookups find them absent.
        item.getProperties().remove("_resolvableConstraint");
        item.getProperties().remove(IPresItemBean.USER_ENTERED_VALUE);
        return CONTINUE;
    }

    public void onFinishTraversal()
    {
        // Model-level state is cleared once, after every item has been visited.
        IModelBean model = (IModelBean)getRoot();
        model.getProperties().remove("_pickItems");
        model.getProperties().remove("_sequence");
        model.getMessages().clear();
        model.setHasErrors(false);
    }
}
