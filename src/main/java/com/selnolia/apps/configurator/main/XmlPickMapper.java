/*
 * Turns a configured line-item tree, parsed from XML or passed in as a container, into picks
 * against a configurator model. parse looks up the model by catalog org code and the container's
 * model name, passes it to DDMManager.updateModel, then walks the tree from the major line item,
 * building a dotted path for each item. As it walks, it fills instance maps and lists: picks keyed
 * by item id, "uev"-prefixed user-entered values, commerce keys by path, punch-in items whose path
 * is not in the model, and external input properties. For items that name a sub-model, it
 * serializes their child items to XML, can validate them through the configurator, and stores the
 * result on the item bean. Nothing here ever clears these collections, so a second parse on the
 * same instance adds to the results of the first.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.xml.XMLUtils;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.ibm.configurator.ddm.DDMManager;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.selnolia.api.apps.configurator.IPresItemBean;

/**
 * Holds the model, container and configurator from the last parse, and the results gathered while
 * walking; the getters return these live collections.
 */
public class XmlPickMapper implements com.selnolia.api.apps.configurator.IXmlPickMapper {
    /**
     * Keys are strings. An item id maps to an Integer quantity, "uev" plus an id maps to a String
     * value, and an id plus "none" maps to -1.
     */
    private Map m_picks = new HashMap();
    /**
     * Filled by walkItems with line items that have positive quantity and are not rule-picked, but
     * whose path resolves to no model object.
     */
    private ArrayList m_invalidPicks = new ArrayList(); /* List of ILineItem */

    // IConfiguredItem's representation of the configuration
    private ILineItemContainer m_items = null;
    /**
     * m_model, m_modelName and m_configurator stay null until parse runs; walkItems depends on
     * m_model and m_configurator being set.
     */
    private IModelBean m_model = null;
    private String m_modelName = null;
    private IConfigurator m_configurator = null;
    /**
     * Maps an item's dotted path to its commerce item key; it is recorded for every walked item
     * that has a key, whether or not the item is in the model.
     */
    private Map m_lineItemMap = new HashMap();
    /**
     * One ConfigStateEntry per external input property found on any walked line item, in walk
     * order.
     */
    protected List<IStateEntry> m_externalInputProperties = new ArrayList<IStateEntry>();

    public IModelBean getModel() {
        return m_model;
    }

    public ILineItemContainer getItems() {
        return m_items;
    }

    /**
     * Passes bSkipvalidation as false, so sub-model configurations are always sent to the
     * configurator for validation.
     */
    public IModelBean parse(String catalogOrgCode, String xml, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM) throws ConfiguratorException,
            InvalidModelPathException {
        return parse(catalogOrgCode, xml, configurationDate, ignoreCustomerEntitlments, false, ignoreValidatedBOM);
    }

    /**
     * Same as the XML overload but skips parsing; sub-model validation stays on.
     */
    public IModelBean parse(String catalogOrgCode, ILineItemContainer items, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM) throws ConfiguratorException,
            InvalidModelPathException {
        return parse(catalogOrgCode, items, configurationDate, ignoreCustomerEntitlments, false, ignoreValidatedBOM);
    }

    /**
     * Reads the name from m_items, so it can only be called once parse has stored the container.
     */
    public String getModelName() {
        return m_items.getModelName();
    }

