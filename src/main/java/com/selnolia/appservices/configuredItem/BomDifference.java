/*
 * Holds one difference between two BOMs: its kind code, the attribute it concerns, and the value
 * before and after. Callers fill it field by field through setters, and nothing checks the code,
 * so values outside 0 to 2 are stored as given.
 */
package com.selnolia.appservices.configuredItem;

import com.selnolia.api.appservices.configuredItem.IBomDifference;

/**
 * One difference found by the BOM comparator: type 0 added, 1 removed, 2 changed.
 */
public class BomDifference implements IBomDifference {

    /**
     * Starts at 0 until set.
     */
    private int m_differenceType;
    private String m_attributeName;
    /**
     * Both values start null, and nothing here requires either one for a given difference type.
     */
    private String m_originalValue;
    private String m_newValue;

    public int getDifferenceType() {
        return m_differenceType;
    }

    public void setDifferenceType(int differenceType) {
        m_differenceType = differenceType;
    }

    public String getAttributeName() {
        return m_attributeName;
    }

    public void setAttributeName(String attributeName) {
        m_attributeName = attributeName;
    }

    public String getOriginalValue() {
        return m_originalValue;
    }

    public void setOriginalValue(String originalValue) {
        m_originalValue = originalValue;
    }

    public String getNewValue() {
        return m_newValue;
    }

    public void setNewValue(String newValue) {
        m_newValue = newValue;
    }

}
