/*
 * Carries one line item property through BOM serialization: Jackson maps each getter to an
 * attribute in XML and a key in JSON. The class-level NON_NULL rule drops any field that is still
 * null, so an unset external flag writes no attribute at all. The value is kept as text whatever
 * the type names.
 */
package com.selnolia.appservices.configuredItem;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * A line item property as it travels in a BOM:
 * {@code <property name='' value='' type='String|int|double|long|list|date' [external='true']/>}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BOMProperty implements Serializable {

    private String name;
    private String type;
    private String value;
    /**
     * Boxed Boolean: null means not set and is left out on write, while false is written as false.
     */
    private Boolean external;

    public BOMProperty() {
    }

    @JacksonXmlProperty(isAttribute = true, localName = "name")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "type")
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "value")
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The annotations name this property external in both formats, although its getter returns a
     * boxed Boolean.
     */
    @JacksonXmlProperty(isAttribute = true, localName = "external")
    @JsonProperty("external")
    public Boolean isExternal() {
        return external;
    }

    public void setExternal(Boolean external) {
        this.external = external;
    }
}
