package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.WalkModel;

import java.util.ArrayList;

/**
 * Builds the navigation tabs of a model: every option class directly under the model opens a
 * tab, and the option classes below it become further controls of that tab. The messages of the
 * model mark the tabs they concern.
 */
public class BuildTabControls extends WalkModel
{
	protected ArrayList m_tabs = new ArrayList();
	protected Tab m_currentTab = null;

	public BuildTabControls(IModelBean model)
	{
		super(model);
	}

	public int onItemEntry(IItemBean item)
	{
		if (item instanceof IOptionClassBean) {
			IOptionClassBean oc = (IOptionClassBean)item;
			// Only option classes whose parent is the root open a tab. Deeper ones join the most
			// recently opened tab, and any that come before the first tab are dropped.
			if (getParent() == getRoot()) {
				m_currentTab = new Tab(oc);
				m_tabs.add(m_currentTab);
			} else if (m_currentTab != null) {
				m_currentTab.addControl(oc);
			}
		}
		return CONTINUE;
	}

	public void onFinishTraversal() throws ConfiguratorException
	{
		ArrayList messages = ((IModelBean)getRoot()).getMessages();
		for (int i = 0; i < messages.size(); i++) {
			IMessageBean msg = (IMessageBean)messages.get(i);
			// Every message is offered to every tab.
			for (int t = 0; t < m_tabs.size(); t++)
				((Tab)m_tabs.get(t)).addMessage(msg);
		}
	}

	/** The Tab objects, in model order. */
	public ArrayList getTabs()
	{
		return m_tabs;
	}
}
