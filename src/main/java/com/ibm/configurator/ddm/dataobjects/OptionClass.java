/*
 * Extends Option with a list of child options, so options can nest, and with UI control and UI
 * control recommendation strings.
 */
package com.ibm.configurator.ddm.dataobjects;

import java.util.List;

public interface OptionClass extends Option {

	public List<Option> getChildOptions();

	public void setChildOptions(List<Option> childOptions);

	public String getUIControl();

	public String getUIControlRecommendation();

	public void setUIControl(String uiControl);

	public void setUIControlRecommendation(String uiControlRecommendation);

}
