/*
 * Implements an option item that passes OPTION_ITEM to the AbstractOption constructor and stores
 * the disabled and recommended flags set on it.
 */
package com.ibm.configurator.ddm.dataobjects.impl;

import com.ibm.configurator.ddm.dataobjects.AbstractOption;
import com.ibm.configurator.ddm.dataobjects.OptionItem;
import com.ibm.configurator.ddm.dataobjects.OptionTypes;

import java.io.Serializable;

public class DefaultOptionItem extends AbstractOption implements OptionItem,
		Serializable {

	private static final long serialVersionUID = 6482475417818982310L;
	/**
	 * Both flags start as null, not false, until their setters run, so isDisabled and
	 * isRecommended return null on a fresh item.
	 */
	private Boolean isDisabled;
	private Boolean isRecommended;

	public DefaultOptionItem() {
		super(OptionTypes.OPTION_ITEM);
	}

	@Override
	public Boolean isDisabled() {
		return isDisabled;
	}

	@Override
	public Boolean isRecommended() {
		return isRecommended;
	}

	@Override
	public void setDisabled(Boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	@Override
	public void setRecommended(Boolean isRecommended) {
		this.isRecommended = isRecommended;
	}
}
