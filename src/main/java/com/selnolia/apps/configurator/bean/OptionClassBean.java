package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;

import java.util.ArrayList;

/**
 * An option class: a group of option items (and nested classes) presented as one UI control
 * ("UI: CONTROL"). A class standing for a sub-model holds the sub-model's children.
 */
public class OptionClassBean extends AbstractItemBean implements IOptionClassBean {

    protected String m_catalogOrgCode = null;
    protected ArrayList m_children = new ArrayList();

    public OptionClassBean() {
    }

    public OptionClassBean(String catalogOrgCode) {
        m_catalogOrgCode = catalogOrgCode;
    }

    @Override
    public int getType() {
        return OPTION_CLASS;
    }

    public String getCatalogOrgCode() {
        return m_catalogOrgCode;
    }

    public ArrayList getChildren() {
        return m_children;
    }

    public void addChild(IItemBean child) {
        m_children.add(child);
    }

    public void removeChild(IItemBean child) {
        m_children.remove(child);
    }

    public void removeChild(IOptionItemBean child) {
        m_children.remove(child);
    }

    /**
     * Takes the children of a sub-model, so this class stands for the sub-model inside its parent.
     */
    public void setChildren(ModelBean model) {
        // The list is copied, so later adds or removes here leave the sub-model's list unchanged;
        // the items themselves are shared.
        m_children = new ArrayList(model.getChildren());
    }

    public String getControlName() {
        return getStringProperty(CONTROL_PROPERTY);
    }

    /** True when the control is named plainly ("RADIO") rather than by its page ("controls/radio.jsp"). */
    public boolean isOmni() {
        String control = getControlName();
        // No control counts as omni. Leading and trailing spaces are ignored before the prefix
        // test.
        return control == null || !control.trim().startsWith(CONTROL_JSP_PREFIX);
    }

    /**
     * Sets "UI: CONTROL" to the control of this type (an index of OptionClassControlsHolder's
     * table), by name when omni, else by page.
     */
    public void setControlType(int type, boolean omni) {
        // Only CONTROL_NAMES is range-checked, yet CONTROL_PAGES is read at the same index, so
        // both tables must have the same length and order.
        if (type < 0 || type >= OptionClassControlsHolder.CONTROL_NAMES.length)
            throw new IllegalArgumentException("unknown control type " + type);
        set(CONTROL_PROPERTY, omni ? OptionClassControlsHolder.CONTROL_NAMES[type] : OptionClassControlsHolder.CONTROL_PAGES[type]);
    }

    public boolean getIsSingleSelect() {
        String behavior = OptionClassControls.getControlBehavior(m_catalogOrgCode, getControlName());
        // Any behavior containing "single", matched with case, counts as single-select.
        return behavior != null && behavior.indexOf("single") >= 0;
    }

    public boolean getIsUpdateChildren() {
        String v = getStringProperty(UPDATE_CHILDREN_PROPERTY);
        return v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true"));
    }

    /** A copy with copied properties and rules; the children are copies too. */
    @Override
    public Object clone() {
        // The catalog org code is carried over, so the clone looks up the same control behavior.
        OptionClassBean clone = new OptionClassBean(m_catalogOrgCode);
        cloneMembers(clone);
        for (int i = 0; i < m_children.size(); i++)
            clone.addChild((IItemBean)((IItemBean)m_children.get(i)).clone());
        return clone;
    }
}
