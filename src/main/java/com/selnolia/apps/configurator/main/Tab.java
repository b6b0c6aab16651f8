package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation tab of a model: a top-level option class with the option classes below it (its
 * controls), the guiding text of that class, and whether messages of each kind were raised on an
 * item inside it.
 */
public class Tab
{
	protected IOptionClassBean m_topClass;
	protected ArrayList m_controls = new ArrayList();
	protected boolean m_hasErrors = false;
	protected boolean m_hasWarnings = false;
	protected boolean m_hasSuggestions = false;

	public Tab(IOptionClassBean topClass)
	{
		m_topClass = topClass;
		// The top-level class is the first control, so getControls is never empty.
		m_controls.add(topClass);
	}

	public String getName()
	{
		return m_topClass.getName();
	}

	public String getGuidingText()
	{
		return m_topClass.getStringProperty(IPresItemBean.CONSTANT_GUIDING_TEXT_PROPERTY);
	}

	/** The option classes of the tab, the top-level class first. */
	public List getControls()
	{
		// Returns the live list, not a copy.
		return m_controls;
	}

	public void addControl(IOptionClassBean control)
	{
		m_controls.add(control);
	}

	/** Whether the item of this full name is the top-level class of the tab or lies below it. */
	public boolean isTabMember(String fullName)
	{
		String top = m_topClass.getFullName();
		// The dot boundary keeps siblings apart: top "A" matches "A" and "A.x" but not "AB". A
		// null name or a null top is never a member.
		return fullName != null && top != null && (fullName.equals(top) || fullName.startsWith(top + "."));
	}

	/** Notes the kind of a message when it is about an item of this tab. */
	public void addMessage(IMessageBean message)
	{
		IItemBean item = message.getItem();
		// A message with no item, or with an item outside the tab, changes no flag.
		if (item == null || !isTabMember(item.getFullName()))
			return;
		switch (message.getMessageTypeCode()) {
		case IMessageBean.SUGGESTION_MESSAGE:
			m_hasSuggestions = true;
			break;
		case IMessageBean.WARNING_MESSAGE:
			m_hasWarnings = true;
			break;
		// Any code other than suggestion or warning, unknown codes included, counts as an error.
		default:
			m_hasErrors = true;
		}
	}

	public boolean getHasErrorsMessages()
	{
		return m_hasErrors;
	}

	public boolean getHasWarningMessages()
	{
		return m_hasWarnings;
	}

	public boolean getHasSuggestionsMessages()
	{
		return m_hasSuggestions;
	}
}
