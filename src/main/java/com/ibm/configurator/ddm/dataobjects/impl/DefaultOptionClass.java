/*
 * Implements an option class that stores its child options; its no-argument constructor passes
 * OPTION_CLASS to the AbstractOption constructor.
 */
package com.ibm.configurator.ddm.dataobjects.impl;

import com.ibm.configurator.ddm.dataobjects.AbstractOption;
import com.ibm.configurator.ddm.dataobjects.Option;
import com.ibm.configurator.ddm.dataobjects.OptionClass;
import com.ibm.configurator.ddm.dataobjects.OptionTypes;

import java.io.Serializable;
import java.util.List;

public class DefaultOptionClass extends AbstractOption implements OptionClass,
		Serializable {

	private static final long serialVersionUID = -8535788956379941943L;
	/**
	 * The list is stored and returned as the same reference, with no copy, so changes made through
	 * either the passed list or the returned one change this option's children.
	 */
	private List<Option> childOptions;

	@Override
	public List<Option> getChildOptions() {
		return childOptions;
	}

	@Override
	public void setChildOptions(List<Option> options) {
		this.childOptions = options;
	}

	public DefaultOptionClass() {
		super(OptionTypes.OPTION_CLASS);
	}

	@Override
	public String getUIControl() {
		return null;
	}

	@Override
	public String getUIControlRecommendation() {
		return null;
	}

	@Override
	public void setUIControl(String uiControl) {
	}

	@Override
	public void setUIControlRecommendation(String uiControlRecommendation) {
	}

}
