package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.CacheConsistencyException;
import com.selnolia.api.apps.configurator.IConfigCache;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The model cache (IConfigCache): a pool of idle model instances per model file. get() hands an
 * instance out (it leaves the pool, so no two callers share one); a released, reset model or a
 * freshly parsed one is put back. When the pool of a model is empty, get() answers null and the
 * ModelManager parses the file again. Each model file also has a template entry recording what
 * was last loaded for it.
 *
 * Sizes (configurator properties): "modelCache.maxsize", idle instances kept per model (default
 * 10); "modelCache.exemplarMaxsize", models kept (default 100, the least recently loaded goes).
 */
public class ModelCache implements IConfigCache
{
    /**
     * Insertion order matters: put() removes and re-adds the template of a new version, so the
     * first template key is always the least recently loaded.
     */
    protected Map<String, LinkedList<IModelBean>> m_pool = new LinkedHashMap<String, LinkedList<IModelBean>>();
    protected Map<String, Template> m_templates = new LinkedHashMap<String, Template>();
    protected int m_maxSize;
    protected int m_exemplarMaxSize;

    protected static class Template
    {
        String modelName;
        long lastModified;
        long fileSize;
        /**
         * Counts get() hits only; it is never decremented and restarts at 0 with each new version.
         */
        int handedOut;
    }

    public ModelCache()
    {
        m_maxSize = size("modelCache.maxsize", 10);
        m_exemplarMaxSize = size("modelCache.exemplarMaxsize", 100);
    }

    protected int size(String name, int def)
    {
        try
        {
            // A missing or non-numeric value gives the default. A maxsize of 0 or less keeps no
            // idle instances, and an exemplarMaxsize of 0 or less evicts even the template just
            // added.
            return Integer.parseInt(ConfigUtils.getProperty(name, String.valueOf(def)).trim());
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public synchronized IModelBean get(String key)
    {
        LinkedList<IModelBean> idle = m_pool.get(key);
        if (idle == null || idle.isEmpty())
            return null;
        Template t = m_templates.get(key);
        if (t != null)
            t.handedOut++;
        // The instance leaves the pool; the caller owns it until put() returns it.
        return idle.removeFirst();
    }

    public synchronized void put(IModelBean model)
    {
        if (model == null)
            return;
        String key = model.getCacheKey();
        Template t = m_templates.get(key);
        // For example, with a template at 2000, a returned instance stamped 1000 is dropped.
        if (t != null && t.lastModified > model.getLastModified())
            return; // an instance of an older version of the file is not kept
        if (t == null || t.lastModified != model.getLastModified())
        {
            // a new model or a new version of it: older instances are dropped
            m_pool.remove(key);
            m_templates.remove(key);
            t = new Template();
            t.modelName = model.getModelName();
            t.lastModified = model.getLastModified();
            t.fileSize = model.getFileSize();
            m_templates.put(key, t);
            while (m_templates.size() > m_exemplarMaxSize)
            {
                // The first key is the oldest load; its idle instances go along with it.
                String oldest = m_templates.keySet().iterator().next();
                m_templates.remove(oldest);
                m_pool.remove(oldest);
            }
        }
        LinkedList<IModelBean> idle = m_pool.get(key);
        if (idle == null)
        {
            idle = new LinkedList<IModelBean>();
            m_pool.put(key, idle);
        }
        // A full pool, or an instance already pooled (by equals), drops the model.
        if (idle.size() < m_maxSize && !idle.contains(model))
            idle.add(model);
    }

    public synchronized void clear(boolean idleOnly)
    {
        // idleOnly keeps the templates, so put() still rejects instances older than the last load.
        m_pool.clear();
        if (!idleOnly)
            m_templates.clear();
        ConfiguratorLogger.info(getClass(), "model cache cleared" + (idleOnly ? " (entries)" : ""));
    }

    public synchronized void clear(String key) throws CacheConsistencyException
    {
        m_pool.remove(key);
        m_templates.remove(key);
    }

    public synchronized IPropertyList getStatus()
    {
        ConfigProperties ret = new ConfigProperties();
        int count = 0;
        for (LinkedList<IModelBean> idle : m_pool.values())
            count += idle.size();
        ret.set("cache.count", count);
        ret.set("cache.cachesize", m_templates.size());
        ret.set("cache.maxsize", m_maxSize);
        ret.set("cache.exemplarMaxsize", m_exemplarMaxSize);
        int i = 0;
        // Templates are listed in eviction order, oldest first; cache[i] numbering runs on across
        // all models.
        for (Iterator<Map.Entry<String, Template>> it = m_templates.entrySet().iterator(); it.hasNext(); i++)
        {
            Map.Entry<String, Template> e = it.next();
            Template t = e.getValue();
            ret.set("template[" + i + "].key", e.getKey());
            ret.set("template[" + i + "].modelName", String.valueOf(t.modelName));
            ret.set("template[" + i + "].lastModified", String.valueOf(t.lastModified));
            ret.set("template[" + i + "].fileSize", String.valueOf(t.fileSize));
            ret.set("template[" + i + "].handedOut", t.handedOut);
        }
        i = 0;
        for (Map.Entry<String, LinkedList<IModelBean>> e : m_pool.entrySet())
        {
            for (IModelBean m : e.getValue())
            {
                ret.set("cache[" + i + "].key", e.getKey());
                ret.set("cache[" + i + "].modelName", String.valueOf(m.getModelName()));
                i++;
            }
        }
        return ret;
    }
}
