package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.apps.configurator.rules.AbstractConfigRule;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

/**
 * Stands on a model item for one rule or formula of the model file. It carries the attributes of
 * the rule (its position in the model's rule list, name, phase, priority and dates) from the
 * moment the file is read, and is connected to the compiled rule (r&lt;index&gt;) once the
 * model's rule class is loaded. The rules engine and FireRules see the proxy; evaluate() hands
 * the state, function handlers and items to the connected rule and runs it.
 */
public class RuleProxy extends AbstractConfigRule
{
    protected int m_ruleIndex;
    protected IRule m_target = null;
    protected String m_errorString = null;

    /**
     * The proxy is not connected to a rule until connect is called.
     */
    public RuleProxy(int ruleIndex, String ruleName, String firingPhase, long priority, long startDate, long endDate)
    {
        m_ruleIndex = ruleIndex;
        m_ruleName = ruleName;
        m_firingPhase = firingPhase;
        m_priority = priority;
        m_startDate = startDate;
        m_endDate = endDate;
    }

    public int getRuleIndex()
    {
        return m_ruleIndex;
    }

    /** The compile errors of the model's rules (with the rule map), or null. */
    public void setErrorString(String error)
    {
        m_errorString = error;
    }

    public void connect(IRule rule)
    {
        m_target = rule;
    }

    public IRule getConnectedRule()
    {
        return m_target;
    }

    public ArrayList evaluate()
    {
        // An unconnected proxy returns null instead of an action list and logs the reason, with
        // any compile errors, to the state.
        if (m_target == null)
        {
            String msg = "Rule " + m_ruleName + " (r" + m_ruleIndex + ") is not loaded"
                         + (m_errorString != null ? ": " + m_errorString : "");
            ConfiguratorLogger.error(getClass(), msg);
            if (m_state != null)
                m_state.log(msg);
            return null;
        }
        // State, handlers and items are pushed onto the target before every run, since the target
        // keeps them between calls.
        m_target.setState(m_state);
        m_target.setFunctionHandlers(m_functionHandlers);
        if (m_target instanceof AbstractConfigRule)
        {
            ((AbstractConfigRule)m_target).setCurrentItem(m_currentItem);
            ((AbstractConfigRule)m_target).setParentItem(m_parentItem);
        }
        return m_target.evaluate();
    }

    /** A proxy with the same attributes, connected to a copy of the same rule, bound to no item. */
    public Object clone()
    {
        // The clone has no current or parent item. An unconnected proxy gives an unconnected
        // clone.
        RuleProxy ret = new RuleProxy(m_ruleIndex, m_ruleName, m_firingPhase, m_priority, m_startDate, m_endDate);
        ret.m_classification = m_classification;
        ret.m_errorString = m_errorString;
        if (m_target != null)
            ret.m_target = (IRule)m_target.clone();
        return ret;
    }
}
