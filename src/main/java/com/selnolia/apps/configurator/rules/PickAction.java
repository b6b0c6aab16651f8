package com.selnolia.apps.configurator.rules;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.main.ApplyPicks;
import com.selnolia.apps.configurator.main.ConfigState;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

/**
 * Picks (quantity &gt; 0) or unpicks (quantity 0) a model item, the way ApplyPicks and ExpandPicks
 * read it: the quantity of the item, "_rulePick" for an item the rules picked and "_isPickRemoved"
 * for one they removed. A user's pick is left as it is; picking in a single-select option class
 * unpicks the siblings. The state follows at once (see ApplyPicks), so rules evaluated later in
 * the same pass see the change.
 */
public class PickAction implements IAction
{
    protected String m_itemPath;
    protected String m_contextPath;
    protected int m_quantity;

    /**
     * @param itemPath the item: a full name, "*." followed by the path below the model, or a path
     *            relative to the rule's item
     * @param contextPath the full name of the rule's item (may be null)
     */
    public PickAction(String itemPath, String contextPath, int quantity)
    {
        m_itemPath = itemPath;
        m_contextPath = contextPath;
        m_quantity = quantity;
    }

    /** Finds an item as the rule language names it (see the constructor); null if none. */
    public static IItemBean findItem(IModelBean model, String path, String contextPath)
    {
        if (model == null || path == null)
            return null;
        String root = model.getFullName();
        // With root "M", "*.a.b" becomes "M.a.b".
        if (path.startsWith("*."))
            path = root + path.substring(1);
        // Lookup order: the path as given, then below the rule's item, then below the model; the
        // first hit wins.
        IItemBean ret = path.equals(root) ? model : model.getChild(path);
        if (ret == null && contextPath != null)
            ret = model.getChild(contextPath + "." + path);
        // A path that already starts with the root plus "." is not prefixed again, so "M.a" is
        // never tried as "M.M.a".
        if (ret == null && !path.startsWith(root + "."))
            ret = model.getChild(root + "." + path);
        return ret;
    }

    public void perform(IState state)
    {
        IModelBean model = ((ConfigState)state).getModel();
        IItemBean item = findItem(model, m_itemPath, m_contextPath);
        if (item == null)
        {
            state.log("  pick: no item " + m_itemPath);
            ConfiguratorLogger.warn(getClass(), "rule pick of unknown item " + m_itemPath);
            return;
        }
        if (m_quantity > 0)
        {
            // a pick made by the user stays as the user made it
            if (item.getIsSelected() && !item.getIsRulePick())
                return;
            item.setQuantity(m_quantity);
            item.setIsRulePick(true);
            item.setIsPickRemoved(false);
            // If the parent cannot be found, the error is logged and the pick still goes through;
            // only the siblings stay as they were.
            try
            {
                IItemBean parent = model.getParentObject(item.getId());
                if (parent instanceof IOptionClassBean && ((IOptionClassBean)parent).getIsSingleSelect())
                {
                    ArrayList children = ((IOptionClassBean)parent).getChildren();
                    for (int i = 0; children != null && i < children.size(); i++)
                    {
                        IItemBean sibling = (IItemBean)children.get(i);
                        // The item is skipped by identity, and siblings that are not selected are
                        // left untouched.
                        if (sibling != item && sibling.getIsSelected())
                        {
                            sibling.setQuantity(0);
                            sibling.setIsRulePick(false);
                            sibling.setIsPickRemoved(true);
                            ApplyPicks.updateState(state, sibling, model);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                ConfiguratorLogger.error(getClass(), "cannot find the parent of " + item.getFullName(), e);
            }
            // Each unpicked sibling updates the state before the picked item does.
            ApplyPicks.updateState(state, item, model);
            state.log("  pick " + item.getFullName() + " (" + m_quantity + ")");
        }
        else if (item.getIsSelected())
        {
            item.setQuantity(0);
            item.setIsRulePick(false);
            item.setIsPickRemoved(true);
            ApplyPicks.updateState(state, item, model);
            state.log("  unpick " + item.getFullName());
        }
    }

    /**
     * A pick never puts the state in error.
     */
    public boolean getIsError()
    {
        return false;
    }
}
