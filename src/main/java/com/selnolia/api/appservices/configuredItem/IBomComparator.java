package com.selnolia.api.appservices.configuredItem;

import java.util.List;

/**
 * Compares a source and a target bill of material.
 */
public interface IBomComparator {
    /** The IBomDifference entries between source and target. */
    public List compare() throws ConfiguredItemException;
}
