package com.selnolia.apps.configurator.util;

import com.selnolia.api.appservices.rulesEngine.IRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The rules collected for one firing, kept in firing order: a higher priority (IRule.getPriority,
 * 50 by default) fires first; rules of equal priority keep the order they were added in.
 */
public class SortedRuleArrayList extends ArrayList
{
    public boolean add(Object o)
    {
        // An element that is not an IRule throws ClassCastException.
        long priority = ((IRule)o).getPriority();
        int i = size();
        // Only lower priorities are passed, so equal ones keep their order; with 70, 50, 50, a new
        // 50 goes last and a new 60 goes at index 1.
        while (i > 0 && ((IRule)get(i - 1)).getPriority() < priority)
            i--;
        super.add(i, o);
        return true;
    }

    public boolean addAll(Collection c)
    {
        Iterator it = c.iterator();
        while (it.hasNext())
            add(it.next());
        // True for any non-empty collection, since add always succeeds.
        return c.size() > 0;
    }
}
