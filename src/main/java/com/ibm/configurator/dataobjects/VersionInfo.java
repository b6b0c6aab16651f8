/*
 * Holds product name, version and build labels describing the running software, serialized as
 * child XML elements with null or empty values left out.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * NON_EMPTY drops null and empty-string fields, so an unset build produces no element at all
 * rather than an empty one.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class VersionInfo {
    
    private String productName;
    private String version;
    private String build;
    
    @JacksonXmlProperty
    @Schema(
            description =  "Name of the product."
            )
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JacksonXmlProperty
    @Schema(
            description =  "Product version identifier."
            )
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @JacksonXmlProperty
    @Schema(
            description =  "Product build label."
            )
    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    @Override
    public String toString() {
        // Gives two lines, for example "Product Name: A", a newline, then "Version: B"; an unset
        // field prints as the word null, because string concatenation renders null that way.
        StringBuilder bldr = new StringBuilder();
        bldr.append( "Product Name: " + productName )
            .append( "\n" )
            .append( "Version: " + version );
        return bldr.toString();
    }

}
