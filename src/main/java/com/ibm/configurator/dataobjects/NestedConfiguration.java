/*
 * Wraps a configurator BOM header and renders it as a JSON string or as indented XML, building a
 * new Jackson mapper on every call so that no mapper state is shared.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import io.swagger.v3.oas.annotations.media.Schema;

public class NestedConfiguration {

	/**
	 * Initialized to an empty ConfiguratorBOMBase, so the getter returns non-null unless the
	 * setter is given null.
	 */
	@Schema ( required = true )
	private ConfiguratorBOMBase configuratorBOM = new ConfiguratorBOMBase();

	public String toJSONString() {
		ObjectMapper mapper = new ObjectMapper();
		String ret = null;
		// On a JsonProcessingException the stack trace is printed and the method returns null, so
		// callers must handle a null result.
		try {
			ret = mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public String toXMLString() {
		JacksonXmlModule module = new JacksonXmlModule();
        ObjectMapper xmlmapper = new XmlMapper(module);
		String ret = null;
		try {
	        xmlmapper.enable(SerializationFeature.INDENT_OUTPUT);
			ret = xmlmapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public ConfiguratorBOMBase getConfiguratorBOM() {
		return configuratorBOM;
	}

	public void setConfiguratorBOM(ConfiguratorBOMBase configuratorBOM) {
		this.configuratorBOM = configuratorBOM;
	}
}
