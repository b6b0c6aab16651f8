/*
 * Holds a single regular expression for matching items, written as an XML attribute of its element
 * and left out of serialized output when null or empty.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class RemovePick {
    
    @JacksonXmlProperty(isAttribute = true)
    private String item;
    
    @Schema(
            description =  "A regular expression used to match items."
            )
    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
    
}
