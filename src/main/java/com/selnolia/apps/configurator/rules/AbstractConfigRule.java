package com.selnolia.apps.configurator.rules;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.appservices.rulesEngine.Rule;

import java.util.List;

/**
 * Base of the configurator's rules: the RuleProxy objects on the model items and the rule classes
 * r0, r1, ... generated from the model's rules and formulas. Besides the rule attributes (name,
 * firing phase, the item that holds the rule and its parent) it gives the generated code the
 * operations of the rule language (see the README): property look-up, function calls,
 * arithmetic, comparison and truth of values. Values are Double, String, IListType or null.
 *
 * Generated classes are loaded by their own class loader, so they may only use the public and
 * protected members of this class.
 */
public abstract class AbstractConfigRule extends Rule
{
    protected String m_ruleName = null;
    protected String m_firingPhase = null;
    protected IItemBean m_currentItem = null;
    protected IItemBean m_parentItem = null;

    public String getRuleName()
    {
        return m_ruleName;
    }

    public void setRuleName(String name)
    {
        m_ruleName = name;
    }

    public String getFiringPhase()
    {
        return m_firingPhase;
    }

    public void setFiringPhase(String phase)
    {
        m_firingPhase = phase;
    }

    public IItemBean getCurrentItem()
    {
        return m_currentItem;
    }

    public void setCurrentItem(IItemBean item)
    {
        m_currentItem = item;
    }

    public void setParentItem(IItemBean item)
    {
        m_parentItem = item;
    }

    /**
     * A new instance of the same class with the same attributes. Subclasses need a public
     * no-argument constructor (the generated rules are public static nested classes).
     */
    public Object clone()
    {
        try
        {
            // A subclass without a public no-argument constructor fails here with
            // IllegalStateException.
            AbstractConfigRule ret = (AbstractConfigRule)getClass().getDeclaredConstructor().newInstance();
            copyTo(ret);
            return ret;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("cannot clone rule " + getRuleName(), e);
        }
    }

    /**
     * Items are shared by reference. State and function handlers are not copied and must be set
     * before the copy runs.
     */
    protected void copyTo(AbstractConfigRule other)
    {
        other.m_ruleName = m_ruleName;
        other.m_firingPhase = m_firingPhase;
        other.m_startDate = m_startDate;
        other.m_endDate = m_endDate;
        other.m_priority = m_priority;
        other.m_classification = m_classification;
        other.m_currentItem = m_currentItem;
        other.m_parentItem = m_parentItem;
    }

    // ------------------------------------------------------------------
    // operations used by the generated rule code

    /** Full name of the item that holds the rule (null when none is set). */
    protected String itemPath()
    {
        return m_currentItem == null ? null : m_currentItem.getFullName();
    }

    /**
     * [name] in the rule language: the state property "name" of the rule's item, else the first
     * state property of that name; "path.name" names the property of one path.
     */
    protected Object prop(String name)
    {
        IProperty p = null;
        try
        {
            // Names containing '.' skip the item lookup. For "color" on item "car/body", the entry
            // (car/body, color) is tried before any "color".
            if (name.indexOf('.') < 0 && m_currentItem != null)
            {
                IStateEntry se = m_state.getStateEntry(m_currentItem.getFullName(), name);
                if (se != null)
                    p = se.getProperty();
            }
            if (p == null)
                p = m_state.getProperty(name);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("cannot read property " + name + ": " + e, e);
        }
        // A missing property reads as null, and numbers come back as Double.
        return p == null ? null : normalize(p.getValue());
    }

    /** name(argument) in the rule language: calls the function handler registered as name. */
    protected Object call(String function, Object argument)
    {
        if (m_functionHandlers == null || m_functionHandlers.get(function) == null)
            throw new IllegalStateException("unknown function " + function);
        // the handlers see the rule's item as the state's current object
        Object previous = m_state.getCurrentObject();
        m_state.setCurrentObject(m_currentItem);
        try
        {
            // The argument is passed as text: 3.0 becomes "3".
            IValue v = callFunction(function, str(argument));
            return v == null ? null : normalize(v.getValue());
        }
        finally
        {
            // Restored even when the handler throws.
            m_state.setCurrentObject(previous);
        }
    }

    /** Numbers become Double, so that the operators see one numeric type. */
    protected static Object normalize(Object v)
    {
        if (v instanceof Number)
            return Double.valueOf(((Number)v).doubleValue());
        return v;
    }

