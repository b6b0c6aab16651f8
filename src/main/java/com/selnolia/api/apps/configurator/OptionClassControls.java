/*
 * Static shortcuts that forward control lookups to the one shared OptionClassControlsHolder
 * instance.
 */
package com.selnolia.api.apps.configurator;

import java.util.Vector;

/**
 * Static access to the option class controls of OptionClassControlsHolder.
 */
public class OptionClassControls
{
	public static Vector getControlHandlers(String catalogOrgCode)
	{
		return OptionClassControlsHolder.getInstance().getControlHandlers(catalogOrgCode);
	}

	/**
	 * The holder ignores orgCode, so every organization gets the same behaviour for a control.
	 */
	public static String getControlBehavior(String orgCode, String controlName)
	{
		return OptionClassControlsHolder.getInstance().getControlBehavior(orgCode, controlName);
	}
}
