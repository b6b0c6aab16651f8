package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * A message raised on an item by a constraint or a rule. The type code is that of the
 * constraint tables: 0 suggestion, 1 warning, 2 error (IMessageBean). In a response it is written
 * as an element named after its type holding the item path and the text.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE
        , getterVisibility = JsonAutoDetect.Visibility.NONE
        , setterVisibility = JsonAutoDetect.Visibility.NONE
        , isGetterVisibility = JsonAutoDetect.Visibility.NONE
        , creatorVisibility = JsonAutoDetect.Visibility.NONE
    )
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class MessageBean implements IMessageBean, Serializable {

    /**
     * Indexed directly by the type code, so the order must stay suggestion, warning, error to
     * match codes 0, 1 and 2.
     */
    private static final String[] TYPE_NAMES = { "Suggestion", "Warning", "Error" };

    protected IItemBean m_item;
    protected int m_messageType;
    protected String m_message;
    protected boolean m_isResolvableConstraint = false;
    protected Object m_constraintItem = null;

    /**
     * @param item the item the message is about
     * @param source what raised it (may be null)
     * @param messageType 0 suggestion, 1 warning, 2 error
     * @param message the text
     */
    public MessageBean(IItemBean item, Object source, int messageType, String message) {
        // The source argument is not kept; only the item, type code and text are stored.
        m_item = item;
        m_messageType = messageType;
        m_message = message;
    }

    /** "Suggestion", "Warning" or "Error" (a code out of range counts as an error). */
    public String getMessageType() {
        if (m_messageType >= 0 && m_messageType < TYPE_NAMES.length)
            return TYPE_NAMES[m_messageType];
        // Any code outside 0..2, e.g. -1 or 7, is reported under the name at index ERROR_MESSAGE.
        return TYPE_NAMES[ERROR_MESSAGE];
    }

    public int getMessageTypeCode() {
        return m_messageType;
    }

    @JsonProperty("message")
    @JacksonXmlProperty(isAttribute = true, localName = "Message")
    public String getMessage() {
        return m_message;
    }

    @JsonProperty("path")
    @JacksonXmlProperty(isAttribute = true, localName = "Path")
    public String getPath() {
        // A message without an item has no path, and NON_EMPTY inclusion then leaves the path out
        // of the output.
        return m_item == null ? null : m_item.getFullName();
    }

    @JsonIgnore
    public IItemBean getItem() {
        return m_item;
    }

    public boolean getIsResolvableConstraint() {
        return m_isResolvableConstraint;
    }

    public void setIsResolvableConstraint(boolean resolvable) {
        m_isResolvableConstraint = resolvable;
    }

    /** The item whose pick would resolve the constraint. */
    public Object getConstraintItem() {
        return m_constraintItem;
    }

    public void setConstraintItem(Object constraintItem) {
        m_constraintItem = constraintItem;
    }
}
