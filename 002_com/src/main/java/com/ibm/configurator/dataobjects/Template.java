package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A model template held by the model cache: its identifier as an XML attribute and its status
 * properties as child elements, like Entry.
 */
public class Template {

    @JacksonXmlProperty(isAttribute = true)
    private String Id;
    private List<ModelCacheProperty> properties = new ArrayList<ModelCacheProperty>();
    public List<ModelCacheProperty> getProperties() {
        return properties;
    }
    public void setProperties(List<ModelCacheProperty> properties) {
        this.properties = properties;
    }
    public String getId() {
        return Id;
    }
    public void setId(String Id) {
        this.Id = Id;
    }
}
