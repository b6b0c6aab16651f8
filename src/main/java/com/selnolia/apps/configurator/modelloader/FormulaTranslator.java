package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Reads one &lt;formula name= value=/&gt; of a model file: a rule without condition that sets the
 * state property "name" at the path of the current item to the value of the expression "value"
 * (the rule language's expression syntax). Like a rule it may have phase, priority, begindate and
 * enddate attributes. The property's type is the one of the model's &lt;property&gt; definition of
 * that name, else it follows the value.
 */
public class FormulaTranslator extends RuleMaker
{
    public FormulaTranslator(String catalogOrgCode, PrintWriter ruleWriter, IItemBean currentItem, ArrayList rulesList,
                             String ruleClassName, Attributes attrs, HashMap propertyMap)
    {
        super(catalogOrgCode, ruleWriter, currentItem, rulesList, ruleClassName, attrs, 0L, propertyMap);
    }

    public void emitFormula(String name, String value)
    {
        ArrayList actions = new ArrayList();
        try
        {
            // A blank name is rejected, but an empty value is accepted; only a null value is an
            // error.
            if (name == null || name.trim().length() == 0)
                throw new IllegalArgumentException("attribute name missing");
            if (value == null)
                throw new IllegalArgumentException("attribute value missing");
            // The property name goes in as a Java string literal, and the value is translated into
            // a Java expression.
            actions.add("ret.add(new SetPropertyAction(itemPath(), " + ExpressionTranslator.javaString(name) + ", "
                        + ExpressionTranslator.translate(value) + ", " + propertyType(name) + "));");
        }
        catch (IllegalArgumentException e)
        {
            // A bad formula does not stop the load: the rule below is still written, with no
            // actions and the error text in m_error.
            setError("formula: " + e.getMessage());
        }
        // The writer is null when the rule source for this model version already existed, so the
        // formula is then only logged.
        if (m_ruleWriter != null)
        {
            ExpressionTranslator.writeRule(m_ruleWriter, m_proxy.getRuleIndex(), m_proxy.getRuleName(), m_proxy.getFiringPhase(),
                                           m_proxy.getPriority(), null, actions, m_error);
        }
        ConfiguratorLogger.debug(getClass(), "formula " + name + " = " + value);
    }
}
