package com.selnolia.apps.configurator.rules;

import com.selnolia.api.appservices.rulesEngine.IAction;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.appservices.rulesEngine.ListType;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperty;

/**
 * Sets a state property at the path of the rule's item (the result of &lt;set&gt; and of a
 * formula). A value already set there under that name is replaced. The type is the one the
 * model's &lt;property&gt; definition gives, or (type -1) follows the value: a number gives a
 * numeric property, a list a list property, anything else a string.
 */
public class SetPropertyAction implements IAction
{
    protected String m_path;
    protected String m_name;
    protected Object m_value;
    protected int m_type;

    public SetPropertyAction(String path, String name, Object value, int type)
    {
        m_path = path;
        m_name = name;
        m_value = value;
        m_type = type;
    }

    public void perform(IState state)
    {
        String path = m_path;
        // Without a path the property goes on the model's full name; without a model as well, the
        // path stays null.
        if (path == null && state instanceof ConfigState && ((ConfigState)state).getModel() != null)
            path = ((ConfigState)state).getModel().getFullName();
        int type = m_type;
        if (type < 0)
            type = (m_value instanceof Number) ? 1 : (m_value instanceof IListType) ? 2 : 0;
        Object value;
        switch (type)
        {
            case 1:
                value = Double.valueOf(AbstractConfigRule.num(m_value));
                break;
            case 2:
                // A value that is not a list becomes a list named after the property, built from
                // its string form.
                value = (m_value instanceof IListType) ? m_value : new ListType(m_name, AbstractConfigRule.str(m_value));
                break;
            case 3:
                // Rounds half up, so 2.5 gives 3 and -2.5 gives -2.
                value = Integer.valueOf((int)Math.round(AbstractConfigRule.num(m_value)));
                break;
            case 4:
            case 6:
                value = Long.valueOf(Math.round(AbstractConfigRule.num(m_value)));
                break;
            default:
                // Any other type code, including 5, is stored as a string with type 0.
                type = 0;
                value = AbstractConfigRule.str(m_value);
        }
        if (state instanceof ConfigState)
            ((ConfigState)state).remove(path + "." + m_name);
        state.add(path, new ConfigProperty(m_name, value, type), 1);
        state.log("  set " + path + "." + m_name + " = " + value);
    }

    public boolean getIsError()
    {
        return false;
    }
}