    protected static boolean isNumber(Object v)
    {
        // null and Boolean count as numbers. Blank or non-numeric text does not.
        if (v == null || v instanceof Number || v instanceof Boolean)
            return true;
        if (v instanceof String)
        {
            try
            {
                Double.parseDouble(((String)v).trim());
                return true;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }

    protected static double num(Object v)
    {
        // null and blank text are 0, and Boolean is 1 or 0. A list counts its values, so three
        // values give 3. Non-numeric text throws IllegalStateException.
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number)v).doubleValue();
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue() ? 1 : 0;
        if (v instanceof IListType)
            return ((IListType)v).getValues().size();
        String s = v.toString().trim();
        if (s.length() == 0)
            return 0;
        try
        {
            return Double.parseDouble(s);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalStateException("not a number: '" + s + "'");
        }
    }

    protected static String str(Object v)
    {
        if (v == null)
            return "";
        if (v instanceof Double)
        {
            double d = ((Double)v).doubleValue();
            // Whole values below 1e15 print without ".0": 3.0 gives "3", 2.5 gives "2.5", and 1e15
            // gives "1.0E15".
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                return Long.toString((long)d);
        }
        return v.toString();
    }

    protected static boolean isTrue(Object v)
    {
        if (v == null)
            return false;
        if (v instanceof Boolean)
            return ((Boolean)v).booleanValue();
        if (v instanceof Number)
            return ((Number)v).doubleValue() != 0;
        if (v instanceof IListType)
        {
            List values = ((IListType)v).getValues();
            return values != null && values.size() > 0;
        }
        String s = v.toString().trim();
        // "true" or "yes" in any case is true, and numeric text goes by value: "2" is true, "0.0"
        // false. Anything else, including "false" and "", is false.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
            return true;
        if (isNumber(s) && s.length() > 0)
            return num(s) != 0;
        return false;
    }

    protected static Object bool(boolean b)
    {
        // Truth values are 1.0 or 0.0, so they take part in arithmetic: add(bool(true), 2.0) is
        // 3.0.
        return Double.valueOf(b ? 1 : 0);
    }

    /** + adds numbers and joins anything else as text. */
    protected static Object add(Object a, Object b)
    {
        // Two strings always join, even numeric ones: "1" + "2" gives "12". "1" + 2.0 gives 3.0.
        // null + "a" gives "a".
        if ((a instanceof String && b instanceof String) || !isNumber(a) || !isNumber(b))
            return str(a) + str(b);
        return Double.valueOf(num(a) + num(b));
    }

    protected static Object sub(Object a, Object b)
    {
        return Double.valueOf(num(a) - num(b));
    }

    protected static Object mul(Object a, Object b)
    {
        return Double.valueOf(num(a) * num(b));
    }

    protected static Object div(Object a, Object b)
    {
        double d = num(b);
        // Division by zero throws instead of giving Infinity. A missing property reads as 0, so it
        // cannot be a divisor.
        if (d == 0)
            throw new IllegalStateException("division by zero");
        return Double.valueOf(num(a) / d);
    }

    protected static Object neg(Object a)
    {
        return Double.valueOf(-num(a));
    }

    /** Compares as numbers when both sides are numbers, else as text. */
    protected static int compare(Object a, Object b)
    {
        // Two numeric strings compare as text, so "10" < "9". A number against numeric text
        // compares by value.
        if (isNumber(a) && isNumber(b) && !(a instanceof String && b instanceof String))
            return Double.compare(num(a), num(b));
        return str(a).compareTo(str(b));
    }

    /**
     * null equals 0.0 here, since null counts as the number 0.
     */
    protected static Object eq(Object a, Object b)
    {
        return bool(compare(a, b) == 0);
    }

    protected static Object ne(Object a, Object b)
    {
        return bool(compare(a, b) != 0);
    }

    protected static Object lt(Object a, Object b)
    {
        return bool(compare(a, b) < 0);
    }

    protected static Object le(Object a, Object b)
    {
        return bool(compare(a, b) <= 0);
    }

    protected static Object gt(Object a, Object b)
    {
        return bool(compare(a, b) > 0);
    }

    protected static Object ge(Object a, Object b)
    {
        return bool(compare(a, b) >= 0);
    }

    protected static Object not(Object a)
    {
        return bool(!isTrue(a));
    }
}
