/*
 * Bean for one BOM message, built empty and filled through setters, or built whole by the
 * three-argument constructor. Jackson writes the fields under the XML attribute names value, type
 * and item rather than the Java names message and name, so readers of either format see those
 * names.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IMessage;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * A message of a bill of material. In the ConfiguratorBOM it is the element
 * {@code <message type='error|warning|suggest' item='<full name>' value='<text>'/>}.
 */
public class Message implements IMessage, Serializable {

    private String m_message;
    private String m_type;
    private String m_name;

    public Message() {
    }

    /**
     * Takes its arguments as text, type and item name, which is not the order toString prints them
     * in.
     */
    public Message(String message, String type, String name) {
        m_message = message;
        m_type = type;
        m_name = name;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "value")
    @JsonProperty("value")
    public String getMessage() {
        return m_message;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "type")
    @JsonProperty("type")
    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    @JacksonXmlProperty(isAttribute = true, localName = "item")
    @JsonProperty("item")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * For type error, name Laptop.Memory and message too small this gives "error Laptop.Memory:
     * too small"; a null field prints as null.
     */
    public String toString() {
        return m_type + " " + m_name + ": " + m_message;
    }
}
