package com.selnolia.api.apps.configurator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The UI controls an option class can name in "UI: CONTROL" and the behaviour of each: "single"
 * (one child may be picked), "multiple", and "expand" (every child gets a pick, at quantity 0 when
 * not chosen). A control is named either plainly ("RADIO") or by its page ("controls/radio.jsp").
 * The index of a control in this table is its control type (OptionClassBean.setControlType).
 */
public class OptionClassControlsHolder
{
	/** control names by control type */
	public final static String[] CONTROL_NAMES = {
		IPresItemBean.COMBOBOX_CONTROL,
		IPresItemBean.LISTBOX_CONTROL,
		IPresItemBean.MULTISELLISTBOX_CONTROL,
		IPresItemBean.RADIO_CONTROL,
		IPresItemBean.CHECKBOX_CONTROL,
		IPresItemBean.ALLPICKED_CONTROL,
		IPresItemBean.UEV_CONTROL
	};

	/** control pages by control type */
	public final static String[] CONTROL_PAGES = {
		IPresItemBean.COMBOBOX_CONTROL_JSP,
		IPresItemBean.LISTBOX_CONTROL_JSP,
		IPresItemBean.MULTISELLISTBOX_CONTROL_JSP,
		IPresItemBean.RADIO_CONTROL_JSP,
		IPresItemBean.CHECKBOX_CONTROL_JSP,
		IPresItemBean.ALLPICKED_CONTROL_JSP,
		IPresItemBean.UEV_CONTROL_JSP
	};

	/**
	 * Parallel to CONTROL_NAMES: BEHAVIORS[i] belongs to CONTROL_NAMES[i], and the index is the
	 * control type, so add, remove or reorder entries in all three arrays together. A behaviour
	 * can hold two words, as "multiple expand" does.
	 */
	private final static String[] BEHAVIORS = {
		"single",
		"single",
		"multiple",
		"single",
		"multiple",
		"multiple expand",
		"single"
	};

	private static OptionClassControlsHolder s_instance = new OptionClassControlsHolder();

	/**
	 * Insertion order keeps getControlHandlers listing the controls in control-type order.
	 */
	protected Map m_behaviors = new LinkedHashMap();

	protected OptionClassControlsHolder()
	{
		// A BEHAVIORS array shorter than CONTROL_NAMES makes this throw while the class is
		// initialised.
		for (int i = 0; i < CONTROL_NAMES.length; i++)
			m_behaviors.put(CONTROL_NAMES[i], BEHAVIORS[i]);
	}

	public static OptionClassControlsHolder getInstance()
	{
		return s_instance;
	}

	/**
	 * The plain, upper-case control name: "controls/radio.jsp" and "radio" both give "RADIO".
	 */
	public static String normalize(String controlName)
	{
		if (controlName == null)
			return null;
		String name = controlName.trim();
		if (name.startsWith(IPresItemBean.CONTROL_JSP_PREFIX))
			name = name.substring(IPresItemBean.CONTROL_JSP_PREFIX.length());
		// Only the ".jsp" suffix is matched without regard to case; the page prefix must match
		// exactly.
		if (name.toLowerCase().endsWith(".jsp"))
			name = name.substring(0, name.length() - 4);
		// Lookups in m_behaviors match only when the CONTROL_NAMES entries are upper case too.
		return name.toUpperCase();
	}

	/**
	 * The behaviour of the control, or null when the control is unknown. The same controls serve
	 * every organization.
	 */
	public String getControlBehavior(String orgCode, String controlName)
	{
		String name = normalize(controlName);
		return name == null ? null : (String)m_behaviors.get(name);
	}

	/** The names of the controls an organization's option classes may use. */
	public Vector getControlHandlers(String orgCode)
	{
		// A new Vector on each call, so callers may change it without touching the table.
		return new Vector(m_behaviors.keySet());
	}
}
