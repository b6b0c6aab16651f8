/*
 * Handles one rule element as a temporary SAX content handler. The constructor registers a
 * RuleProxy both in the model's rule list and on the current item, and setupRuleMaker then points
 * the parser at this handler. startElement and endElement collect a condition and action
 * statements, each translated by ExpressionTranslator. At the closing rule tag the class is
 * written and the parser is handed back to the model handler. Errors are recorded rather than
 * thrown; only the first is kept, and it makes the generated rule one that never fires.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one &lt;rule&gt; of a model file. It creates the rule's RuleProxy on the current item at
 * once, takes over the SAX events of the rule body and, at &lt;/rule&gt;, writes the rule class
 * r&lt;index&gt; into the model's rule source (when the source is being written) and hands the
 * events back to the ModelMaker.
 *
 * Rule attributes: name, phase, priority (default 50), begindate, enddate ("yyyy-MM-dd").
 * Body: an optional &lt;condition&gt; holding an expression, then the actions &lt;set
 * property= value=/&gt;, &lt;pick item= [quantity=]/&gt;, &lt;unpick item=/&gt;, &lt;error
 * message=/&gt;, &lt;warning message=/&gt;, &lt;suggestion message=/&gt;. A body that cannot be
 * translated gives a rule that reports the error in the state log and never fires.
 */
public class RuleMaker extends DefaultHandler
{
    /**
     * When null, no rule source is written, but the proxy is still registered and the parser is
     * still handed back.
     */
    protected PrintWriter m_ruleWriter;
    protected IItemBean m_currentItem;
    protected String m_ruleClassName;
    protected HashMap m_propertyMap;
    protected RuleProxy m_proxy;
    protected XMLReader m_parser;
    protected DefaultHandler m_modelMaker;

    /**
     * Depth below the rule element: 0 between children and 1 inside a direct child. endElement at
     * depth 0 is taken as the rule's own end tag, so the rule's start tag must be handled by the
     * model handler, not here.
     */
    protected int m_depth = 0;
    /**
     * Condition text, gathered across characters() calls and cleared at the start of each child
     * element.
     */
    protected StringBuilder m_text = new StringBuilder();
    protected boolean m_inCondition = false;
    protected String m_condition = null;
    /**
     * Finished Java statements, in document order, each adding one action to ret.
     */
    protected ArrayList m_actions = new ArrayList();
    /**
     * The first error only; once it is set, writeRule produces a rule that just logs it.
     */
    protected String m_error = null;

    public RuleMaker(String catalogOrgCode, PrintWriter ruleWriter, IItemBean currentItem, ArrayList rulesList,
                     String ruleClassName, Attributes ruleAttrs, long lastModified, HashMap propertyMap)
    {
        m_ruleWriter = ruleWriter;
        m_currentItem = currentItem;
        m_ruleClassName = ruleClassName;
        m_propertyMap = propertyMap;
        // The index is the list size before adding, so a model's first rule is r0 and each index
        // matches the proxy's position in rulesList.
        m_proxy = createProxy(rulesList.size(), ruleAttrs, "r" + rulesList.size());
        rulesList.add(m_proxy);
        currentItem.addRule(m_proxy);
    }

    /** The proxy for the rule at this index, with the attributes of the element. */
    protected RuleProxy createProxy(int index, Attributes attrs, String defaultName)
    {
        String name = attrs.getValue("name");
        if (name == null || name.trim().length() == 0)
            name = defaultName;
        // Default priority, kept when the attribute is absent or fails to parse.
        long priority = 50L;
        long start = 0L;
        long end = 0L;
        try
        {
            if (attrs.getValue("priority") != null)
                priority = Long.parseLong(attrs.getValue("priority").trim());
            // A null result from parseTS leaves the time at 0.
            Timestamp ts = ModelMaker.parseTS(true, attrs.getValue("begindate"));
            if (ts != null)
                start = ts.getTime();
            ts = ModelMaker.parseTS(false, attrs.getValue("enddate"));
            if (ts != null)
                end = ts.getTime();
        }
        catch (Exception e)
        {
            // This runs during the constructor, before m_proxy is set, so the log line names no
            // rule; values parsed before the failure are kept, e.g. a bad priority leaves 50 and
            // skips both dates.
            setError("bad rule attribute: " + e.getMessage());
        }
        return new RuleProxy(index, name, attrs.getValue("phase"), priority, start, end);
    }

    protected void setError(String error)
    {
        // Later errors are neither stored nor logged, so the message names the first problem
        // found.
        if (m_error == null)
        {
            m_error = error;
            ConfiguratorLogger.error(getClass(), "Rule " + (m_proxy == null ? "" : m_proxy.getRuleName() + " ") + "in "
                                     + m_ruleClassName + ": " + error);
        }
    }

