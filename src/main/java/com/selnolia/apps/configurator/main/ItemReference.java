package com.selnolia.apps.configurator.main;

/**
 * A message or hint of a constraint table about one item: the item (by full name), the message
 * type (IMessageBean.ERROR_MESSAGE, WARNING_MESSAGE, SUGGESTION_MESSAGE) and text, and for a
 * resolvable constraint the item whose pick caused it.
 */
public class ItemReference
{
    protected String m_pickName;
    protected int m_messageType;
    protected String m_message;
    protected boolean m_resolvable;
    /**
     * Holds the full name of the item whose pick caused a resolvable constraint.
     */
    protected String m_constraintItem;

    /**
     * Values are stored as given. The message type is not checked against the IMessageBean codes,
     * and the constraint item may be null when the constraint is not resolvable.
     */
    public ItemReference(String pickName, int messageType, String message, boolean resolvable, String constraintItem)
    {
        m_pickName = pickName;
        m_messageType = messageType;
        m_message = message;
        m_resolvable = resolvable;
        m_constraintItem = constraintItem;
    }

    public String getPickName()
    {
        return m_pickName;
    }

    public int getMessageType()
    {
        return m_messageType;
    }

    public String getMessage()
    {
        return m_message;
    }

    public boolean isResolvableConstraint()
    {
        return m_resolvable;
    }

    public String getConstraintItem()
    {
        return m_constraintItem;
    }
}
