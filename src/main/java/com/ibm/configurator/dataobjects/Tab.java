/*
 * Binds one tab for Jackson XML: the name, the guiding text and the three flags map to attributes,
 * and the members map to repeated Member child elements.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

public class Tab {

    private boolean errors;
    private String guidingText;
    private String name;
    private boolean suggestions;
    private boolean warnings;

    /**
     * Starts empty, never null, and has no setter, so callers fill it through getMembers, which
     * returns this same list.
     */
    private List<Member> members = new ArrayList<Member>();

    /**
     * Jackson names the attribute from the getter, so this one is written as errors.
     */
    @JacksonXmlProperty(isAttribute = true)
    public boolean isErrors() {
        return errors;
    }

    public void setErrors(boolean errors) {
        this.errors = errors;
    }

    @JacksonXmlProperty(isAttribute = true)
    public String getGuidingText() {
        return guidingText;
    }

    public void setGuidingText(String guidingText) {
        this.guidingText = guidingText;
    }

    @JacksonXmlProperty(isAttribute = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JacksonXmlProperty(isAttribute = true)
    public boolean isSuggestions() {
        return suggestions;
    }

    public void setSuggestions(boolean suggestions) {
        this.suggestions = suggestions;
    }

    @JacksonXmlProperty(isAttribute = true)
    public boolean isWarnings() {
        return warnings;
    }

    public void setWarnings(boolean warnings) {
        this.warnings = warnings;
    }

    /**
     * With no wrapper element, two members become two sibling Member elements directly inside the
     * tab element.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "Member")
    public List<Member> getMembers() {
        return members;
    }
}
