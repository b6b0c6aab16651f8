/*
 * Names the country, language, path, picks and input properties that an extract-picks result
 * exposes. The schema marks only the picks and the input properties as required.
 */
package com.ibm.configurator.dataobjects;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

public interface ExtractPicksOutput {

	public String getCountry();

	public void setCountry(String country);

	public String getLanguage();

	public void setLanguage(String language);

	public String getPath();

	public void setPath(String path);

	@Schema(required = true)
	public List<Pick> getPicks();

	public void setPicks(List<Pick> picks);

	@Schema(required = true)
	public List<InputProperty> getInputProperties();
	
	public void setInputProperties(List<InputProperty> inputProperties);
}
