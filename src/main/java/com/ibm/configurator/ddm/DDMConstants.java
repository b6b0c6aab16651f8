/*
 * Holds seven fixed string keys, two short prefixes and five full property names, each starting
 * with "DDM" and shared as compile-time constants.
 */
package com.ibm.configurator.ddm;

public final class DDMConstants {
    public static final String VALUE_RESOLVER_PROPERTY_PREFIX = "DDM VR";
    public static final String DATA_SOURCE_PROPERTY_PREFIX = "DDM DS";
    
    public static final String DATA_SOURCE_NAME_PROPERTY = "DDM: DATA SOURCE NAME";
    public static final String VALUE_RESOLVER_NAME_PROPERTY = "DDM: VALUE RESOLVER NAME";
    public static final String SELECTION_CRITERIA_PROPERTY = "DDM: SELECTION CRITERIA";
    public static final String ATTRIBUTE_SELECTION_PROPERTY = "DDM: ATTRIBUTE SELECTIONS";
    public static final String SELECTED_UOM_PROPERTY = "DDM: SELECTED UOM";
    
}
