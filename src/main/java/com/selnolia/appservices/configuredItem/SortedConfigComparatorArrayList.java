package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IBomDifference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The differences of a BOM comparison, kept sorted by attribute name (so the differences of one
 * line item stay together, the line before its attributes and children); differences of the same
 * name keep the order they were added in.
 */
public class SortedConfigComparatorArrayList extends ArrayList {

    public boolean add(Object o) {
        String name = nameOf(o);
        int i = size();
        // Walks back from the end past strictly greater names only, so an equal name lands after
        // its peers, and input already in order is appended without shifting.
        while (i > 0 && nameOf(get(i - 1)).compareTo(name) > 0)
            i--;
        super.add(i, o);
        return true;
    }

    public boolean addAll(Collection c) {
        for (Iterator it = c.iterator(); it.hasNext();)
            add(it.next());
        return !c.isEmpty();
    }

    private static String nameOf(Object o) {
        // Objects that are not differences, or have no name, sort as the empty name, ahead of all
        // others.
        String name = (o instanceof IBomDifference) ? ((IBomDifference) o).getAttributeName() : null;
        return name == null ? "" : name;
    }
}
