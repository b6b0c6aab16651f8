package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresItemBean;
import com.selnolia.api.apps.configurator.IPresItemContainerBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.appservices.rulesEngine.ListType;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Applies a pick map to the model and brings the configuration state up to date.
 * <ul>
 * <li>Pick map: "&lt;id&gt;" to the Integer quantity of the item of that id, "uev&lt;id&gt;" to
 * its user entered value, "&lt;id&gt;none" to -1 for an option class. A non-empty map is the
 * whole set of the user's picks: option items it does not name (and the rules did not pick) are
 * unpicked; an empty map leaves the standard picks. Picks whose item is not in the model stay as
 * the remaining picks; when remaining picks are set, only those are applied.</li>
 * <li>State: the model's properties, and those of every selected item, stand in the state at the
 * item's full name (names starting with "_" or "UI: " left out), with "_quantity"; they are taken
 * out again when the item is no longer selected. The model property "_pickItems" lists the full
 * names of the selected items.</li>
 * </ul>
 */
public class ApplyPicks extends WalkModel
{
    protected ConfigState m_state;
    protected Map m_picks;
    protected boolean m_usingXml;
    protected Timestamp m_configurationDate;
    protected boolean m_ignoreEntitlements;
    protected boolean m_ignoreValidatedBOM = false;
    protected Map m_remainingPicks = null;
    protected boolean m_hasStateChanged = false;
    /**
     * Ids of the pick keys matched in the current walk. Cleared at each walk.
     */
    protected Set m_found = new HashSet();

    public ApplyPicks(IModelBean model, Map picks, boolean usingXml, Timestamp configurationDate, boolean ignoreCustomerEntitlements,
                      boolean ignoreValidatedBOM)
    {
        this(new ConfigState(model), model, picks, usingXml, configurationDate, ignoreCustomerEntitlements);
        m_ignoreValidatedBOM = ignoreValidatedBOM;
    }

    public ApplyPicks(IState state, IModelBean model, Map picks, boolean usingXml, Timestamp configurationDate, boolean ignoreEntitlements)
    {
        super(model);
        m_state = (ConfigState)state;
        // A model already held by the state is kept.
        if (m_state.getModel() == null)
            m_state.setModel(model);
        m_picks = picks;
        m_usingXml = usingXml;
        m_configurationDate = configurationDate;
        m_ignoreEntitlements = ignoreEntitlements;
    }

    public IState getState()
    {
        return m_state;
    }

    public Map getRemainingPicks()
    {
        return m_remainingPicks;
    }

    public void setRemainingPicks(Map remainingPicks)
    {
        m_remainingPicks = remainingPicks;
    }

    public boolean getHasStateChanged()
    {
        return m_hasStateChanged;
    }

    public void doWalk() throws ConfiguratorException
    {
        // Reset so that the remaining picks and the change flag describe this walk only.
        m_found.clear();
        m_hasStateChanged = false;
        super.doWalk();
    }

    public int onItemEntry(IItemBean item) throws ConfiguratorException
    {
        // Once remaining picks are set, even to an empty map, they replace the full pick map.
        Map picks = m_remainingPicks != null ? m_remainingPicks : m_picks;
        if (picks == null || picks.isEmpty())
            return CONTINUE;
        // Keys are the decimal id: id 42 uses "42" and "uev42".
        String key = String.valueOf(item.getId());
        Object uev = picks.get("uev" + key);
        // The user entered value is applied even without a quantity, and before the entitlement
        // check.
        if (uev != null)
            item.set(IPresItemBean.USER_ENTERED_VALUE, uev.toString());
        Object qty = picks.get(key);
        if (qty != null)
        {
            // Marked found before the entitlement check, so a refused pick is not kept as a
            // remaining pick.
            m_found.add(key);
            // The value must be a Number.
            int quantity = ((Number)qty).intValue();
            // Only positive quantities need entitlement, so an unpick (0 or -1) is always applied.
            if (quantity > 0 && !m_ignoreEntitlements && !item.getEntitlement())
            {
                m_state.log("  pick of " + item.getFullName() + " ignored: not entitled");
                return CONTINUE;
            }
            // The same quantity on a rule pick still turns it into a user pick.
            if (item.getQuantity() != quantity || item.getIsRulePick())
            {
                item.setQuantity(quantity);
                item.setIsRulePick(false);
                m_hasStateChanged = true;
            }
        }
        else if (m_remainingPicks == null && item.getType() == IPresItemBean.OPTION_ITEM && item.getIsSelected() && !item.getIsRulePick())
        {
            // the pick map holds all the user's picks
            item.setQuantity(0);
            m_hasStateChanged = true;
        }
        return CONTINUE;
    }

