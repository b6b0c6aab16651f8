package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.WalkModel;

/**
 * The "get-up walk" on a model fresh from the cache: every entitled option item marked
 * "UI: DEFAULT SELECTION" (yes or true) is picked with quantity 1.
 */
public class SetStandardPicks extends WalkModel
{
    public SetStandardPicks(IModelBean model)
    {
        super(model);
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
    {
        // Only items with quantity 0 are picked, so existing picks are kept. An unentitled default
        // item is never picked.
        if (item.getType() == IPresItemBean.OPTION_ITEM && item.getQuantity() == 0 && item.getIsDefaultItem() && item.getEntitlement())
        {
            item.setQuantity(1);
            // The pick counts as a user pick, not a rule pick.
            item.setIsRulePick(false);
        }
        return CONTINUE;
    }
}
