/*
 * Holds a list of nested properties and serializes it in three ways: as JSON, as indented XML with
 * a properties wrapper, and through extractPropertiesXMLString as a document rooted at properties
 * with property children directly beneath it. NestedProperty keeps the values from Property but
 * re-annotates the getters so that name, path, type and value become XML attributes. The mixin is
 * registered only on the mapper built inside extractPropertiesXMLString, so the other two methods
 * keep the default layout.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

@JsonInclude ( value = JsonInclude.Include.NON_NULL )
public class NestedProperties {

	// In the default XML layout the list becomes one properties element containing one property
	// element per entry.
	@JacksonXmlElementWrapper(localName="properties",useWrapping=true)
	@JacksonXmlProperty(localName="property")
	@Schema ( required = true )
	private List<NestedProperty> properties = new ArrayList<NestedProperty>();

	public List<NestedProperty> getProperties() {
		return properties;
	}
	public void setProperties(List<NestedProperty> properties) {
		this.properties = properties;
	}
	// Like toXMLString, it prints the stack trace and returns null when Jackson fails.
	public String toJSONString() {
		ObjectMapper mapper = new ObjectMapper();
		String ret = null;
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
	// The overrides exist only to attach attribute annotations, and each returns the inherited
	// value unchanged.
	public static class NestedProperty extends Property {

		@Override
		@JacksonXmlProperty(localName="name",isAttribute=true)
		public String getName() {
			return super.getName();
		} 
		
		@Override
		@JacksonXmlProperty(localName="path", isAttribute=true)
		public String getPath() {
			return super.getPath();
		}
		
		@Override
		@JacksonXmlProperty(localName="type",isAttribute=true)
		public String getType() {
			return super.getType();
		}
		
		@Override
		@JacksonXmlProperty(localName="value",isAttribute=true)
		public String getValue() {
			return super.getValue();
		}
	}
    // Supplies the root name properties and an unwrapped property list, used only by the mapper
    // that registers it.
    @JacksonXmlRootElement(localName = "properties")
	public abstract static class NestedPropetiesMixin {

		@JacksonXmlElementWrapper(useWrapping=false)
		@JacksonXmlProperty(localName="property")
		public abstract List<NestedProperty> getProperties();

    }

	// A null or empty list returns the literal <properties/> without building a mapper. Otherwise,
	// one entry yields a properties root holding one property element, and a Jackson failure
	// yields null.
	public String extractPropertiesXMLString() {
		if (getProperties() != null && getProperties().size() > 0) {
			JacksonXmlModule module = new JacksonXmlModule();

			ObjectMapper xmlmapper = new XmlMapper(module);
			xmlmapper.addMixInAnnotations(NestedProperties.class, NestedPropetiesMixin.class);
			xmlmapper.enable(SerializationFeature.INDENT_OUTPUT);
			String ret = null;
			try {
				ret = xmlmapper.writeValueAsString(this);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
			return ret;
		} else {
			return "<properties/>";
		}
		
	}
}