    /**
     * At debug level it logs every entry before returning the live map itself.
     */
    public Map getPicks() {
        if (ConfiguratorLogger.isLoggingEnabled(this.getClass(), org.apache.log4j.Level.DEBUG)) {
            Iterator i = m_picks.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                Object val = m_picks.get(key);
                ConfiguratorLogger.debug(this.getClass(), "XmlPicks- " + key + "=" + val);
            }
        }
        return m_picks;
    }

    /**
     * Always returns null; user-entered values go into the picks map under "uev" keys instead.
     */
    public Map getUevSels() {
        return null;
    }

    /**
     * Returns null rather than an empty list when every pick resolved.
     */
    public ArrayList getPunchinPickErrors() {
        if (m_invalidPicks.size() > 0) {
            return m_invalidPicks;
        } else {
            return null;
        }
    }

    /**
     * Maps null to an empty string, so attributes are never written as the text "null".
     */
    private String escapeXML(String value) {
        if (value == null) {
            return "";
        } else {
            return XMLUtils.escapeXML(value, true);
        }
    }

    /**
     * Builds a properties XML document from IPresStateEntry items, for example the returned props
     * of a sub-model validation. A property is written only if its scope is "global", its name has
     * no "UI: " or "CONFIG: " prefix, its value is non-null and its path does not start with
     * "_parent". Example: path "Rack.Server", property "Speed", type 3, value 4 gives <property
     * name='Rack.Server.Speed' type='int' value='4' />. A null list gives just the empty
     * properties element.
     */
    protected String buildSubProperties(ArrayList properties, IModelBean model) {
        StringBuffer propsBuffer = new StringBuffer();
        propsBuffer.append("<?xml version='1.0'?>\n");
        propsBuffer.append("<properties>\n");

        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                IPresStateEntry ipse = (IPresStateEntry) properties.get(i);
                // Each entry's property must be a ConfigProperty, or the cast throws
                // ClassCastException.
                ConfigProperty prop = (ConfigProperty) ipse.getProperty();
                // The scope is dereferenced without a null check, so the model must report a scope
                // for every property name it is given.
                String scope = model.getPropertyScope(prop.getName());

                if ((scope.equals("global")) && (!prop.getName().startsWith("UI: ")) && (!prop.getName().startsWith("CONFIG: "))) {
                    int type = prop.getType();
                    Object value = prop.getValue();

                    if (value != null) {
                        // The name joins the entry path and the property name with a dot. Because
                        // the "_parent" check below runs on this joined name, it tests the entry
                        // path.
                        String name = ipse.getPath() + "." + prop.getName();
                        String typeString = null;
                        if (name.startsWith("_parent") == true) {
                            continue;
                        }

                        // Type codes 1, 3, 0, 2 and 6 map to numeric, int, string, list and date.
                        // A property with any other type code is left out silently.
                        if (type == 1) // numeric
                        {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='numeric' value='").append(escapeXML(value.toString())).append("' />\n");

                        } else if (type == 3) // int
                        {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='int' value='").append(escapeXML(value.toString())).append("' />\n");

                        } else if (type == 0) // string

                        {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='string' value='").append(escapeXML(value.toString())).append("' />\n");

                        } else if (type == 2) // list
                        {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='list' value='").append(escapeXML(value.toString())).append("' />\n");

                        } else if (type == 6) // date
                        {
                            propsBuffer.append("  <property name='").append(escapeXML(name)).append("' type='date' value='").append(escapeXML(value.toString())).append("' />\n");
                        }
                    }
                }
            }
        }

        propsBuffer.append("</properties>\n");
        return propsBuffer.toString();
    }

    public Map getCommerceKeyMap() {
        return m_lineItemMap;
    }

    /*
     * Walks the line-item tree and records picks for the items found in the
     * model; name is the path of the parent item.
     */
    private void walkItems(String name, ILineItem currentItem, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation,
            boolean ignoreValidatedBOM) throws ConfiguratorException, BadTypeException {
        // Recursive step of the walk. The item's path is the parent path plus its own name, and it
        // chooses at most one of several branches from the model bean found for that path.
        IConfiguredItem configTransfer;
        ILineItemContainer container;

        // A null item is skipped, ending that branch of the recursion.
        if (currentItem != null) {
            // Generate the path for this item by appending names.
            ArrayList children = null;
            String path = null;
            // Example: the major item "Rack" gets parent path "" and so the path "Rack"; its child
            // "Server" then gets "Rack.Server".
            if (name.length() > 0) {
                path = name + "." + currentItem.getName();
            } else {
                path = currentItem.getName();
            }

            IItemBean ib = null;
            String specialProp = null;
            String subModel = null;
            String commerceKey = null;

            if ((commerceKey = currentItem.getCommerceItemKey()) != null) {
                m_lineItemMap.put(path, commerceKey);
            }

            // Only items with positive quantity that were not picked by rules are looked up. For
            // all others ib stays null, so the final else branch just recurses into their children
            // and records no pick for the item itself.
            if ((currentItem.getQuantity() > 0) && (currentItem.getIsRulePicked() == false /* punch-in or override */
            )) {
                try {
                    ib = m_model.getObject(path);
                    // A path that resolves to nothing counts as a punch-in error; ib stays null,
                    // so the item's children are still walked.
                    if (ib == null) {
                        // correction for punch-in errors, if can't get a valid
                        // path from the item's full name, its invalid.
                        m_invalidPicks.add(currentItem);
                    } else {
                        if (ib != null) {
                            specialProp = ib.getStringProperty("UI: UEV ATTACH");
                        }

                        // An id mismatch marks the model dirty. In the option-class branch below,
                        // that makes new option beans get -1 instead of the line item's id.
                        if (ib.getId() != Integer.parseInt(currentItem.getItemId())) {
                            m_model.setDirtyFlag();
                        }
                    }
                } catch (ConfiguratorException ce) {
                    // A failed lookup is only logged; ib stays null and the walk goes on as if the
                    // item were unmatched.
                    ConfiguratorLogger.warn(this.getClass(), " Controller - punched in with a pick that is no longer valid:" + path);
                }

            }

            if (ib != null) {
                subModel = ib.getStringProperty("CONFIG: SUBMODEL NAME");
                // A sub-model name that is blank after trimming counts as no sub-model, so later
                // checks need only test for null.
                if ((subModel != null) && (subModel.trim().length() == 0)) {
                    subModel = null;
                }
            }

            // Runs for every non-null item, whether or not it matched the model.
            extractExternalInputPropertiesFromLineItem(currentItem);

            // Option class with a sub-model: each child line item becomes a new OptionItemBean
            // under the class. This block does not end the branch chain. ib is an option class, so
            // the OPTION_ITEM branches below do not match and the final else-if branch runs: it
            // overwrites the class pick with a ratio-adjusted quantity and recurses into the same
            // children.
            if ((ib != null) && (subModel != null) && (ib.getType() == IPresItemBean.OPTION_CLASS)) { // option class
                String key = String.valueOf(ib.getId());
                // process children
                IOptionClassBean ocb = (IOptionClassBean) ib;
                ArrayList childList = ocb.getChildren();
                ArrayList lineItemList = currentItem.getLineItems();
                ILineItem subItem = null;
                OptionItemBean oib = null;
                int amount = lineItemList.size();

                for (int i = 0; i < amount; i++) {
                    IConfiguredItem configTransfer1 = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                    ILineItemContainer container1 = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
                    oib = new OptionItemBean();
                    subItem = (ILineItem) lineItemList.get(i);

                    String newItemName = subItem.getName();
                    String newItemDesc = subItem.getDescription();
                    String subModelConfiguration = null;
                    ArrayList subitems = subItem.getLineItems();
                    ArrayList props = new ArrayList();
                    ArrayList log = new ArrayList();
                    String subProps = null;
                    String subkey = null;
                    String mName = ocb.getStringProperty("CONFIG: SUBMODEL NAME");
                    oib.setName(newItemName);
                    oib.setDescription(newItemDesc);
                    // The sub-model name, return and validation settings are copied from the class
                    // so each added option item carries them.
                    oib.set("CONFIG: SUBMODEL NAME", mName);
                    oib.set("CONFIG: SUBMODEL RETURN", ocb.getStringProperty("CONFIG: SUBMODEL RETURN"));
                    oib.set("CONFIG: VALIDATE SUBMODEL", ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL"));
                    oib.set("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN", ocb
                            .getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN"));
                    // keep this item out of the quote, show it in the summary:
                    oib.set("UI: IGNORE IN QUOTE", "yes");
                    oib.set("UI: SHOW IN SUMMARY", "yes");
                    // While the model is dirty, the line item's id is not reused and -1 is passed
                    // instead.
                    if (m_model.isDirty()) {
                        m_model.addObject(ocb, oib, -1);
                    } else {
                        m_model.addObject(ocb, oib, Integer.parseInt(subItem.getItemId()));
                    }

                    // The id is read after addObject, so the pick uses whatever id the bean holds
                    // once added.
                    subkey = String.valueOf(oib.getId());
                    m_picks.put(subkey, new Integer(subItem.getQuantity()));
                }
                m_picks.put(key, new Integer(currentItem.getQuantity()));

            }

            // The filelist, notes and fileupload branches work the same way apart from the value
            // compared. Each records the item quantity, then joins the children's values with
            // newlines under "uev" plus the id. Example: children "a.txt" and "b.txt" give
            // "a.txt\nb.txt". While the joined value is still null or empty, a child replaces it
            // rather than appending. None of these three branches recurses into children.
            if ((ib != null) && ((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM) && (currentItem.getValue() != null)
                    && (currentItem.getValue().equals("filelist") == true)) {
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());
                m_picks.put(key, new Integer(currentItem.getQuantity()));
                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values == null) || (values.length() == 0)) {
                        values = il.getValue();

                    } else {
                        values = (values + "\n") + il.getValue();
                    }
                }// end for
                m_picks.put(("uev" + ib.getId()), values);
            } else if ((ib != null) && ((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM) && (currentItem.getValue() != null)
                    && (currentItem.getValue().equals("notes") == true)) {
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());
                m_picks.put(key, new Integer(currentItem.getQuantity()));
                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values == null) || (values.length() == 0)) {
                        values = il.getValue();

                    } else {
                        values = (values + "\n") + il.getValue();
                    }
                }// end for
                m_picks.put(("uev" + ib.getId()), values);
            } else if ((ib != null) && ((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM) && (currentItem.getValue() != null)
                    && (currentItem.getValue().equals("fileupload") == true)) {
                IOptionItemBean oi = (IOptionItemBean) ib;
                String values = null;
                String key = String.valueOf(ib.getId());
                m_picks.put(key, new Integer(currentItem.getQuantity()));
                for (int i = 0; i < children.size(); i++) {
                    ILineItem il = (ILineItem) children.get(i);
                    if ((values == null) || (values.length() == 0)) {
                        values = il.getValue();

                    } else {
                        values = (values + "\n") + il.getValue();
                    }
                }// end for
                m_picks.put(("uev" + ib.getId()), values);
            } else if ((ib != null) && ((children = currentItem.getLineItems()) != null) && (ib.getType() == IPresItemBean.OPTION_ITEM) && (subModel != null) && (subModel.trim().length() > 0)) {
                String key = String.valueOf(ib.getId());
                configTransfer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                container = (ILineItemContainer) OMWrapper.getObject(ILineItemContainer.class);
                ArrayList childList = currentItem.getLineItems();
                String subModelConfiguration = null;
                String mName = ib.getStringProperty("CONFIG: SUBMODEL NAME");

                // Validation is only skipped when the item disables sub-model
                // validation on sub-model return.
                if (bSkipvalidation) {
                    // Skipping stays on only if the item's property is "true" or "yes", in any
                    // case. The parameter is reassigned, so the change affects this call only.
                    String disableProp = ib.getStringProperty("CONFIG: DISABLE SUBMODEL VALIDATION ON SUBMODEL RETURN");
                    if (!("true".equalsIgnoreCase(disableProp) || "yes".equalsIgnoreCase(disableProp))) {
                        bSkipvalidation = false;
                    }
                }

                ArrayList props = new ArrayList();
                ArrayList log = new ArrayList();
                String subProps = null;

                // Sub-model option quantities are divided by the parent
                // item's quantity.
                int qtyDivisor = currentItem.getQuantity();

                // With no child line items, no nested configuration or properties are set, but the
                // quantity pick is still recorded.
                if (childList.size() > 0) {

                    ILineItem li, clonedLineItem;
                    ArrayList subitems = null;
                    // The container gets the sub-model name so the XML built from it refers to the
                    // sub-model, not the parent model.
                    container.setModelName(mName);
                    int i;
                    for (i = 0; i < childList.size(); i++) {
                        li = (ILineItem) childList.get(i);
                        clonedLineItem = (ILineItem) li.clone();
                        // The container receives clones of the children, and the quantity division
                        // runs on the container's items.
                        container.addLineItem(clonedLineItem);
                    }// end for

                    subitems = container.getAllLineItems();
                    for (i = 0; i < subitems.size(); i++) {
                        li = (ILineItem) subitems.get(i);
                        // Integer division, so results are truncated. Example: parent quantity 2
                        // and child quantity 6 give 3, but child quantity 3 gives 1. The divisor
                        // is at least 1, because ib is only set for items with positive quantity.
                        li.setQuantity(li.getQuantity() / qtyDivisor);
                    }
                    try {
                        // Conversion errors are wrapped in ConfiguratorException, which aborts the
                        // whole parse.
                        subModelConfiguration = configTransfer.toXML(container, "UTF-8");
                        if (ConfiguratorLogger.isLoggingEnabled(this.getClass(), org.apache.log4j.Level.DEBUG)) {
                            ConfiguratorLogger.debug(this.getClass(), "XmlPickMapper - Submodel configuration before validation: \n" + subModelConfiguration);
                        }
                    } catch (ConfiguredItemException ex) {
                        throw new ConfiguratorException(ex);
                    }

                    // validate is the only code that fills log and props. When validation is
                    // skipped, props stays empty and the nested properties are an empty properties
                    // document.
                    if (!bSkipvalidation) {
                        ILineItemContainer validatedContainer = m_configurator.validate(subModelConfiguration, log, props, catalogOrgCode, configurationDate, ignoreCustomerEntitlments,
                                ignoreValidatedBOM);
                        // A fresh IConfiguredItem serializes the container that validation
                        // returned, and that XML replaces the unvalidated one.
                        configTransfer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
                        try {
                            subModelConfiguration = configTransfer.toXML(validatedContainer, "UTF-8");
                            if (ConfiguratorLogger.isLoggingEnabled(this.getClass(), org.apache.log4j.Level.DEBUG)) {
                                ConfiguratorLogger.debug(this.getClass(), "XmlPickMapper - Submodel configuration after validation: \n" + subModelConfiguration);
                            }
                        } catch (ConfiguredItemException ex) {
                            throw new ConfiguratorException(ex);
                        }
                    }
                    ib.setNestedConfiguration(subModelConfiguration);
                    subProps = buildSubProperties(props, m_model);
                    ib.setNestedProperties(subProps);
                }

                // The pick uses the parent's full quantity, not the divided one.
                m_picks.put(key, new Integer(currentItem.getQuantity()));
                if ((currentItem.getValue() != null) && (currentItem.getValue().length() > 0)) {
                    m_picks.put(("uev" + ib.getId()), currentItem.getValue());
                }
            } else if (ib != null) {
                String key = String.valueOf(ib.getId());
                double r = ib.getRatio();
                double rr = ib.getRawRatio();
                int qty = currentItem.getQuantity();

                // If either ratio differs from 1, the quantity becomes round(qty / r) in double
                // arithmetic. Example: qty 10 and r 4 give 2.5, which rounds to 3. With r equal to
                // 1 and only rr different, qty is unchanged.
                if ((r != 1.0) || (rr != 1.0)) {
                    double nqty = Math.round(qty / r);
                    if (ConfiguratorLogger.isLoggingEnabled(this.getClass(), org.apache.log4j.Level.DEBUG)) {
                        ConfiguratorLogger.debug(this.getClass(), "r=" + r + " rr=" + rr + " qty=" + qty + " nqty=" + nqty);
                    }
                    qty = (int) nqty;
                }
                m_picks.put(key, new Integer(qty));

                // An empty value is not stored, so an older "uev" entry for this id is left in
                // place.
                if ((currentItem.getValue() != null) && (currentItem.getValue().length() > 0)) {
                    m_picks.put(("uev" + ib.getId()), currentItem.getValue());
                }

                try {
                    IModelBean model = this.m_model;
                    IItemBean anObj = null;
                    IOptionClassBean optionClass = null;
                    // The bean is looked up again by its full name only to learn whether it is an
                    // option class.
                    if (((anObj = model.getObject(ib.getFullName())) == null) || (anObj.getType() != IPresItemBean.OPTION_CLASS)) {
                        // nothing
                    } else {
                        optionClass = (IOptionClassBean) anObj;
                        // An option class that has options, but whose line item has a non-null,
                        // empty child list, gets a "none" pick. Example: id 42 gives key "42none"
                        // mapped to -1.
                        if ((optionClass != null) && (optionClass.getChildren().size() > 0) && (((children = currentItem.getLineItems()) != null) && (children.size() == 0))) {
                            // An option class with options but no picked line
                            // items gets a "none" pick of quantity -1.
                            m_picks.put("" + ib.getId() + "none", new Integer(-1));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, runtime ones included, is wrapped and stops the parse.
                    throw new ConfiguratorException(e);
                }

                // Children are walked with this item's path as their parent path, carrying the
                // same flags.
                if ((children = currentItem.getLineItems()) != null) {
                    for (int i = 0; i < children.size(); i++) {
                        walkItems(path, (ILineItem) children.get(i), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation, ignoreValidatedBOM);
                    }

                }
            } else {
                // Unmatched or skipped items still pass their path down, so nested picks whose own
                // paths resolve are found.
                if ((children = currentItem.getLineItems()) != null) {
                    for (int i = 0; i < children.size(); i++) {
                        walkItems(path, (ILineItem) children.get(i), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation, ignoreValidatedBOM);
                    }

                }
            }
        }
    }

    /**
     * Turns each external input property on the item into a ConfigStateEntry. A name with a dot
     * after its first character is split at the last dot into path and name. Example:
     * "Rack.Server.Speed" gives path "Rack.Server" and name "Speed". A name without such a dot
     * uses the item's full name as its path. A name that starts with its only dot, such as
     * ".Speed", is not split.
     */
    private void extractExternalInputPropertiesFromLineItem(ILineItem aLineItem) {
        List<IProperty> externalInputPropertiesList = aLineItem.getExternalInputProperties();

        if ((externalInputPropertiesList != null) && (externalInputPropertiesList.size() > 0)) {
            for (IProperty prop : externalInputPropertiesList) {
                String propPath = aLineItem.getFullName();
                String propName = prop.getName();

                if (propName.indexOf(".") > 0) {
                    propPath = propName.substring(0, propName.lastIndexOf("."));
                    propName = propName.substring(propName.lastIndexOf(".") + 1);
                    // The property object from the line item is renamed in place, so the item also
                    // sees the short name afterwards.
                    prop.setName(propName);
                }

                IStateEntry se = new ConfigStateEntry(propPath, prop);
                m_externalInputProperties.add(se);
            }
        }
    }

    public IModelBean parse(String catalogOrgCode, String xml, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation, boolean ignoreValidatedBOM)
            throws ConfiguratorException, InvalidModelPathException {
        // Parses the XML into a container and hands it to the container overload; parse errors are
        // wrapped in ConfiguratorException.
        IConfiguredItem configParser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
        ILineItemContainer items = null;
        try {
            items = configParser.parse(xml);
        } catch (ConfiguredItemException ex) {
            throw new ConfiguratorException(ex);
        }
        return parse(catalogOrgCode, items, configurationDate, ignoreCustomerEntitlments, bSkipvalidation, ignoreValidatedBOM);
    }

    public IModelBean parse(String catalogOrgCode, ILineItemContainer items, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean bSkipvalidation, boolean ignoreValidatedBOM)
            throws ConfiguratorException, InvalidModelPathException {
        // m_items must be stored first, because getModelName on the next lines reads it.
        m_items = items;
        m_configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
        // An unknown model name ends the parse with InvalidModelPathException before any walk
        // state is touched.
        m_model = m_configurator.getModel(catalogOrgCode, getModelName());
        if (m_model == null) {
            throw new InvalidModelPathException(); // existing model name not
                                                   // found in picks xml
        }

        // The current context must be a ConfiguratorContext; its "customerId" attribute is passed
        // on to the model update.
        ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();

        // The model is updated before the walk, so every lookup in walkItems runs against the
        // model as updateModel left it.
        DDMManager.getInstance().updateModel(m_model, items, catalogOrgCode, (String) configContext.getAttribute("customerId"), configurationDate, ignoreCustomerEntitlments);
        // The walk starts with an empty parent path, so the major item's path is just its own
        // name.
        walkItems("", m_items.getMajorLineItem(), catalogOrgCode, configurationDate, ignoreCustomerEntitlments, bSkipvalidation, ignoreValidatedBOM);
        return m_model;
    }

    /**
     * Returns the live list; its entries come from every parse run on this instance.
     */
    public List<IStateEntry> getExternalInputProperties() {
        return m_externalInputProperties;
    }

}
