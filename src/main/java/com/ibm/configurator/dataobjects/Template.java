package com.ibm.configurator.dataobjects;

/**
 * A model template held by the model cache: its identifier and status properties, like Entry.
 */
public class Template extends Entry {
}
