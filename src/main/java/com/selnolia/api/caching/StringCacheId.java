package com.selnolia.api.caching;

/**
 * The ISelnoliaCacheId subclass used to get a String type key.
 * 
 */
public class StringCacheId implements ISelnoliaCacheId {
    /**
     * Stored as given, with no null check, so null is a possible lookup key.
     */
    private String m_id = null;

    /**
     * Constructor.
     * 
     * @param id
     *            the String used for the id
     */
    public StringCacheId(String id) {
        m_id = id;
    }

    /**
     * Gets the lookup key
     * 
     * @return the String id.
     */
    public Object getLookupKey() {
        return m_id;
    }
}// class
