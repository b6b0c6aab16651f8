package com.selnolia.api.caching;

import java.io.Serializable;

/**
 * The parameter class used for indexing cachable objects
 * 
 */
public interface ISelnoliaCacheId extends Serializable {

    /**
     * Gets the lookup key
     * 
     * @return the lookup key
     */
    Object getLookupKey();
}
