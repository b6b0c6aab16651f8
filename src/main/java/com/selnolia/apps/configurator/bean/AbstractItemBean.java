/*
 * Keeps an item's state as named entries in one property list, with typed accessors that read and
 * write reserved keys such as "_quantity", "_name" or "UI: PRICE" and, in most cases, log a
 * BadTypeException and return a default. Strings holding "${...}" placeholders are expanded:
 * getAndExpandProperty(String, IState) runs "${func(args)}" through a handler fetched by name, and
 * hands older "${name:default:picture}" text to handleSimpleExpansion, which resolves names
 * through the ConfigState and formats values with MessageFormat. getPrice picks a base or
 * quantity-tier price after checkTieredPrices validates the tier entries, and indexed
 * "_constraint...N" entries are decoded into names, dates, lists and BitSets. reset drops
 * transient entries and resets the rest, while cloneMembers copies state into another bean.
 * getExpandedDescription, handleSimpleExpansion and each handler call make this bean the state's
 * current object and then put the previous one back.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IExpansionHandler;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import com.selnolia.api.apps.configurator.IPresItemBean;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE
        , getterVisibility = JsonAutoDetect.Visibility.NONE
        , setterVisibility = JsonAutoDetect.Visibility.NONE
        , isGetterVisibility = JsonAutoDetect.Visibility.NONE
        , creatorVisibility = JsonAutoDetect.Visibility.NONE
    )  

@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public abstract class AbstractItemBean implements IItemBean {

    /**
     * Backing store for nearly all item state; reset, setNestedConfiguration and
     * setNestedProperties cast its entries to ConfigProperty, so a list given to setProperties has
     * to hold ConfigProperty entries for those casts to succeed.
     */
    protected IPropertyList m_propList = new ConfigProperties();
    /**
     * Raw list of IRule objects; getRulesList reports an empty list as null.
     */
    protected ArrayList m_rulesList = new ArrayList();
    /**
     * Kept as a field rather than a property, so reset leaves it alone and cloneMembers copies it
     * explicitly.
     */
    protected int id = 0;
    /**
     * Null until setConstraintTables is called; cloneMembers hands this same list object to the
     * copy rather than building a new one.
     */
    protected ArrayList m_constraintTables = null; // list of constraintTables
    /**
     * Opaque promotion object, cleared by reset and not copied by cloneMembers.
     */
    protected Object m_promotionBean = null;
    /**
     * Both price lists are set to null by reset and are not copied by cloneMembers.
     */
    protected List m_auxPrices = null; // list of AuxPrices
    protected List m_tieredPrices = null; // list of Tiers associated with this item

    /**
     * The typed setters all forward to m_propList; which stored type results is decided by the
     * list's own overload for each argument type.
     */
    public void set(String name, IListType list) {
        m_propList.set(name, list);
    }

    public void set(String name, String s) {
        m_propList.set(name, s);
    }

    public void set(String name, double d) {
        m_propList.set(name, d);
    }

    public void set(String name, long l) {
        m_propList.set(name, l);
    }

    public void set(String name, int i) {
        m_propList.set(name, i);
    }

    /**
     * Stores a timestamp held as a Long through the list's date setter; getDateProperty reads it
     * back with getLong.
     */
    public void setDate(String name, Long d) {

        m_propList.setDate(name, d);

    } // end setDate

    public void set(IProperty prop) {
        m_propList.set(prop);
    }

    /**
     * Forwards a whole list to m_propList.set and keeps m_propList in place, unlike setProperties
     * below, which swaps in the given list itself so later writes on this bean go into that
     * caller-owned object.
     */
    public void set(IPropertyList propList) {
        m_propList.set(propList);
    }

    public void setProperties(IPropertyList propList) {
        m_propList = propList;
    }

    /**
     * Returns the index in value of the character that ends a property name beginning at start. A
     * quote at start selects the matching quote as terminator; otherwise ':' or '}' ends the name.
     * Scanning begins one past start and skips each backslash together with its next character.
     * For "${'a:b'}" with start 2 the terminator is "'", i is 4 once the closing quote is
     * consumed, and 4+2 = 6 is returned; with no terminator the result is the last index of value.
     */
    private int findStringEnd(String value, int start) {
        String search = value.substring(start + 1);
        int len = search.length();
        int i = 0;
        String terminators = ":}";

        if (value.charAt(start) == '\'')
            terminators = "'";
        else if (value.charAt(start) == '"')
            terminators = "\"";

        while (i < len) {
            char ch = search.charAt(i);
            if (ch == '\\' && i + 1 < len) {
                i += 2;
                continue;
            } else if (terminators.indexOf(ch) >= 0) {
                // Consuming the terminator before the break makes i+start equal the terminator's
                // own index in value, because search is offset from value by start+1.
                i++;
                break;
            } else
                i++;
        }
        return i + start;
    }

    /**
     * Expands placeholders of the form ${name}, ${name:default} or ${name:default:picture} against
     * the given model and copies all other text through. A backslash copies the next character
     * literally, and a lone trailing backslash is dropped. A property that cannot be found, or
     * whose value fails to format, is replaced by the default text, which is empty when none is
     * given. Unlike handleSimpleExpansion, this variant does not touch any state's current object.
     */
    public String getAndExpandProperty(IModelBean model, String value) {
        int len = value.length();
        StringBuffer ret = new StringBuffer();
        char ch;
        int i = 0;
        while (i < len) {
            ch = value.charAt(i);
            if (ch == '\\') {
                i++;
                if (i < len) {
                    ch = value.charAt(i);
                    ret.append(ch);
                    i++;
                }
            } else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
                // start is the first character after "${", and end is the index of the quote, ':'
                // or '}' that closes the name.
                int start = i + 2, end = findStringEnd(value, start);

                // need to pull out the name of the property

                String propName = value.substring(start, end);
                String defaultString = "";
                String pictureString = null;
                String fmtString = null;
                int idx = 0;

                // need the default value if it exists

                IProperty prop = null;
                // i now points at the closing character; a closing quote is stepped over so that
                // the ':' or '}' after it is examined next.
                i = end;

                ch = value.charAt(i);
                if (ch == '\'' || ch == '"') {
                    i++;
                    ch = value.charAt(i);
                }

                // Everything up to the next '}' is the default text; the first ':' inside it
                // splits off the number picture, so "n/a:#,##0" gives default "n/a" and picture
                // "#,##0", while "a:b:c" gives default "a" and picture "b:c".
                if (ch == ':') {
                    i++;
                    start = i;
                    ch = value.charAt(i);
                    for (; i < len && ch != '}'; i++, ch = value.charAt(i)) { }

                    defaultString = value.substring(start, i);
                    if ((idx = defaultString.indexOf(":")) >= 0) {
                        pictureString = defaultString.substring(idx + 1);
                        defaultString = defaultString.substring(0, idx);
                    }
                }

                // A quoted name still carries its opening quote, because end stopped on the
                // closing one; only that leading quote is removed here.
                if (propName.startsWith("'") || propName.startsWith("\""))
                    propName = propName.substring(1);

                // ".clock" becomes this bean's full name plus ".clock", "*.x" becomes the model's
                // full name plus ".x", and a bare "clock" becomes the full name plus ".clock"; a
                // name with a dot anywhere else is used as given. With full name "root.cpu",
                // "clock" becomes "root.cpu.clock".
                if (propName.startsWith("."))
                    propName = getFullName() + propName;
                else if (propName.startsWith("*"))
                    propName = model.getFullName() + propName.substring(1);
                else if (propName.lastIndexOf('.') < 0)
                    propName = getFullName() + "." + propName;

                // Now need to find the item the property is on

                if (propName != null) {
                    // The resolved name is split at its last dot: "root.cpu.clock" gives the path
                    // "root.cpu", looked up with model.getChild, and the property name "clock".
                    String path = propName.substring(0, propName.lastIndexOf('.'));
                    String name = propName.substring(propName.lastIndexOf('.') + 1);

                    IItemBean ib = model.getChild(path);
                    if (ib != null && ib.getProperties() != null)
                        prop = ib.getProperties().get(name);
                }

                // Formatting follows the property's type code: code 1 uses the picture as a number
                // pattern, or "#.#" when none is given (in the default locale 2400.0 prints as
                // 2400 and 3.75 as 3.8), code 3 uses the picture or the integer style, and any
                // other code prints the value with plain "{0}".
                if (prop != null) {
                    try {
                        Object v[] = new Object[1];
                        v[0] = prop.getValue();
                        fmtString = "{0}";

                        switch (prop.getType()) {
                        case 1:
                            if (pictureString == null || pictureString.trim().length() == 0)
                                fmtString = "{0,number,#.#}";
                            else
                                fmtString = "{0,number," + pictureString + "}";
                            break;
                        case 3:
                            if (pictureString == null || pictureString.trim().length() == 0)
                                fmtString = "{0,number,integer}";
                            else
                                fmtString = "{0,number," + pictureString + "}";
                            break;
                        case 0:
                        default:
                            fmtString = "{0}";
                            break;
                        }

                        // A picture that is not a valid number pattern, or a non-numeric value
                        // under a number style, throws here, and the catch below falls back to the
                        // default text.
                        ret.append(MessageFormat.format(fmtString, v));
                    }
                    catch (Exception e) {
                        ConfiguratorLogger.error(this.getClass(),"Parse error formatting a message" + e.toString());
                        ret.append(defaultString);
                    }
                } else
                    ret.append(defaultString);
                // i sits on the '}' that closes the placeholder, so this steps past it.
                i++;
            } else {
                ret.append(ch);
                i++;
            }
        }
        return ret.toString();
    }

    /**
     * Older placeholder syntax, reached from getAndExpandProperty when a ${...} body does not end
     * with ')'. Parsing matches getAndExpandProperty(IModelBean, String), but a name is resolved
     * first as a state entry under the full name, then as a property of the model child at the
     * path, and, when no such child exists, through getStateEntry("*", name). This bean is the
     * state's current object for the whole scan.
     */
    private String handleSimpleExpansion(String value, IState model) {
        ConfigState state = (ConfigState)model;


        int len = value.length();
        StringBuffer ret = new StringBuffer();
        char ch;
        int i = 0;
        // The previous current object is saved here and restored just before returning.
        Object previousObject = model.getCurrentObject();
        model.setCurrentObject(this);
        while (i < len) {
            ch = value.charAt(i);
            if (ch == '\\') {
                i++;
                if (i < len) {
                    ch = value.charAt(i);
                    ret.append(ch);
                    i++;
                }
            } else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
                int start = i + 2, end = findStringEnd(value, start);

                // need to pull out the name of the property

                String propName = value.substring(start, end);
                String defaultString = "";
                String pictureString = null;
                String fmtString = null;
                IStateEntry se = null;
                int idx = 0;

                // need the default value if it exists

                IProperty prop = null;
                i = end;

                ch = value.charAt(i);
                if (ch == '\'' || ch == '"') {
                    i++;
                    ch = value.charAt(i);
                }

                if (ch == ':') {
                    i++;
                    start = i;
                    ch = value.charAt(i);
                    for (; i < len && ch != '}'; i++, ch = value.charAt(i)) { }

                    defaultString = value.substring(start, i);
                    if ((idx = defaultString.indexOf(":")) >= 0) {
                        pictureString = defaultString.substring(idx + 1);
                        defaultString = defaultString.substring(0, idx);
                    }
                }

                if (propName.startsWith("'") || propName.startsWith("\""))
                    propName = propName.substring(1);

                if (propName.startsWith("."))
                    propName = getFullName() + propName;
                else if (propName.startsWith("*"))
                    propName = state.getModel().getFullName() + propName.substring(1);
                else if (propName.lastIndexOf('.') < 0)
                    propName = getFullName() + "." + propName;

                // Now need to find the item the property is on

                se = state.getStateEntry(propName);
                // A state entry takes precedence over the stored item property; the "*" lookup is
                // reached only when neither a state entry nor the child item is found.
                if (se != null)
                    prop = se.getProperty();
                else {
                    String path = propName.substring(0, propName.lastIndexOf('.'));
                    String name = propName.substring(propName.lastIndexOf('.') + 1);

                    IItemBean ib = state.getModel().getChild(path);
                    if (ib != null)
                        prop = ib.getProperties().get(name);
                    else {
                        se = state.getStateEntry("*", name);
                        if (se != null)
                            prop = se.getProperty();
                    }
                }

                if (prop != null) {
                    try {
                        Object v[] = new Object[1];
                        v[0] = prop.getValue();
                        fmtString = "{0}";

                        switch (prop.getType()) {
                        case 1:
                            if (pictureString == null || pictureString.trim().length() == 0)
                                fmtString = "{0,number,#.#}";
                            else
                                fmtString = "{0,number," + pictureString + "}";
                            break;
                        case 3:
                            if (pictureString == null || pictureString.trim().length() == 0)
                                fmtString = "{0,number,integer}";
                            else
                                fmtString = "{0,number," + pictureString + "}";
                            break;
                        case 0:
                        default:
                            fmtString = "{0}";
                            break;
                        }

                        ret.append(MessageFormat.format(fmtString, v));
                    }
                    catch (Exception e) {
                        ConfiguratorLogger.error(this.getClass(),"Parse error formatting a message" + e.toString());
                        // Formatting errors also go to the state's own log when it has one.
                        if (model.getLog() != null)
                            model.log(e.toString());
                        ret.append(defaultString);
                    }
                } else
                    ret.append(defaultString);
                i++;
            } else {
                ret.append(ch);
                i++;
            }
        }
        model.setCurrentObject(previousObject);
        return ret.toString();
    }

    /**
     * Returns the index in value of the first '}' after start that is not skipped as part of a
     * backslash pair, or -1 when there is none; the character at start itself is never tested.
     * Quotes give no protection here, so a '}' inside a quoted argument ends the token. For
     * "a${f(1)}b" with start 3, the '}' sits at search index 3, i becomes 4, and 4+3 = 7 is
     * returned.
     */
    private int findTokenEnd(String value, int start) {
        String search = value.substring(start + 1);
        int len = search.length();
        int i = 0;
        int ret = -1;
        char ch;
        String terminators = "}";

        while (i < len && ret < 0) {
            ch = search.charAt(i);
            if (ch == '\\' && i + 1 < len) {
                i += 2;
                continue;
            } else if (terminators.indexOf(ch) >= 0) {
                i++;
                ret = (i + start);
            } else
                i++;
        }
        return ret;
    }

    /**
     * Strips every leading and every trailing double quote, so a run of two opening quotes and one
     * closing quote around a is reduced to a; whitespace is not trimmed, so a quote preceded by a
     * space stays.
     */
    private String cleanString(String arg) {
        while (arg.startsWith("\""))
            arg = arg.substring(1);
        while (arg.endsWith("\""))
            arg = arg.substring(0, arg.length() - 1);
        return arg;
    }

    /**
     * Splits value at each separator character that lies outside a double-quoted span, then strips
     * outer quotes from each piece. A backslash makes the next character inert, but both
     * characters stay in the piece. With ',' as separator, x,"y,z" gives x and y,z, and a,,b gives
     * a, an empty string and b; a trailing separator adds no empty last piece, and empty input
     * gives an empty list.
     */
    private ArrayList tokenizeStrings(String value, String separators) {
        ArrayList ret = new ArrayList();
        int len = value.length(), start = 0;
        boolean inString = false;
        char ch;
        int i = 0;

        while (i < len) {
            ch = value.charAt(i);
            if (ch == '\\') {
                i++;
                if (i < len) {
                    ch = value.charAt(i);
                    i++;
                }
            } else if (ch == '"') {
                inString = !inString;
                i++;
            } else if (!inString && separators.indexOf(ch) >= 0) {
                String arg = value.substring(start, i);
                start = i + 1;
                ret.add(cleanString(arg));
                i++;
            } else
                i++;
        }
        if (start < len) {
            String arg = value.substring(start, len);
            ret.add(cleanString(arg));
        }
        return ret;
    }

    /**
     * Expands each ${...} in value. A body ending in ')' is a handler call, func(arg,...): the
     * text before the first '(' names an object fetched with OMWrapper.getObjectByName, the text
     * inside the parentheses is split by tokenizeStrings, and the handler's return value replaces
     * the placeholder. ${expand("_description")} thus calls the object named expand with the
     * single argument _description. A ${ with no closing '}' is copied literally, and a backslash
     * copies the next character.
     */
    public String getAndExpandProperty(String value, IState iState) {
        ConfigState state = (ConfigState)iState;
        
        int len = value.length();
        StringBuffer ret = new StringBuffer();
        char ch;
        int i = 0;
        while (i < len) {
            ch = value.charAt(i);
            if (ch == '\\') {
                if (++i < len) {
                    ch = value.charAt(i);
                    ret.append(ch);
                    i++;
                }
            } else if (ch == '$' && i + 1 < len && value.charAt(i + 1) == '{') {
                int start = i + 2, end = findTokenEnd(value, start);

                // if balanced, process the string
                if (end > 0) {
                    // The body is trimmed, so spaces around it do not hide a trailing ')'.
                    String body = value.substring(start, end).trim();
                    if (body.endsWith(")")) {
                        // expansion handler
                        int l = body.length();
                        String func, argString;
                        String replace = null;

                        // A body that ends in ')' but contains no '(' produces no output, and
                        // scanning resumes after its '}'.
                        start = body.indexOf("(");
                        if (start >= 0) {
                            func = body.substring(0, start);
                            argString = body.substring(start + 1, l - 1);
                            ArrayList args = tokenizeStrings(argString, ",");

                            // lookup the local handler, and invoke the method
                            IExpansionHandler handler;

                            // Any exception, including a ClassCastException when the named object
                            // is not an IExpansionHandler, puts its toString text into the output
                            // instead.
                            try {
                                handler = (IExpansionHandler) OMWrapper.getObjectByName(func);
                                // With no object under that name, replace stays null and
                                // StringBuffer.append writes the four characters null.
                                if (handler != null) {
                                    // The handler sees this bean as the state's current object;
                                    // the previous object is put back after it returns.
                                    Object currency = iState.getCurrentObject();
                                    iState.setCurrentObject(this);
                                    replace = handler.handle(iState, args);
                                    iState.setCurrentObject(currency);
                                }
                            } catch (Exception e) {
                                replace = e.toString();
                            }

                            ret.append(replace);
                        }
                        // end is the index of the closing '}', so scanning resumes just after it.
                        i = end + 1;
                    } else {
                        // The whole original value, not just this placeholder, goes to
                        // handleSimpleExpansion, so any output built so far is discarded and
                        // handler-style placeholders elsewhere in the string are then read with
                        // the simple syntax.
                        ConfiguratorLogger.warn(this.getClass(),"Usage of obsolete configurator string substituion '"
                                + body + "' use ${expand(propname[,defaultvalue[,formatstring]]} instead");
                        return handleSimpleExpansion(value, iState);
                    }
                } else {
                    // Unbalanced placeholder: only the '$' is copied here, and the loop continues
                    // at the '{'.
                    ret.append(ch);
                    i++;
                }
            } else {
                ret.append(ch);
                i++;
            }
        }
        return ret.toString();
    }

    /**
     * Chooses a template and expands it with this bean as the state's current object. The default
     * template expands the _description property. The item's own "UI: DISPLAY NAME" replaces it
     * only when no nested configuration is set. Without one, the parent's class display name, or
     * item display name for option items, is used, then the same property read from the state; the
     * default remains if neither exists or no parent is found.
     */
    public String getExpandedDescription(IState model) throws BadTypeException, ConfiguratorException {
        ConfigState configState = (ConfigState)model;
        
        Object previous = configState.getCurrentObject();

        configState.setCurrentObject(this);
            
        String ret = null;
        String prop = getStringProperty("UI: DISPLAY NAME");
        String lookup = "UI: CLASS DISPLAY NAME";
        String str = "${expand(\"_description\")}";
            
        if (getType() == IPresItemBean.OPTION_ITEM)
            lookup = "UI: ITEM DISPLAY NAME";
            
        if (prop == null) {
            IItemBean parent = configState.getModel().getParentObject(this.getId());
            if (parent != null) {
                prop = parent.getStringProperty(lookup);
                if (prop == null) {
                    prop = model.getStringProperty(lookup);
                    if (prop != null)
                        str = prop;
                } else
                    str = prop;
            }
        }
        else if (getNestedConfiguration() == null)
            str = prop;
            
        ret = getAndExpandProperty(str, configState);
        configState.setCurrentObject(previous);
        return ret;
    }

    @Override
    public String getStringProperty(String name) throws BadTypeException {
        return m_propList.getString(name);
    }

    public Double getNumericProperty(String name) throws BadTypeException {
        return m_propList.getNumeric(name);
    }

    public Integer getIntegerProperty(String name) throws BadTypeException {
        return m_propList.getInteger(name);
    }

    public IListType getListProperty(String name) throws BadTypeException {
        return m_propList.getList(name);
    }

    public Long getDateProperty(String name) throws BadTypeException {
        return m_propList.getLong(name);
    }

    @Override
    public IPropertyList getProperties() {
        return m_propList;
    }

    /**
     * True only for an integer value above zero; a null value, zero, a negative value or a wrongly
     * typed entry all give false.
     */
    public boolean getIsPickRemoved() {
        boolean ret = false;

        try {
            Integer v = getIntegerProperty("_isPickRemoved");
            if (v != null && v.intValue() > 0)
                ret = true;
        } catch (BadTypeException ex) {
            ConfiguratorLogger.error(this.getClass(),"Unable to access _isPickRemoved property " + ex.toString());
        }
        return ret;
    }

    /**
     * Ends with _isPickRemoved stored as 1 for true and 0 for false.
     */
    public void setIsPickRemoved(boolean toRemove) {
        if (!getProperties().exist("_isPickRemoved"))
            set("_isPickRemoved", 0);
        if (!toRemove)
            set("_isPickRemoved", 0);
        else
            set("_isPickRemoved", 1);
    }

    @Override
    public String getNestedConfiguration() {
        String ret = null;

        try {
            ret = getStringProperty("_nestedConfiguration");
        } catch (BadTypeException ex) {
            ConfiguratorLogger.error(this.getClass(),"Unable to access nested configuration property " + ex.toString());
        }
        return ret;
    }

    @Override
    public void setNestedConfiguration(String nestedConfiguration) {
        set("_nestedConfiguration", nestedConfiguration);
        // Marking the entry transient makes reset remove it instead of resetting it; the cast
        // relies on the list returning ConfigProperty entries.
        ConfigProperty cp = (ConfigProperty) (getProperties().get("_nestedConfiguration"));
        cp.setTransient();
    }

    @Override
    public String getNestedProperties() {
        String ret = null;

        try {
            ret = getStringProperty("_nestedProperties");
        } catch (BadTypeException ex) {
            ConfiguratorLogger.error(this.getClass(),"Unable to access nested properties " + ex.toString());
        }
        return ret;
    }

    @Override
    public void setNestedProperties(String nestedProperties) {
        set("_nestedProperties", nestedProperties);
        // Transient for the same reason as the nested configuration, so reset removes it.
        ConfigProperty cp = (ConfigProperty) (getProperties().get("_nestedProperties"));
        cp.setTransient();
    }

    public Object getPromotion() throws ConfiguratorException {
        return m_promotionBean;
    }

    public void setPromotion(Object promoBean) {
        m_promotionBean = promoBean;
    }

    /**
     * An empty rule list is reported as null, which addRules and cloneRules both accept.
     */
    public ArrayList getRulesList() {
        if (m_rulesList.size() == 0)
            return null;
        else
            return m_rulesList;
    }

    public void addRule(IRule rule) {
        m_rulesList.add(rule);
    }

    /**
     * Null is ignored, and the given rules are appended after any already held.
     */
    public void addRules(ArrayList rules) {
        if (rules != null)
            m_rulesList.addAll(rules);
    }

    @Override
    public String toString() {
        return "node type " + getType();
    }

    public String toXML() {
        return "<node type='" + getType() + "' />";
    }

    /**
     * Returns 0 here; toString and toXML report whatever getType returns, and
     * getExpandedDescription compares it with IPresItemBean.OPTION_ITEM.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * An absent entry or a value of zero or less means false; a wrongly typed entry is logged and
     * also gives false.
     */
    public boolean getIsRulePick() {
        try {
            if (!m_propList.exist("_rulePick")) {

                return false;
            }

            int val = m_propList.getInt("_rulePick");
            if (val <= 0)
                return false;
            return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getIsRulePicked");
        }
        return false;
    }

    public void setIsRulePick(boolean isRulePick) {
        if (isRulePick)
            m_propList.set("_rulePick", 1);
        else
            m_propList.set("_rulePick", 0);
    }

    /**
     * Same rule as getIsRulePick, applied to _transientItem; this item flag is separate from the
     * per-property transient mark that reset checks.
     */
    public boolean getIsTransient() {
        try {
            if (!m_propList.exist("_transientItem")) {

                return false;
            }

            int val = m_propList.getInt("_transientItem");
            if (val <= 0)
                return false;
            return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getIsTransient");
        }
        return false;
    }

    public void setIsTransient(boolean isTransient) {
        if (isTransient)
            m_propList.set("_transientItem", 1);
        else
            m_propList.set("_transientItem", 0);
    }

    /**
     * Written as the name attribute; a wrongly typed entry gives null after logging.
     */
    @Override
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public String getName() {
        try {
            return m_propList.getString("_name");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for is rule picked");
        }
        return null;
    }

    /**
     * A null name removes the entry rather than storing null.
     */
    public void setName(String name) {
        if (name == null)
            m_propList.remove("_name");
        else
            m_propList.set("_name", name);
    }

    @Override
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A wrongly typed entry gives 0 after logging.
     */
    public int getItemKey() {
        try {
            return m_propList.getInt("_itemKey");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getItemKey");
        }
        return 0;
    }

    public void setItemKey(int key) {
        m_propList.set("_itemKey", key);
    }

    /**
     * The full name is the prefix the expansion methods put in front of relative property names.
     */
    @Override
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public String getFullName() {
        try {
            return m_propList.getString("_fullName");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getFullName");
        }
        return null;
    }

    public void setFullName(String name) {
        m_propList.set("_fullName", name);
    }
    
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public String getDescription() {
        try {
            return m_propList.getString("_description");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getDescription");
        }
        return null;
    }

    public void setDescription(String description) {
        m_propList.set("_description", description);
    }

    /**
     * Reads "UI: PRICING SKU", the same key setSku writes.
     */
    @Override
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public String getSKU() {
        try {
            return m_propList.getString("UI: PRICING SKU");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getSKU");
        }
        return null;
    }

    public void setSku(String sku) {
        m_propList.set("UI: PRICING SKU", sku);
    }

    public void setEntitlement(boolean entitlement) {
        if (entitlement)
            m_propList.set("_amEntitled", 1);
        else
            m_propList.set("_amEntitled", 0);
    }

    /**
     * Defaults to true: the item counts as entitled unless _amEntitled exists with a value of zero
     * or less, and a wrongly typed entry also gives true.
     */
    public boolean getEntitlement() throws ConfiguratorException {
        if (m_propList.exist("_amEntitled")) {
            try {
                int val = m_propList.getInt("_amEntitled");
                return val > 0;
            } catch (BadTypeException bte) {
                ConfiguratorLogger.error(this.getClass(),"bad type for getEntitlement");
                return true;
            }
        }
        return true;
    }

    public void setPrice(double price) {
        m_propList.set("UI: PRICE", price);
    }

    /**
     * Without "UI: TIER COUNT" the result is "UI: PRICE", or 0 when that is absent. With tiers, an
     * invalid layout gives 0, a quantity of 0 gives the unit price "UI: TIER0 PRICE", and
     * otherwise the first tier whose range holds the quantity gives its price times the quantity;
     * if none matches, the "UI: PRICE" value is returned. With count 3, tier 0 max 9 price 10,
     * tier 1 min 10 max 49 price 8 and tier 2 min 50 price 6, quantity 5 gives 50, 20 gives 160
     * and 60 gives 360.
     */
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public double getPrice() throws ConfiguratorException {
        // The tier count is a Double and is truncated by intValue, so 2.9 counts as two tiers.
        Double tier = m_propList.getNumeric("UI: TIER COUNT");
        Double priceVal = m_propList.getNumeric("UI: PRICE");

        // check to see if tiered pricing is set
        if (tier != null) {
            /*
             * Check to make sure tiers were setup correctly
             */
            if (!checkTieredPrices(tier.intValue())) {
                ConfiguratorLogger.error(this.getClass(),"Invalid tier pricing");
                return 0.0;
            }

            // Ranges are inclusive and compared after intValue truncation, so a bound stored as
            // 9.5 acts as 9.
            int quantityVal = m_propList.getInt("_quantity");
            /*
             * if quantity hasn't been set yet return tier0 price
             */
            if (quantityVal == 0) {
                priceVal = m_propList.getNumeric("UI: TIER0 PRICE");
            } else {
                for (int i = 0; i < tier.intValue(); i++) {
                    int tierDiff = tier.intValue() - i;

                    Double minVal = m_propList.getNumeric("UI: TIER" + i + " MIN");
                    Double maxVal = m_propList.getNumeric("UI: TIER" + i + " MAX");
                    Double tierPrice = m_propList.getNumeric("UI: TIER" + i + " PRICE");

                    // first tier without a min value: price is tier price * quantity
                    if (minVal == null && i == 0)
                        if (quantityVal >= 1 && quantityVal <= maxVal.intValue()) {
                            priceVal = new Double(tierPrice.doubleValue() * quantityVal);
                            break;
                        }

                    // last tier without a max value: price is tier price * quantity
                    if (maxVal == null && tierDiff == 1)
                        if (quantityVal >= minVal.intValue()) {
                            priceVal = new Double(tierPrice.doubleValue() * quantityVal);
                            break;
                        }
                    // tier with both bounds set
                    if (minVal != null && maxVal != null && quantityVal >= minVal.intValue() && quantityVal <= maxVal.intValue()) {
                        priceVal = new Double(tierPrice.doubleValue() * quantityVal);
                        break;
                    }
                } // for
            } // else
        } // if tier
        else if (priceVal == null)
            return 0;
        return priceVal.doubleValue();
    }

    public Integer getTabLevel() {
        try {
            return m_propList.getInteger("_tabLevel");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getTabLevel");
        }
        return null;
    } // end getTabLevel

    public void setTabLevel(int tabLevel) {
        m_propList.set("_tabLevel", tabLevel);
    } // setTabLevel

    /**
     * Selection is derived only from quantity, so a quantity of 0 means not selected.
     */
    @Override
    public boolean getIsSelected() {
        return (getQuantity() > 0);
    } // getIsSelected

    /**
     * An explicit _isViewable entry wins. Otherwise "UI: OPTION CLASS VIEW" set to HIDDEN or
     * INVISIBLE, in any letter case, hides the item and anything else shows it; the answer is then
     * written to _isViewable, so later calls return it without reading the view property again. A
     * wrongly typed _isViewable is logged and the view property is consulted instead.
     */
    @Override
    public boolean getIsViewable() {
        if (m_propList.exist("_isViewable")) {
            try {
                int view = m_propList.getInt("_isViewable");
                return view > 0;
            } catch (BadTypeException bte) {
                ConfiguratorLogger.error(this.getClass(),"bad type for getIsViewable");
            }
        }

        IProperty viewProperty = m_propList.get("UI: OPTION CLASS VIEW");

        if (viewProperty != null && viewProperty.getType() == IProperty.STRING) {
            String value = (String) viewProperty.getValue();
            if (value.equalsIgnoreCase("HIDDEN") || value.equalsIgnoreCase("INVISIBLE")) {
                setIsViewable(false);
                return false;
            }

        }
        setIsViewable(true);
        return true;

    } // getIsViewable

    public void setIsViewable(boolean isViewable) {
        if (isViewable)
            m_propList.set("_isViewable", 1);
        else
            m_propList.set("_isViewable", 0);
    } // setIsViewable

    public boolean getIsConstrained() {
        try {
            if (!m_propList.exist("_isConstrained")) {

                return false;
            }
            int val = m_propList.getInt("_isConstrained");
            if (val <= 0)
                return false;
            return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getIsConstrained");
        }
        return false;
    }

    public void setIsConstrained(boolean isConstrained) {
        if (isConstrained)
            m_propList.set("_isConstrained", 1);
        else
            m_propList.set("_isConstrained", 0);
    }

    public void setConstraintType(int type) {
        m_propList.set("_constraintType", type);
    }

    /**
     * Defaults to 2 when _constraintType is absent; this key has no index suffix and is distinct
     * from the per-table keys _constraintType0, _constraintType1 and so on.
     */
    public int getConstraintType() {
        int val = 2;

        try {
            if (m_propList.exist("_constraintType")) {
                val = m_propList.getInt("_constraintType");
            }

        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintType");
        }

        return val;

    }

    /**
     * TRUE or YES in any letter case count as true; anything else, including a null value, gives
     * false.
     */
    public boolean getIgnoreInQuote() {
        try {
            String v = m_propList.getString("UI: IGNORE IN QUOTE");
            if (v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES")))
                return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getIgnoreInQuote");
        }
        return false;
    }

    /**
     * Same TRUE or YES rule as getIgnoreInQuote, applied to "UI: SHOW IN SUMMARY".
     */
    public boolean getShowInSummary() {
        try {
            String v = m_propList.getString("UI: SHOW IN SUMMARY");
            if (v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES")))
                return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getShowInSummary");
        }
        return false;
    }

    /**
     * Returns the stored double; leadTime's 0.0 is returned only when the entry has the wrong
     * type.
     */
    public double getLeadTime() {

        double leadTime = 0.0;
        try {
            return m_propList.getDouble("UI: LEAD TIME");
        }
        catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getLeadTime");
        }
        return leadTime;
    }

    /**
     * Written as an attribute; a wrongly typed entry gives 0 after logging.
     */
    @JsonProperty
    @JacksonXmlProperty(isAttribute=true)
    public int getQuantity() {
        try {
            int v = m_propList.getInt("_quantity");
            return v;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getQuantity");
        }
        return 0;
    }

    public void setQuantity(int quantity) {
        m_propList.set("_quantity", quantity);
    }

    /**
     * Same TRUE or YES rule, checked only when "UI: DEFAULT SELECTION" exists.
     */
    public boolean getIsDefaultItem() {
        if (m_propList.exist("UI: DEFAULT SELECTION")) {
            try {
                String v = m_propList.getString("UI: DEFAULT SELECTION");
                if (v != null && (v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("YES")))
                    return true;
            } catch (BadTypeException bte) {
                ConfiguratorLogger.error(this.getClass(),"bad type for getIsDefaultItem");
            }
        }
        return false;
    }

    /**
     * Casts the raw stored value to Long; an absent entry is logged and gives 0. setLastModified
     * stores the value with the explicit type code 4.
     */
    public long getLastModified() {
        Long ret = null;
        IProperty prop = m_propList.get("_lastModifiedDate");

        if (prop != null)
            ret = (Long) prop.getValue();
        else
            ConfiguratorLogger.error(this.getClass(),"bad type for getLastModified");
        return (ret == null ? 0L : ret.longValue());
    }

    public void setLastModified(long lastModified) {
        m_propList.set("_lastModifiedDate", new Long(lastModified), 4);
    }

    /**
     * Defaults to 1.0 when _ratio is absent or cannot be read, with any exception logged.
     */
    public double getRatio() {
        double ratio = 1.0;

        try {
            Double ratioDouble = this.getNumericProperty("_ratio");
            if (ratioDouble != null) {
                ratio = ratioDouble.doubleValue();
            }
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getRatio");
        } catch (Exception e) {
            ConfiguratorLogger.error(this.getClass(),"Error in getting Ratio " + e.getMessage());
        }
        return ratio;
    }

    public void setRatio(double ratio) {
        m_propList.remove("_ratio");
        m_propList.set("_ratio", ratio);
    }

    /**
     * Defaults to 1.0 when _rawRatio is absent; an entry that exists but yields no number makes
     * doubleValue throw, which the generic catch turns into 1.0.
     */
    public double getRawRatio() {
        double ratio = 1.0;

        try {
            if (!m_propList.exist("_rawRatio"))
                return ratio;
            ratio = this.getNumericProperty("_rawRatio").doubleValue();
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getRawRatio");
        } catch (Exception e) {
            ConfiguratorLogger.error(this.getClass(),"Error in getting raw Ratio " + e.getMessage());
        }
        return ratio;
    }

    public void setRawRatio(double ratio) {
        m_propList.set("_rawRatio", ratio);
    }

    /**
     * Dates are stored as decimal strings of a long; a null value gives 0, and a string that is
     * not a number makes Long.parseLong throw a NumberFormatException that is not caught here.
     */
    @Override
    public long getStartDate() {
        try {
            String v = m_propList.getString("_startDate");
            if (v == null)
                return 0;
            return Long.parseLong(v);
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getStartDate");
        }
        return 0L;
    }

    /**
     * Stores the long as its decimal string, which getStartDate parses back.
     */
    public void setStartDate(long startDate) {
        m_propList.set("_startDate", Long.toString(startDate));
    }

    @Override
    public long getEndDate() {
        try {
            String v = m_propList.getString("_endDate");
            if (v == null)
                return 0;
            return Long.parseLong(v);
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getEndDate");
        }
        return 0L;
    }

    public void setEndDate(long endDate) {
        m_propList.set("_endDate", Long.toString(endDate));
    }

    public String getConstraintMessage() {
        try {
            String v = m_propList.getString("_constraintMessage");
            if (v == null)
                return null;
            return v;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintMessage");
        }
        return null;
    }

    public void setConstraintMessage(String constraintMessage) {
        m_propList.set("_constraintMessage", constraintMessage);
    }

    public ArrayList getConstraintTables() {
        return m_constraintTables;
    }

    public void setConstraintTables(ArrayList constraintTables) {
        m_constraintTables = constraintTables;
    }

    /**
     * A count stored with any type other than IProperty.INTEGER is treated as no tables.
     */
    public int getConstraintTableCount() {
        try {
            // If the tag does not exist, or the type is not an integer
            // there are no constraint tables
            if (!m_propList.exist("_constraintCount") || m_propList.get("_constraintCount").getType() != IProperty.INTEGER)
                return 0;
            else
                return m_propList.getInt("_constraintCount");
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableCount");
        }

        return 0;
    }

    /**
     * Per-table values live under keys with the table index appended, such as _constraintName0 or
     * _constraintSize0; an absent or non-string entry gives null.
     */
    public String getConstraintTableName(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintName" + i;

        try {
            if (!m_propList.exist(propName) || m_propList.get(propName).getType() != IProperty.STRING)
                return null;
            else
                return m_propList.getString(propName);
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableName");
        }

        return null;
    }
    
    /**
     * The if guards only the start-date read; the end date is read with getString every time.
     * isDateValid treats a null or blank date on either side as always valid, so a table with only
     * an end date, or with a non-string start date, counts as valid.
     */
    public boolean isConstraintTableValid(int i) {
        String startDatePropName = "_constraintStartDate" + i;
        String endDatePropName = "_constraintEndDate" + i;
        String startDate = null;
        String endDate = null;

        try {
            if (m_propList.exist(startDatePropName) && m_propList.exist(endDatePropName) && m_propList.get(startDatePropName).getType() == IProperty.STRING && m_propList.get(endDatePropName).getType() == IProperty.STRING)
                startDate = m_propList.getString(startDatePropName);
            endDate =  m_propList.getString(endDatePropName);
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableName");
        }

        return isDateValid(startDate, endDate);
    }
    
    /**
     * Parses the yyyy-MM-dd string as midnight in the JVM's default time zone and returns its
     * epoch milliseconds; an absent, non-string or unparseable entry gives 0.
     */
    public long getConstraintTableStart(int i) {
        String propertyName = "_constraintStartDate" + i;
        String dateStr = null;
        long ret = 0;//system start of time
        
        try {
            Date d = null;
            if (!m_propList.exist(propertyName) || m_propList.get(propertyName).getType() != IProperty.STRING)
                return 0L;
            else {
                dateStr = m_propList.getString(propertyName);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                d = df.parse(dateStr);
                ret = d.getTime();
            }
        } catch (Exception bte) {
            ConfiguratorLogger.error(this.getClass(),"exception getting contraint table start" , bte);        
        }
        return ret;
    }

    /**
     * Adds one day, 86,400,000 ms, to the parsed midnight, so the returned end is the first
     * instant after the named day and the whole end day is covered.
     */
    public long getConstraintTableEnd(int i) {
        String propertyName = "_constraintEndDate" + i;
        String dateStr = null;
        long ret = 0;//system start of time
        
        try {
            Date d = null;
            if (!m_propList.exist(propertyName) || m_propList.get(propertyName).getType() != IProperty.STRING)
                return 0L;
            else {
                dateStr = m_propList.getString(propertyName);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                d = df.parse(dateStr);
                ret = d.getTime() + 24*60*60*1000;
            }
        } catch (Exception bte) {
            ConfiguratorLogger.error(this.getClass(),"exception getting contraint table end" , bte);        
        }
        return ret;
    }
    
    /**
     * Valid when either date is null or blank; otherwise the current time must lie strictly
     * between the two parsed midnights. Unlike getConstraintTableEnd, no day is added here, so a
     * table stops being valid at the start of its end day. If the start fails to parse, the end is
     * never parsed and endTime stays 0, so the check fails; a bad end alone also leaves 0 and
     * fails.
     */
    private boolean isDateValid(String startDate, String endDate) {
        if (null != startDate && !startDate.trim().isEmpty() && null != endDate && !endDate.trim().isEmpty()) {
            long currentTime = System.currentTimeMillis();
            long startTime = 0;
            long endTime = 0;
            Date d = null;

            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                d = df.parse(startDate);
                startTime = d.getTime();
                d = df.parse(endDate);
                endTime = d.getTime();
            } catch (ParseException pe) {
            	ConfiguratorLogger.error(this.getClass(),"couldn't parse start date" + pe.getMessage());
                pe.printStackTrace();
            }
                        
            if(startTime < currentTime && currentTime < endTime)
                return true;
            else
                return false;
        } else
            return true;
    }
    
      
    /**
     * Reads the per-table message type from _constraintTypeN, giving 0 when the entry is absent or
     * not an integer.
     */
    public int getConstraintTableMessageType(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintType" + i;
        
        try {
            if (!m_propList.exist(propName) || m_propList.get(propName).getType() != IProperty.INTEGER)
                return 0;
            else
                return m_propList.getInt(propName);
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableMessageType");
        }      
        return 0;        
    }

    public String getConstraintTableMessage(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintMessage" + i;
        
        try {
            if (!m_propList.exist(propName) || m_propList.get(propName).getType() != IProperty.STRING)
                return null;
            else
                return m_propList.getString(propName);
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableMessage");
        }      
        return null;        
    }

    public int getConstraintTableSize(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintSize" + i;
        
        try {
            if (!m_propList.exist(propName) || m_propList.get(propName).getType() != IProperty.INTEGER)
                return 0;
            else
                return m_propList.getInt(propName);
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableSize");
        }      
        return 0;
    }

    /**
     * Copies the list values into a new ArrayList owned by the caller; null when the entry is
     * absent or not a list.
     */
    public ArrayList getConstraintTableDomain(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintDomain" + i;
        ArrayList ret = null;
        
        try {
            if (m_propList.exist(propName) && m_propList.get(propName).getType() == IProperty.LIST) {
                IListType t = m_propList.getList(propName);
                List l = t.getValues();
                ret = new ArrayList(l.size());
                for (int j = 0; j < l.size(); j++)
                    ret.add(l.get(j));
            }
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableDomain");
        }      
        return ret;        
    }

    /**
     * Each list entry is a string of '0' and '1' characters, turned into a BitSet with bit k set
     * wherever character k is '1', so 1010 gives bits 0 and 2. The table size only sets the
     * BitSet's initial capacity, so a longer string still sets all its bits. Entries are cast to
     * String, and the result is null when the entry is absent or not a list.
     */
    public ArrayList getConstraintTableInclusions(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintInclusions" + i;
        ArrayList ret = null;
        int size = getConstraintTableSize(i); 
        
        try {
            if (m_propList.exist(propName)&& m_propList.get(propName).getType() == IProperty.LIST) {
                IListType t = m_propList.getList(propName);
                List l = t.getValues();
                ret = new ArrayList(l.size());
                for (int j = 0; j < l.size(); j++) {
                    String bitvector = (String)l.get(j);
                    BitSet constraintRow = new BitSet(size);
                    
                    for (int k = 0; k < bitvector.length(); k++) {
                        if (bitvector.charAt(k)=='1')
                            constraintRow.set(k);
                    }
                    ret.add(constraintRow);
                }
            }
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableInclusions");
        }
        return ret;
    }

    /**
     * Decoded the same way as the inclusions, from _constraintExclusionsN.
     */
    public ArrayList getConstraintTableExclusions(int i) throws IndexOutOfBoundsException {
        String propName = "_constraintExclusions" + i;
        ArrayList ret = null;
        int size = getConstraintTableSize(i); 
        
        try {
            if (m_propList.exist(propName) && m_propList.get(propName).getType() == IProperty.LIST) {
                IListType t = m_propList.getList(propName);
                List l = t.getValues();
                ret = new ArrayList(l.size());
                for (int j = 0; j < l.size(); j++) {
                    String bitvector = (String)l.get(j);
                    BitSet constraintRow = new BitSet(size);
                    
                    for (int k = 0; k < bitvector.length(); k++) {
                        if (bitvector.charAt(k)=='1')
                            constraintRow.set(k);
                    }
                    ret.add(constraintRow);
                }
            }
        } catch(BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"bad type for getConstraintTableExclusions");
        }
        return ret;
    }

    public List getAuxPrices() {
        return m_auxPrices;
    }

    public void setAuxPrices(List auxPrices) {
        m_auxPrices = auxPrices;
    }
    
    public List getTieredPrices() {
        return m_tieredPrices;
    }
    
    public void setTieredPrices(List tieredPrices) {
        m_tieredPrices = tieredPrices;
    }
    
    /**
     * Copies the set's elements into a list in iteration order, logging and skipping any element
     * whose retrieval throws.
     */
    private ArrayList buildKeys(Set props) {
        ArrayList ret = new ArrayList();
        Iterator i = props.iterator();

        while (i.hasNext()) {
            Object v = null;
            try {
                v = i.next();
                ret.add(v);
            } catch (Exception e) {
                ConfiguratorLogger.error(this.getClass(),"exception building keys",e);
            }
        }
        return ret;
    }

    /**
     * Transient entries, such as the nested configuration values, are removed and each other entry
     * is reset through ConfigProperty.reset; the price lists and the promotion are dropped, while
     * rules, id and constraint tables stay.
     */
    public void reset() {
        getFullName();

        // The keys are copied into a list first, so removals inside the loop do not touch the
        // collection being walked.
        ArrayList keys = new ArrayList(m_propList.keySet());
        int size = keys.size();
        
        m_auxPrices = null;
        m_tieredPrices = null;
        
        for (int i = size - 1; i >= 0; i--) {
            String nextKey = (String) keys.get(i);
            ConfigProperty nextProp = (ConfigProperty) m_propList.get(nextKey);
            if (nextProp == null) // skip keys that no longer have a property
                continue;

            if (nextProp.isTransient())
                m_propList.remove(nextKey);
            else
                nextProp.reset();
        }

        m_promotionBean = null;
    }

    /**
     * Returns null here; this class's state is copied by cloneMembers into a bean the caller
     * supplies.
     */
    @Override
    public Object clone() {
        return null;
    }

    /**
     * Returns null for null input; a rule whose clone throws is printed, logged and left out, so
     * the result may be shorter than the input.
     */
    private ArrayList cloneRules(ArrayList rules) {
        ArrayList ret = null;

        if (rules != null) {
            int size = rules.size();
            ret = new ArrayList();

            for (int i = 0; i < size; i++) {
                IRule rule = null;

                try {

                    rule = (IRule) rules.get(i);
                    ret.add(rule.clone());
                }

                catch (Exception e) {

                    e.printStackTrace();
                    ConfiguratorLogger.info(this.getClass(),"Uh oh");
                }

            } // end for

        } // end if

        return ret;

    }

    /**
     * Gives the target a clone of the property list, a clone of each rule appended after any rules
     * it already holds, the same id and the same constraint-table list object. Aux prices, tiered
     * prices and the promotion are not copied.
     */
    public void cloneMembers(AbstractItemBean clone) {
        ArrayList rulesList = cloneRules(getRulesList());

        clone.setProperties((IPropertyList)getProperties().clone());
        clone.addRules(rulesList);
        clone.setId(getId());
        clone.setConstraintTables(getConstraintTables());
            
    }

    public boolean exists(String propName) {
        return getProperties().exist(propName);
    }

    /**
     * Always returns null here.
     */
    public ArrayList getTieredPrices(ArrayList quantities, int delta) {
        return null;
    } // getTieredPrices

    /**
     * Checks tiers 0 to tier-1: a tier with min, max and price all set must have none of them
     * negative. Otherwise tier 0 may have a max without a min and the last tier may have a min
     * without a max; any other missing value returns false. The three-tier example in getPrice
     * passes, and a tier count of 0 or less skips the loop and returns true.
     */
    public boolean checkTieredPrices(int tier) {
        try {
            // check to make sure tier values are correct

            for (int i = 0; i < tier; i++) {
                int tierDiff = tier - i;

                Double minVal = this.getNumericProperty("UI: TIER" + i + " MIN");
                Double maxVal = this.getNumericProperty("UI: TIER" + i + " MAX");
                Double priceVal = this.getNumericProperty("UI: TIER" + i + " PRICE");

                if (minVal != null && maxVal != null && priceVal != null) {
                    if (minVal.doubleValue() < 0.0 || maxVal.doubleValue() < 0.0 || priceVal.doubleValue() < 0.0) {
                        return false;
                    }
                    else
                    {
                      // The guard avoids building the debug strings when debug logging is off.
                      if (ConfiguratorLogger.isLoggingEnabled(this.getClass(),Level.DEBUG)){
                          ConfiguratorLogger.debug(this.getClass(),"minVal = " + minVal.intValue());
                          ConfiguratorLogger.debug(this.getClass(),"maxVal = " + maxVal.intValue());
                          ConfiguratorLogger.debug(this.getClass(),"priceVal = " + priceVal.intValue());
                      }
                    }
                }
                /* the first tier may omit its min */
                else if (minVal == null && maxVal != null && i == 0)
                {
                    continue;
                }
                /* the last tier may omit its max */
                else if (minVal != null && maxVal == null && tierDiff == 1) {
                    continue;
                }
                else {
                    return false;
                }

            }
            return true;
        } catch (BadTypeException bte) {
            ConfiguratorLogger.error(this.getClass(),"Bad Property Type");
        }
        return false;
    } // checkTieredPrices

    /**
     * Concatenates "UI: HELP TEXT0" through "UI: HELP TEXT5" in index order with no separator,
     * skipping null values, and returns an empty string when none is set.
     */
    public String getHelpMeDecideText() {
    
        int numProps = 6;
        String helpText = "";
        String propPrefix = "UI: HELP TEXT";
        
       
        for (int i = 0; i < numProps; i++) {

            String propName = propPrefix + i;
            String strValue = null;
            strValue = this.getStringProperty(propName);
            if (strValue != null) {
                helpText += strValue;
            }
        }
       
   
        return helpText;
    }

}
