/*
 * Visits the model's items and, for each item that has constraint table data, builds
 * ConstraintTable objects from that data and stores the list back on the item. Each domain entry
 * is normalised against the full name of the walk's root before the table is built.
 */
package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.main.ConstraintTable;

import java.util.ArrayList;

/**
 * Builds the ConstraintTable objects of every item from its "_constraint..." properties. Domain
 * names starting with "*." are taken below the model. A table without an end date never ends.
 */
public class LoadConstraintTables extends WalkModel
{
    public LoadConstraintTables(ModelBean model)
    {
        super(model);
    }

    public int onItemEntry(IItemBean item)
    {
        // Items without tables are left untouched, and no empty list is set on them.
        int count = item.getConstraintTableCount();
        if (count > 0)
        {
            ArrayList tables = new ArrayList(count);
            String root = getRoot().getFullName();
            for (int i = 0; i < count; i++)
            {
                ArrayList domain = item.getConstraintTableDomain(i);
                // Each entry is trimmed, and a leading '*' is replaced by the root's full name:
                // with root "M", "*.a.b" becomes "M.a.b"; a null domain is passed on as null.
                for (int j = 0; domain != null && j < domain.size(); j++)
                {
                    String n = ((String)domain.get(j)).trim();
                    domain.set(j, n.startsWith("*.") ? root + n.substring(1) : n);
                }
                // An end of 0 is turned into Long.MAX_VALUE; the start is passed on as stored.
                long end = item.getConstraintTableEnd(i);
                tables.add(new ConstraintTable(item.getConstraintTableName(i), item.getConstraintTableMessageType(i),
                                               item.getConstraintTableMessage(i), domain,
                                               item.getConstraintTableInclusions(i), item.getConstraintTableExclusions(i),
                                               item.getConstraintTableStart(i), end == 0 ? Long.MAX_VALUE : end));
            }
            item.setConstraintTables(tables);
        }
        return CONTINUE;
    }
}
