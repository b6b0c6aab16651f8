package com.selnolia.api.caching;

/**
 * The subclass ISelnoliaCacheId used for restorable keys
 * 
 */
public interface ISelnoliaRestorableCacheId extends ISelnoliaCacheId {

    /**
     * Cause a restorable cache id to restore after some event occurs
     * 
     * @return the Object associated or perhaps an error was thrown
     * @exception Exception
     *                Java Exception for restoring failure
     */
    Object restore() throws Exception;

}