    public int onItemExit(IItemBean item)
    {
        // Runs for every item, picked or not, so unselected items are taken out of the state.
        if (updateState(m_state, item, getRoot()))
            m_hasStateChanged = true;
        return CONTINUE;
    }

    public void onFinishTraversal()
    {
        Map picks = m_remainingPicks != null ? m_remainingPicks : m_picks;
        HashMap remaining = new HashMap();
        // Null picks give an empty map, not null. After any walk the remaining picks are set, so a
        // later walk with none found applies nothing and unpicks nothing.
        for (Iterator it = picks == null ? null : picks.keySet().iterator(); it != null && it.hasNext();)
        {
            String key = it.next().toString();
            // Only all-digit keys are kept, plus their "uev" entry. If 42 is not found, {"42":1,
            // "uev42":"x", "7none":-1} becomes {"42":1, "uev42":"x"}.
            if (isItemKey(key) && !m_found.contains(key))
            {
                remaining.put(key, picks.get(key));
                if (picks.containsKey("uev" + key))
                    remaining.put("uev" + key, picks.get("uev" + key));
            }
        }
        m_remainingPicks = remaining;
        // "_pickItems" is rebuilt after every walk.
        setPickItems((IModelBean)getRoot());
    }

    protected static boolean isItemKey(String key)
    {
        if (key.length() == 0)
            return false;
        for (int i = 0; i < key.length(); i++)
            if (!Character.isDigit(key.charAt(i)))
                return false;
        return true;
    }

    /**
     * Puts the properties of the model and of a selected item into the state, updates the
     * quantity of one already there and takes those of an unselected item out; true if the state
     * changed (the model's own entry does not count).
     */
    public static boolean updateState(IState state, IItemBean item, IItemBean root)
    {
        if (state == null)
            return false;
        String path = item.getFullName();
        IStateEntry quantity = state.getStateEntry(path, IPresItemBean.QUANTITY_PROPERTY);
        // The model's properties are always in the state, whether or not it is selected.
        boolean isRoot = item == root;
        if (isRoot || item.getIsSelected())
        {
            // The quantity entry marks whether the item's properties are in the state.
            if (quantity == null)
            {
                Iterator names = item.getProperties().keySet().iterator();
                while (names.hasNext())
                {
                    String name = (String)names.next();
                    IProperty p = item.getProperties().get(name);
                    // Properties with a null value are not added.
                    if (inState(name) && p != null && p.getValue() != null)
                        state.add(path, p, 1);
                }
                state.add(path, new ConfigProperty(IPresItemBean.QUANTITY_PROPERTY, Integer.valueOf(item.getQuantity()), 3), 1);
                return !isRoot;
            }
            // Only the quantity is refreshed; other property values stay as first added while the
            // item stays selected.
            if (((Number)quantity.getProperty().getValue()).intValue() != item.getQuantity())
            {
                quantity.getProperty().setValue(Integer.valueOf(item.getQuantity()));
                return !isRoot;
            }
            return false;
        }
        // Entries are taken out only for a ConfigState. Any other state keeps them and false is
        // returned.
        if (quantity != null && state instanceof ConfigState)
        {
            ConfigState cs = (ConfigState)state;
            Iterator names = item.getProperties().keySet().iterator();
            while (names.hasNext())
            {
                String name = (String)names.next();
                if (inState(name))
                    cs.remove(path + "." + name);
            }
            cs.remove(path + "." + IPresItemBean.QUANTITY_PROPERTY);
            return true;
        }
        return false;
    }

