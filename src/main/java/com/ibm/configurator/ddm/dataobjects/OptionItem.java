/*
 * Extends Option with disabled and recommended flags, held as boxed Booleans that may be null.
 */
package com.ibm.configurator.ddm.dataobjects;

public interface OptionItem extends Option {

	public Boolean isDisabled();

	public Boolean isRecommended();

	public void setDisabled(Boolean isDisabled);

	public void setRecommended(Boolean isRecommended);

}
