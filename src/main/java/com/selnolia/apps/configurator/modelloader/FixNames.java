package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.apps.configurator.bean.ModelBean;

/**
 * Run on a freshly parsed model: gives every item the full name parent full name + "." + name
 * (items copied from an included model still carry the names of that model) and a unique id in
 * walk order, the model itself 0.
 */
public class FixNames extends WalkModel
{
    /**
     * Starts at 0 because the model itself is entered first.
     */
    protected int m_nextId = 0;

    public FixNames(ModelBean model)
    {
        super(model);
    }

    public int onItemEntry(IItemBean item)
    {
        IItemBean parent = getParent();
        // The model has no parent, so it keeps the full name it was parsed with.
        if (parent != null)
        {
            // a new property, so that the name is the one reset() brings back
            item.getProperties().remove("_fullName");
            // For example, parent "Car.Engine" and name "V8" give "Car.Engine.V8".
            item.setFullName(parent.getFullName() + "." + item.getName());
        }
        item.setId(m_nextId++);
        return CONTINUE;
    }
}
