/*
 * Declares the presentation-layer contract for a configuration item, with no implementation of its
 * own. Most of the body is constant strings. These are underscore-led keys such as "_name",
 * settings that begin with "UI: ", control names paired with JSP paths, view names, and
 * pricing-style names paired with int codes. The typed getters take a property name and return the
 * value as String, Double, Integer, IListType or Long. Any implementing class also carries the
 * Serializable and Cloneable markers.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An interface implemented by configuration items.  This interface provides
 * a presentation-layer view of a configuration item.  Thus, there is 
 * no reference to any of the rendering or business logic elements which
 * relate to that configuration item.
 *
 */
public interface IPresItemBean extends Cloneable, Serializable
{
    /* item types */
    public final static int MODEL=0;
    /**
     * OPTION_CLASS through SUBASSEMBLY continue from MODEL's 0 in steps of one, giving four
     * distinct int codes, 0 to 3, of the same int type that getType returns.
     */
    public final static int OPTION_CLASS=1;
    public final static int OPTION_ITEM=2;
    public final static int SUBASSEMBLY=3;

    /**
     * Every key from here through CONTROL_RENDERED_PROPERTY begins with an underscore, which keeps
     * them apart from the settings further down that begin with "UI: ".
     */
    public final static String NAME_PROPERTY="_name";
    public final static String ITEMKEY_PROPERTY="_itemKey";
    public final static String FULLNAME_PROPERTY="_fullName";
    public final static String SUBASSEMBLY_NAME_PROPERTY="_subassemblyName";
    public final static String DESCRIPTION_PROPERTY="_description";
    public final static String TAB_LEVEL_PROPERTY="_tabLevel";
    public final static String IS_SELECTED_PROPERTY="_isSelected";
    public final static String IS_VIEWABLE_PROPERTY="_isViewable";
    public final static String QUANTITY_PROPERTY="_quantity";
    public final static String IS_CONSTRAINED_PROPERTY="_isConstrained";
    public final static String USER_ENTERED_VALUE="_userenteredvalue";
    public final static String LAST_MODIFIED_PROPERTY="_lastModifiedDate";
    public final static String CACHE_NAME_PROPERTY="_resolvedName";
    public final static String CACHE_LOCALE_PROPERTY="_resolvedLocal";
    public final static String RATIO_PROPERTY="_ratio";
    public final static String RAWRATIO_PROPERTY="_rawRatio";
    public final static String STARTDATE_PROPERTY="_startDate";
    public final static String ENDDATE_PROPERTY="_endDate";
    /**
     * CONSTRAINTTABLE_MESSAGE_PROPERTY_PREFIX holds this same text, "_constraintMessage", so a key
     * built from that prefix starts with this whole key.
     */
    public final static String CONSTRAINTMESSAGE_PROPERTY="_constraintMessage";
    /**
     * CONSTRAINTTABLE_TYPE_PROPERTY_PREFIX holds this same text, "_constraintType", so any key
     * built from that prefix begins with this one.
     */
    public final static String CONSTRAINTTYPE_PROPERTY="_constraintType";  
    public final static String ENTITLEMENT_PROPERTY="_amEntitled";
    /**
     * Fields of an interface are implicitly public, static and final, so writing "static final"
     * here instead of "final static" changes nothing.
     */
    public static final String OVERRIDDENPICK_PROPERTY="_pickOverride";
    /**
     * Indicates if this option item was picked by the rules engine.
     */
    public static final String RULEPICK_PROPERTY="_rulePick";
    public static final String REMOVEDPICK_PROPERTY="_isPickRemoved";
    