    static boolean inState(String name)
    {
        return !name.startsWith("_") && !name.startsWith(IPresItemBean.UI_PROPERTY_PREFIX);
    }

    /** Sets "_pickItems" on the model: the full names of the selected items. */
    static void setPickItems(IModelBean model)
    {
        StringBuilder names = new StringBuilder();
        collectSelected(model, names);
        IListType list = new ListType("_pickItems", names.toString());
        // Removed first so that the new transient property replaces the old one.
        model.getProperties().remove("_pickItems");
        ConfigProperty p = new ConfigProperty("_pickItems", list, 2);
        p.setTransient();
        model.set(p);
    }

    static void collectSelected(IItemBean item, StringBuilder names)
    {
        if (item.getIsSelected())
            names.append(names.length() > 0 ? "\n" : "").append(item.getFullName());
        if (item instanceof IPresItemContainerBean)
        {
            ArrayList children = ((IPresItemContainerBean)item).getChildren();
            for (int i = 0; children != null && i < children.size(); i++)
                collectSelected((IItemBean)children.get(i), names);
        }
    }

    /**
     * Adds the properties of the nested configurations of the selected items ("_nestedProperties":
     * &lt;properties&gt;&lt;property name='path.name' type= value=/&gt;...) to the state, below
     * the full name of the item that holds them.
     */
    public void handleSubConfigurations(ConfigState state, String currency, String customerId, String enterpriseCode,
                                        String organizationCode)
    {
        addNestedProperties(state, getRoot());
    }

    protected void addNestedProperties(ConfigState state, IItemBean item)
    {
        // An unselected item's nested properties are skipped, but its children are still visited.
        String xml = item.getIsSelected() ? item.getNestedProperties() : null;
        if (xml != null && xml.trim().length() > 0)
        {
            try
            {
                NodeList props = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                 .parse(new InputSource(new StringReader(xml))).getElementsByTagName("property");
                for (int i = 0; i < props.getLength(); i++)
                {
                    Element e = (Element)props.item(i);
                    String full = e.getAttribute("name");
                    int dot = full.lastIndexOf('.');
                    // Item "M.A" with name "x.y.W" gives path "M.A.x.y" and name "W". A name with
                    // no dot, or a leading dot, stays at "M.A".
                    String path = item.getFullName() + (dot > 0 ? "." + full.substring(0, dot) : "");
                    String name = full.substring(dot + 1);
                    String type = e.getAttribute("type");
                    String value = e.getAttribute("value");
                    // An unknown type gives 0, and the value is kept as a string.
                    int code = type.equals("numeric") ? 1 : type.equals("int") ? 3 : type.equals("list") ? 2 : type.equals("date") ? 6 : 0;
                    ConfigProperty p = new ConfigProperty(name, code == 2 ? new ListType(name, value) : value, code);
                    // Removed first so that an entry of the same name is replaced, not duplicated.
                    state.remove(path + "." + name);
                    state.add(path, p, 1);
                }
            }
            catch (Exception ex)
            {
                // A parse error stops the rest of this item's properties. Those already added
                // stay, and the children are still visited.
                ConfiguratorLogger.error(getClass(), "cannot read the nested properties of " + item.getFullName(), ex);
            }
        }
        if (item instanceof IPresItemContainerBean)
        {
            ArrayList children = ((IPresItemContainerBean)item).getChildren();
            for (int i = 0; children != null && i < children.size(); i++)
                addNestedProperties(state, (IItemBean)children.get(i));
        }
    }
}
