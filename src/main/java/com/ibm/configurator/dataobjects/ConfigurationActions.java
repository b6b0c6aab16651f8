/*
 * Operations a Configuration request can ask for through its action attribute.
 */
package com.ibm.configurator.dataobjects;

public enum ConfigurationActions {
    PROCESS,
    PUNCH_INTO_SUB_MODEL,
    INSTANTIATE_SUB_MODEL,
    RETURN_FROM_SUB_MODEL
}
