/*
 * Holds one identified entry with its list of ModelCacheProperty values. Id is written as an XML
 * attribute, and the properties list starts empty so getProperties returns a usable list until a
 * setter replaces it.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

public class Entry {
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
