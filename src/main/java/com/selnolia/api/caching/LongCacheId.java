package com.selnolia.api.caching;

/**
 * The ISelnoliaCacheId subclass used to get a Long type key.
 * 
 */
public class LongCacheId implements ISelnoliaCacheId {
    /**
     * Null if built from a null Long; getLookupKey then returns null.
     */
    private Long m_id = null;

    /**
     * Constructor.
     * 
     * @param id
     *            the Long used for the id
     */
    public LongCacheId(Long id) {
        m_id = id;
    }

    /**
     * Constructor.
     * 
     * @param id
     *            the long used for the id
     */
    public LongCacheId(long id) {
        // Boxes the primitive so that the lookup key is always an Object.
        m_id = new Long(id);
    }

    /**
     * Gets the lookup key
     * 
     * @return the Long id.
     */
    public Object getLookupKey() {
        return m_id;
    }

}// class
