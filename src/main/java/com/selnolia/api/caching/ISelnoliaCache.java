package com.selnolia.api.caching;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The interface to Cache
 * 
 */
public interface ISelnoliaCache extends Serializable {

    /**
     * Get a cached object indexed by a ISelnoliaCacheId
     * 
     * @param id
     *            the ISelnoliaCacheId
     * @return the cached object or null
     */
    Object getObject(ISelnoliaCacheId id);

    /**
     * Set a cached object indexed by a ISelnoliaCacheId
     * 
     * @param id
     *            the ISelnoliaCacheId
     * @param obj
     *            the object to store
     */
    void setObject(ISelnoliaCacheId id, Object obj);

    /**
     * Remove a cached object indexed by a ISelnoliaCacheId
     * 
     * @param id
     *            the ISelnoliaCacheId
     * @return the Object associated or null
     */
    Object removeObject(ISelnoliaCacheId id);

    /**
     * Get a cached object indexed by name
     * @param name
     *            the name of the key
     * @return the Object associated or null
     */
    Object getAttribute(String name);

    /**
     * Set a cached object indexed by name
     * @param name
     *            the name of the key
     * @param value
     *            the value of the key
     */
    void setAttribute(String name, Object value) ;

    /**
     * Remove a key
     * 
     * @param name
     *            the name of the key
     * @return the Object associated or null
     */
    Object removeAttribute(String name);

    /**
     * Get the keys of all cached Objects.
     * 
     * @return the ArrayList of keys.
     */
    ArrayList keys();
}
