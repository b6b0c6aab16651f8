package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresItemContainerBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.bean.MessageBean;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Carries the effects of picks into the model and the state after picks were applied or rules
 * fired:
 * <ul>
 * <li>a picked option class none of whose children is picked gets its default, entitled items
 * picked (as rule picks when the class is one);</li>
 * <li>the state follows the selection (see ApplyPicks): items newly selected come in, items no
 * longer selected go out; "_pickItems" is brought up to date;</li>
 * <li>applyMessages() adds a warning to the model for every viewable option class marked
 * "UI: REQUIRED" (yes or true) under the model or a selected item that has no picked item.</li>
 * </ul>
 */
public class ExpandPicks extends WalkModel
{
    protected IState m_state;
    protected Timestamp m_configurationDate;
    protected boolean m_hasStateChanged = false;
    protected ArrayList m_required = new ArrayList();

    public ExpandPicks(IModelBean model, IState state, Timestamp configurationDate)
    {
        super(model);
        m_state = state;
        m_configurationDate = configurationDate;
    }

    public boolean getHasStateChanged()
    {
        return m_hasStateChanged;
    }

    public void doWalk() throws ConfiguratorException
    {
        // Both are reset on each walk, so they reflect only this traversal.
        m_hasStateChanged = false;
        m_required = new ArrayList();
        super.doWalk();
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
    {
        if (item.getType() != IPresItemBean.OPTION_CLASS)
            return CONTINUE;
        ArrayList children = ((IPresItemContainerBean)item).getChildren();
        boolean anySelected = false;
        for (int i = 0; children != null && i < children.size() && !anySelected; i++)
            anySelected = ((IItemBean)children.get(i)).getIsSelected();
        // Every default, entitled child is picked, not just one. The children take the class's
        // rule-pick flag.
        if (!anySelected && item.getIsSelected())
        {
            for (int i = 0; children != null && i < children.size(); i++)
            {
                IItemBean child = (IItemBean)children.get(i);
                if (child.getType() == IPresItemBean.OPTION_ITEM && child.getIsDefaultItem() && child.getEntitlement())
                {
                    child.setQuantity(1);
                    child.setIsRulePick(item.getIsRulePick());
                    // Set so that a class filled by defaults is not reported as required.
                    anySelected = true;
                    m_hasStateChanged = true;
                }
            }
        }
        IItemBean parent = getParent();
        String required = item.getStringProperty(IPresItemBean.REQUIRED_PROPERTY);
        // Required applies only under the root or a selected parent; "yes" and "true" match in any
        // case.
        if (!anySelected && required != null && (required.equalsIgnoreCase("yes") || required.equalsIgnoreCase("true"))
            && item.getIsViewable() && (parent == getRoot() || (parent != null && parent.getIsSelected())))
            m_required.add(item);
        return CONTINUE;
    }

    public int onItemExit(IItemBean item)
    {
        // Runs on exit, after the children were visited, so defaults picked on entry are already
        // in the state.
        if (ApplyPicks.updateState(m_state, item, getRoot()))
            m_hasStateChanged = true;
        return CONTINUE;
    }

    public void onFinishTraversal()
    {
        // Runs after the whole walk so "_pickItems" holds the final selection.
        ApplyPicks.setPickItems((IModelBean)getRoot());
    }

    public void applyMessages()
    {
        // Uses the list from the last doWalk, so it must be called after a walk. Each required
        // class adds one warning.
        IModelBean model = (IModelBean)getRoot();
        for (int i = 0; i < m_required.size(); i++)
        {
            IItemBean item = (IItemBean)m_required.get(i);
            String label = item.getDescription() != null ? item.getDescription() : item.getName();
            model.setMessage(new MessageBean(item, null, IMessageBean.WARNING_MESSAGE, "A selection is required for " + label));
        }
    }
}
