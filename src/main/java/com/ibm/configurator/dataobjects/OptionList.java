/*
 * An ordered, resizable list of OptionElement entries that starts empty.
 */
package com.ibm.configurator.dataobjects;

import java.util.ArrayList;

public class OptionList extends ArrayList<OptionElement> {
	public OptionList() {
		super();
	}

	private static final long serialVersionUID = 3314459902484631355L;

}