    /**
     * The constants that follow with a _PREFIX suffix are the starts of names rather than whole
     * keys, unlike this count key.
     */
    public final static String CONSTRAINTTABLE_COUNT_PROPERTY="_constraintCount";
    public final static String CONSTRAINTTABLE_TYPE_PROPERTY_PREFIX="_constraintType";
    public final static String CONSTRAINTTABLE_NAME_PROPERTY_PREFIX="_constraintName";
    public final static String CONSTRAINTTABLE_START_DATE_PROPERTY_PREFIX="_constraintStartDate";
    public final static String CONSTRAINTTABLE_END_DATE_PROPERTY_PREFIX="_constraintEndDate";
    public final static String CONSTRAINTTABLE_MESSAGE_PROPERTY_PREFIX="_constraintMessage";
    public final static String CONSTRAINTTABLE_SIZE_PROPERTY_PREFIX="_constraintSize";
    
    /**
     * The constant name says MAP but its text is "_constraintInclusions"; go by the text when
     * matching keys.
     */
    public final static String CONSTRAINTTABLE_DOMAIN_PROPERTY_PREFIX="_constraintDomain";
    public final static String CONSTRAINTTABLE_MAP_PROPERTY_PREFIX="_constraintInclusions";
    /**
     * Here PROPERTY comes before EXCLUSIONS in the constant name, unlike its neighbours, while the
     * text follows the same "_constraint" pattern.
     */
    public final static String CONSTRAINTTABLE_PROPERTY_EXCLUSIONS_PREFIX="_constraintExclusions";

    /** Property for determining a configuration item is transient (no SKU).
     */
    public static final String TRANSIENT_PROPERTY="_transientItem";  
    /** Property for getting a nested configuration.
     */
    public static final String NESTED_CONFIGURATION_PROPERTY="_nestedConfiguration";
    /** Property for retrieving a list of 'expanded' properties for a configuration.
     */
    public static final String NESTED_PROPERTIES_PROPERTY="_nestedProperties";
    /** A property which indicates that a model contains errors.
     */
    public static final String MODEL_HAS_ERRORS_PROPERTY="_errorsInModel";
    
    public final static String CONTROL_RENDERED_PROPERTY="_rendered";
    
    /**
     * Each UI key below, from CONSTANT_GUIDING_TEXT_PROPERTY to UEV_POSTFIX, begins with exactly
     * this text, including the trailing space.
     */
    public final static String UI_PROPERTY_PREFIX="UI: ";
    public final static String CONSTANT_GUIDING_TEXT_PROPERTY = "UI: CONSTANT GUIDING TEXT";
    public final static String POSTPICK_GUIDING_TEXT_PROPERTY = "UI: POST PICK GUIDING TEXT";    
    public final static String PREPICK_GUIDING_TEXT_PROPERTY = "UI: PRE PICK GUIDING TEXT";
    public final static String HELP_URL_PROPERTY = "UI: HELP URL";
    public final static String ICON_GRAPHIC_PROPERTY = "UI: ICON GRAPHIC";
    public final static String CONTROL_PROPERTY = "UI: CONTROL";
    public final static String CONTROL_RECOMMENDATION_PROPERTY = "UI: CONTROL RECOMMENDATION";
    public final static String VIEW_PROPERTY = "UI: OPTION CLASS VIEW";
    /**
     * The "POPUP-QTY" inside this key is the same text as POPUP_QTY_VIEW.
     */
    public final static String ALLOWED_VALUES_PROPERTY = "UI: POPUP-QTY ALLOWED VALUES";
    public final static String PRICING_STYLE_PROPERTY = "UI: PRICING STYLE";
    public final static String SHOW_LEADTIME_PROPERTY="UI: SHOW LEAD TIME";
    public final static String REQUIRED_PROPERTY = "UI: REQUIRED";
    public final static String IGNORE_IN_QUOTE_PROPERTY = "UI: IGNORE IN QUOTE";
    public final static String SHOW_IN_SUMMARY = "UI: SHOW IN SUMMARY";
    public final static String PRICING_SKU_PROPERTY = "UI: PRICING SKU";
    public final static String PRICE_PROPERTY = "UI: PRICE";
    public final static String LEAD_TIME_PROPERTY = "UI: LEAD TIME";
    public final static String DEFAULT_ITEM_PROPERTY = "UI: DEFAULT SELECTION";
    /**
     * The stored key reads "UI: PREVENT SELECTION", not the constant's name, so code that uses the
     * literal must match this text.
     */
    public final static String CONSTRAINEDSELECTION_PROPERTY = "UI: PREVENT SELECTION";
    
