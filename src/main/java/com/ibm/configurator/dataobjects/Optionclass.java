package com.ibm.configurator.dataobjects;

/**
 * An option class of the model tree.
 */
public class Optionclass extends AbstractOptionElement {

	/**
	 * Fixed per subclass; Optionitem returns OPTION_ITEM.
	 */
	@Override
	public ElementType getElementType() {
		return ElementType.OPTION_CLASS;
	}
}
