package com.ibm.configurator.dataobjects;

/**
 * A property of the configuration state (name, path, type and value).
 */
public class StateProperty extends Property {
}
