/*
 * Holds the XML element and attribute names used in configurator responses, each stored in two
 * spellings. Callers choose a spelling by passing an Option to getValue, so one constant serves
 * both naming styles. For example, GUIDINGTEXT gives "guidingText" for CAMELCASE and "GuidingText"
 * for TITLECASE.
 */
package com.selnolia.apps.configurator.model;

public enum ResponseXMLConstants
{
    MODEL("model", "Model")
    ,PICK("pick", "Pick")
    ,PICKS("picks", "Picks")
    ,OPTIONCLASS("optionclass", "Optionclass")
    ,OPTIONITEM("optionitem", "Optionitem")
    ,SUBASSEMBLY("subassembly", "Subassembly")
    ,TAB("tab", "Tab")
    ,MEMBER("member", "Member")
    ,CLASS("class", "Class")
    ,NAME("name", "Name")
    ,GUIDINGTEXT("guidingText", "GuidingText")
    ,ERRORS("errors", "Errors")
    ,WARNINGS("warnings", "Warnings")
    ,SUGGESTIONS("suggestions", "Suggestions")
    ,PATH("path", "Path")
    ,ID("id", "Id")
    ,VALUE("value", "Value")
    
    ,PROPERTY("property", "Property")
    ,INPUTPROPERTY("inputProperty", "InputProperty")
    ,TYPE("type", "Type")
    
    ,PROPERTYPOOL("propertyPool", "PropertyPool")
    ,STATEPROPERTY("stateProperty", "StateProperty")
    
    ,TRACELOG("traceLog", "TraceLog")
    ,LOG("log", "Log")
    ,TIME("time", "Time")
    ,MESSAGE("message", "Message")
    
    ,MESSAGES("messages", "Messages")
    ,ERROR("error", "Error")
    ,WARNING("warning", "Warning")
    ,SUGGESTION("suggestion", "Suggestion")
    
    ,SUMMARY("summary", "Summary")
    ,SECTION("section", "Section")
    ,ITEM("item", "Item")
    ,FULLNAME("fullname", "Fullname")
    ,SKU("sku", "Sku")
    ,DESCRIPTION("description", "Description")
    ,PRICE("price", "Price")
    ,QUANTITY("quantity", "Quantity")
    
    ,LANGUAGE("language", "Language")
    ,COUNTRY("country", "Country")
    ,MODELDEPTH("modelDepth", "ModelDepth")
    ,INPUTPROPERTIES("inputProperties", "InputProperties")
    ,EXTERNAL("external", "External")
    ,PARENTCONFIGURATIONS("parentConfigurations", "ParentConfigurations")
    ,PARENTCONFIGURATION("parentConfiguration", "ParentConfiguration")
    
    ,SUBMODELRETURN("subModelReturn", "SubModelReturn")
    ,SUBMODELVALIDATE("subModelValidate", "SubModelValidate")
    ,PUNCHINITEM("punchInItem", "PunchInItem")
    ,NESTEDCONFIGURATION("nestedConfiguration", "NestedConfiguration")
    ,NESTEDPROPERTIES("nestedProperties", "NestedProperties")
    ,ITEMID("itemId", "ItemId")
    ,DEPTH("depth", "Depth")
    ,EXTRACTPICKS("extractPicks", "ExtractPicks")
    
    ,OLDVALUE("oldValue", "OldValue")
    ,NEWVALUE("newValue", "NewValue")
    ,OLDQUANTITY("oldQuantity", "OldQuantity")
    ,NEWQUANTITY("newQuantity", "NewQuantity")
    ,OLDTYPE("oldType", "OldType")
    ,NEWTYPE("newType", "NewType")
    ;
    
    
    
    /**
     * Selects which of the two stored spellings getValue returns.
     */
    public enum Option
    {
        CAMELCASE,
        TITLECASE
    };
    
    /**
     * Takes the camel-case spelling first and the title-case spelling second, which is the reverse
     * of the field order below. Swapping the arguments in a constant would make getValue return
     * the other spelling with no error.
     */
    private ResponseXMLConstants(String aCamelCase, String aTitleCase)
    {
        titleCase = aTitleCase;
        camelCase = aCamelCase;
    }
    
    private String titleCase;
    private String camelCase;
    
    /**
     * Returns the camel-case spelling only for CAMELCASE. TITLECASE and any option added later
     * reach the default branch and get the title-case spelling. Passing a null option makes the
     * switch throw NullPointerException.
     */
    public String getValue(Option aOption)
    {
        switch(aOption)
        {
            case CAMELCASE: return camelCase;
            default: return titleCase;
        }
    }
}