    /** This property indicates that a "None" selection will not appear.
     */
    public final static String SUPPRESS_NONESELECTION_PROPERTY="UI: SUPPRESS NONE SELECTION";
    /** This property indicates that the model is to be rendered read-only.
     */
    public static final String MODEL_READONLY_PROPERTY="UI: MODEL READONLY";
    public final static String TIER_COUNT_PROPERTY="UI: TIER COUNT";
    /**
     * The suffixes below each start with a space, so appending one directly gives, for example,
     * "UI: TIER" + " MIN" = "UI: TIER MIN".
     */
    public final static String TIER_PROPERTY_PREFIX="UI: TIER";
    public final static String TIER_MIN_SUFFIX=" MIN";
    public final static String TIER_MAX_SUFFIX=" MAX";
    public final static String TIER_PRICE_SUFFIX=" PRICE";
    /** The model-level property which holds the punchin SKU for the model.
     */
    public static final String MODEL_PUNCHIN_SKU="CONFIG: PUNCHIN SKU";
    
    public final static String UEV_CONTROL="USERENTEREDVALUES";
    public final static String UEV_CONTROL_JSP="controls/userenteredvalues.jsp";
    public final static String UEV_PREFIX="UI: UEV PREFIX";
    public final static String UEV_POSTFIX="UI: UEV POSTFIX";

    /**
     * Every *_CONTROL_JSP path, UEV_CONTROL_JSP included, is this prefix plus the lower-cased
     * control name plus ".jsp", as in "COMBOBOX" and "controls/combobox.jsp". The paths are
     * written out in full, so changing this prefix leaves them as they are.
     */
    public final static String CONTROL_JSP_PREFIX="controls/";
    public final static String COMBOBOX_CONTROL="COMBOBOX";
    public final static String COMBOBOX_CONTROL_JSP="controls/combobox.jsp";
    public final static String LISTBOX_CONTROL="LISTBOX";
    public final static String LISTBOX_CONTROL_JSP="controls/listbox.jsp";
    public final static String MULTISELLISTBOX_CONTROL="MULTISELLISTBOX";
    public final static String MULTISELLISTBOX_CONTROL_JSP="controls/multisellistbox.jsp";
    public final static String RADIO_CONTROL="RADIO";
    public final static String RADIO_CONTROL_JSP="controls/radio.jsp";
    public final static String CHECKBOX_CONTROL="CHECKBOX";
    public final static String CHECKBOX_CONTROL_JSP="controls/checkbox.jsp";
    public final static String ALLPICKED_CONTROL="ALLPICKED";
    public final static String ALLPICKED_CONTROL_JSP="controls/allpicked.jsp";
    
    /**
     * Four view names, each an upper-case string compared as written.
     */
    public final static String POPUP_VIEW="POPUP";
    public final static String POPUP_QTY_VIEW="POPUP-QTY";
    public final static String HIDDEN_VIEW="HIDDEN";
    public final static String INVISIBLE_VIEW="INVISIBLE";
    
    /**
     * Each pricing string is paired with an int: "NONE" is 0, "ABSOLUTE" is 1 and "DELTA" is 2.
     * The value -1 has no string counterpart and stands outside that set.
     */
    public final static int UNDEFINED_PRICING_VALUE=-1;
    public final static String NO_PRICING="NONE";
    public final static int NO_PRICING_VALUE=0;
    public final static String ABSOLUTE_PRICING="ABSOLUTE";
    public final static int ABSOLUTE_PRICING_VALUE=1;
    public final static String DELTA_PRICING="DELTA";
    public final static int DELTA_PRICING_VALUE=2;

