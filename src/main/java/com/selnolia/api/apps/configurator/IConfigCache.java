package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.rulesEngine.IPropertyList;

/**
 * The cache of loaded models, keyed by the resolved model file name (IModelBean.getCacheKey()).
 */
public interface IConfigCache
{
    /** A model of this key for the caller's own use, or null when none is available. */
    public IModelBean get(String key);

    /** Adds a model (a freshly parsed one, or a released and reset one) under its cache key. */
    public void put(IModelBean model);

    /** Drops the cached models; with true only the idle ones are dropped, with false all. */
    public void clear(boolean idleOnly);

    /**
     * Drops the models of one key; fails with CacheConsistencyException when the cache cannot be
     * left consistent.
     */
    public void clear(String key) throws CacheConsistencyException;

    public IPropertyList getStatus();
}
