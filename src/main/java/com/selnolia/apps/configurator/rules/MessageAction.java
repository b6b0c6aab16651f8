package com.selnolia.apps.configurator.rules;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.main.ConfigState;

/**
 * Adds an error, warning or suggestion message (IMessageBean.ERROR_MESSAGE, WARNING_MESSAGE,
 * SUGGESTION_MESSAGE) on the rule's item to the model. An error marks the model and, through
 * getIsError, the state as in error.
 */
public class MessageAction implements IAction
{
    protected int m_type;
    protected String m_path;
    protected String m_message;

    public MessageAction(int type, String path, String message)
    {
        m_type = type;
        m_path = path;
        m_message = message;
    }

    public void perform(IState state)
    {
        IModelBean model = ((ConfigState)state).getModel();
        // An unknown path, or none at all, falls back to the model itself, so the message still
        // gets an item to point at.
        IItemBean item = m_path == null ? null : PickAction.findItem(model, m_path, null);
        if (item == null)
            item = model;
        // The message goes on the model in every case; the item only says where it belongs.
        model.setMessage(new MessageBean(item, null, m_type, m_message));
        if (getIsError())
            model.setHasErrors(true);
        // Any type other than error or warning is logged as "suggestion".
        state.log("  " + (m_type == IMessageBean.ERROR_MESSAGE ? "error" : m_type == IMessageBean.WARNING_MESSAGE ? "warning" : "suggestion")
                  + ": " + m_message);
    }

    public boolean getIsError()
    {
        return m_type == IMessageBean.ERROR_MESSAGE;
    }
}