    /**
     * Written in lower case after the underscore, unlike the camel-case keys above, so exact
     * string matches must use "_updatechildren".
     */
    public final static String UPDATE_CHILDREN_PROPERTY="_updatechildren";
    
    /**
     * The two overloads take their arguments in opposite order: name then IState here, IModelBean
     * then name in the next.
     */
    public String getAndExpandProperty(String name, IState state);
    public String getAndExpandProperty(IModelBean model, String name);
    public String getExpandedDescription(IState state) throws ConfiguratorException;
    /**
     * These getters return wrapper types rather than primitives, so their signatures allow a null
     * result. Each one declares BadTypeException.
     */
    public String getStringProperty(String name) throws BadTypeException;
    public Double getNumericProperty(String name) throws BadTypeException;
    public Integer getIntegerProperty(String name) throws BadTypeException;
    public IListType getListProperty(String name) throws BadTypeException;
    /**
     * Dates come back here as a Long object, while getStartDate, getEndDate and getLastModified
     * return a primitive long.
     */
    public Long getDateProperty(String name) throws BadTypeException;    
    public IPropertyList getProperties();

    public int getType();
    public int getId();
    
    public int getItemKey();
    
    public boolean getIsRulePick();
    public boolean getIsPickRemoved();
    
    public String getName();
    public String getFullName();
    public String getDescription();
    public String getSKU();
    /**
     * Declared as Object, so callers must cast the result to use it.
     */
    public Object getPromotion() throws ConfiguratorException;
    public boolean getEntitlement() throws ConfiguratorException;
    public double getPrice() throws ConfiguratorException;
    
    public int getQuantity();

    /**
     * The only getter in this group that returns a wrapper, Integer, rather than a primitive.
     */
    public Integer getTabLevel();
    public boolean getIsSelected();
    public boolean getIsViewable();
    public boolean getIsTransient();
    public boolean getIsConstrained();
    public int getConstraintType();
    
    /**
     * Raw ArrayList, so element types are unchecked at compile time.
     */
    public ArrayList getConstraintTables();
    public long getConstraintTableStart(int tableId);
    public long getConstraintTableEnd(int tableId);
    public boolean isConstraintTableValid(int tableId);
    
    public boolean getIgnoreInQuote();
    public boolean getShowInSummary();
    public double getLeadTime();
    public boolean getIsDefaultItem();
    
    public long getLastModified();

    public double getRatio();
    public double getRawRatio();
    
    public long getStartDate();
    public long getEndDate();
    
    public String getNestedConfiguration();
    public String getNestedProperties();
    
    public String getConstraintMessage();
    public int getConstraintTableCount();
    /**
     * IndexOutOfBoundsException is unchecked in Java, so these throws clauses document the failure
     * on a bad tableId without forcing callers to catch it.
     */
    public String getConstraintTableName(int tableId) throws IndexOutOfBoundsException;
    public int getConstraintTableMessageType(int tableId) throws IndexOutOfBoundsException;
    public String getConstraintTableMessage(int tableId) throws IndexOutOfBoundsException;
    public int getConstraintTableSize(int tableId) throws IndexOutOfBoundsException;
    public ArrayList getConstraintTableDomain(int tableId) throws IndexOutOfBoundsException;
    public ArrayList getConstraintTableInclusions(int tableId) throws IndexOutOfBoundsException;
    public ArrayList getConstraintTableExclusions(int tableId) throws IndexOutOfBoundsException;
    
    public ArrayList getRulesList();
    /**
     * addRule is the only method in this interface that returns void.
     */
    public void addRule(IRule rule);
    
    public List getAuxPrices();
    /**
     * The no-argument form returns a List, while the overload two lines down takes property names
     * and an int type and returns an ArrayList.
     */
    public List getTieredPrices();
    public boolean exists(String sku);
    public ArrayList getTieredPrices(ArrayList arrayOfPropertyNames,int type);
    public boolean checkTieredPrices(int type);
    public String getHelpMeDecideText();
    
    /**
     * @return whether to update children
     */
    public boolean getIsUpdateChildren();
}