    public void setupRuleMaker(XMLReader parser, DefaultHandler modelMaker) throws SAXException
    {
        m_parser = parser;
        m_modelMaker = modelMaker;
        // From here on, parser events for the rule body come to this handler until endElement
        // hands them back.
        parser.setContentHandler(this);
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
    {
        // A nested element is reported, but depth is still counted so that its end tag is balanced
        // in endElement.
        m_depth++;
        if (m_depth > 1)
        {
            setError("unexpected element <" + qName + "> inside a rule element");
            return;
        }
        m_text.setLength(0);
        try
        {
            String name = qName;
            if (name.equals("condition"))
            {
                // A second condition, or one after the actions, is reported but still read; since
                // an error is then set, the rule never fires anyway.
                if (m_condition != null || m_actions.size() > 0)
                    setError("<condition> must come once, before the actions");
                m_inCondition = true;
            }
            else if (name.equals("set"))
            {
                String prop = required(attrs, "property");
                // The value is translated immediately, so a syntax error ends in the catch below
                // with the element's name in the message.
                m_actions.add("ret.add(new SetPropertyAction(itemPath(), " + ExpressionTranslator.javaString(prop) + ", "
                              + ExpressionTranslator.translate(required(attrs, "value")) + ", " + propertyType(prop) + "));");
            }
            else if (name.equals("pick") || name.equals("unpick"))
            {
                String item = required(attrs, "item");
                // unpick means quantity 0 and a missing quantity means 1; otherwise the expression
                // is evaluated at run time, passed through num and rounded, so 2.5 gives 3.
                String qty = name.equals("unpick") ? "0"
                           : attrs.getValue("quantity") == null ? "1"
                           : "(int)Math.round(num(" + ExpressionTranslator.translate(attrs.getValue("quantity")) + "))";
                m_actions.add("ret.add(new PickAction(" + ExpressionTranslator.javaString(item) + ", itemPath(), " + qty + "));");
            }
            else if (name.equals("error") || name.equals("warning") || name.equals("suggestion"))
            {
                String type = name.equals("error") ? "IMessageBean.ERROR_MESSAGE"
                            : name.equals("warning") ? "IMessageBean.WARNING_MESSAGE" : "IMessageBean.SUGGESTION_MESSAGE";
                m_actions.add("ret.add(new MessageAction(" + type + ", itemPath(), "
                              + ExpressionTranslator.javaString(required(attrs, "message")) + "));");
            }
            else
            {
                setError("unknown element <" + name + ">");
            }
        }
        catch (IllegalArgumentException e)
        {
            setError("<" + qName + ">: " + e.getMessage());
        }
    }

    protected String required(Attributes attrs, String name)
    {
        String v = attrs.getValue(name);
        if (v == null)
            throw new IllegalArgumentException("attribute " + name + " missing");
        return v;
    }

    /** The type code of the model's definition of the property, -1 if it has none. */
    protected int propertyType(String name)
    {
        // A map entry that is not an IProperty counts as no definition and gives -1.
        Object def = m_propertyMap == null ? null : m_propertyMap.get(name);
        return def instanceof IProperty ? ((IProperty)def).getType() : -1;
    }

    public void characters(char[] ch, int start, int length)
    {
        // Only text inside a condition is kept; it is appended because SAX may split one text run
        // across several calls. Whitespace elsewhere is ignored, and any other text is an error.
        if (m_inCondition)
            m_text.append(ch, start, length);
        else if (new String(ch, start, length).trim().length() > 0)
            setError("unexpected text '" + new String(ch, start, length).trim() + "'");
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Depth 0 here can only be the rule's own end tag, because every child's end tag arrives
        // while depth is at least 1.
        if (m_depth == 0)
        {
            // </rule>
            if (m_ruleWriter != null)
            {
                // A rule with no actions is still written, but as an erroneous rule that never
                // fires; this check runs only when source is written.
                if (m_error == null && m_actions.size() == 0)
                    setError("the rule has no action");
                ExpressionTranslator.writeRule(m_ruleWriter, m_proxy.getRuleIndex(), m_proxy.getRuleName(),
                                               m_proxy.getFiringPhase(), m_proxy.getPriority(), m_condition, m_actions, m_error);
            }
            // The handler must be handed back even when nothing is written, or the rest of the
            // model file would keep arriving here.
            m_parser.setContentHandler(m_modelMaker);
            return;
        }
        // The condition is translated only at its end tag, once its whole text has been collected.
        if (m_depth == 1 && m_inCondition)
        {
            m_inCondition = false;
            try
            {
                m_condition = ExpressionTranslator.translate(m_text.toString());
            }
            catch (IllegalArgumentException e)
            {
                setError("<condition>: " + e.getMessage());
            }
        }
        m_depth--;
    }

}
