package com.selnolia.api.apps.configurator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;

/**
 * An interface implemented by configuration option items.  This interface provides
 * a presentation-layer view of a configuration option item.  Thus, there is 
 * no reference to any of the rendering or business logic elements which
 * relate to that option item.
 *
 */
public interface IPresOptionItemBean extends IPresItemBean
{

    /**
     * UEV keys hold the settings for the user-entered-value control. The typed value keys
     * (INTEGER, NUMERIC, STRING, LIST, DATE) each store one kind of entered value.
     */
    public final static String UEV_ALLOWED_VALUES="UI: UEV ALLOWED VALUES";
    public final static String UEV_TYPE = "UI: UEV TYPE";
    public final static String UEV_INTEGER_VALUE = "UI: UEV INTEGER VALUE";
    public final static String UEV_NUMERIC_VALUE = "UI: UEV NUMERIC VALUE";
    public final static String UEV_NUMERIC_MAX_DECIMAL_POINTS = "UI: UEV NUMERIC MAX DECIMAL POINTS"; 
    public final static String UEV_STRING_VALUE = "UI: UEV STRING VALUE";
    public final static String UEV_LIST_VALUE = "UI: UEV LIST VALUE";
    public final static String UEV_DATE_VALUE = "UI: UEV DATE VALUE";
    
    /**
     * This is redeclared only to restate the contract for option items. The item-type codes still
     * come from IPresItemBean.
     */
    @Override
    public int getType();
    
    /**
     * The entered value is serialized as "value" in JSON and as an XML attribute named "Value".
     * Renaming this getter does not change either name, but changing the annotations breaks
     * existing serialized data.
     */
    @JsonProperty("value")
    @JacksonXmlProperty(isAttribute=true, localName="Value")
    public String getUEVSelection();
    public String getUEVPrefix();
    public String getUEVPostfix();
    public int getUEVType();
    public boolean hasAllowedUEVValues();
    public ArrayList getAllowedUEVValues();
    /**
     * The overloads narrow the allowed values by tag, and then by tag and type code.
     */
    public ArrayList getAllowedUEVValues(String tag);
    public ArrayList getAllowedUEVValues(String tag, int type);
}
