package com.selnolia.apps.configurator.util;

import com.selnolia.apps.configurator.rules.AbstractConfigRule;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one RuleClassLoader per model. Rule class names have the form
 * &lt;name&gt;_&lt;item key&gt;_&lt;last modified&gt;; the model key leaves out the last-modified
 * part, so a new version of a model replaces the loader of the old one.
 */
public class CustomClassLoaderContext
{
    protected Map<Long, RuleClassLoader> m_loaders = new ConcurrentHashMap<Long, RuleClassLoader>();

    /** The model key of a rule class or source file name (directories and extension ignored). */
    public static Long toModelKey(String fileName)
    {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a name that starts with a dot whole.
        if (dot > 0)
            name = name.substring(0, dot);
        int us = name.lastIndexOf('_');
        // Drops the last "_" part: "R_12_345" gives "R_12", the key for every version of that
        // model.
        if (us > 0)
            name = name.substring(0, us);
        // 64-bit FNV-1a hash of the name
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < name.length(); i++)
        {
            h ^= name.charAt(i);
            h *= 0x100000001b3L;
        }
        return Long.valueOf(h);
    }

    public RuleClassLoader getClassLoader(Long key)
    {
        return m_loaders.get(key);
    }

    /** Loads a class through the loader of the model; null if the model has no loader. */
    public Class loadClass(String className, Long key) throws ClassNotFoundException
    {
        RuleClassLoader loader = m_loaders.get(key);
        // A model without a loader gives null rather than a ClassNotFoundException.
        return loader == null ? null : loader.loadClass(className);
    }

    /** Gives the model of javaFile a new loader over the class folder. */
    public void updateMap(String classDir, String javaFile)
    {
        try
        {
            // The parent is the application's loader, so rule classes see the configurator
            // classes.
            RuleClassLoader loader = new RuleClassLoader(new java.net.URL[] { new File(classDir).toURI().toURL() },
                                                         AbstractConfigRule.class.getClassLoader());
            // Replaces the model's old loader; if creating the new one fails, the old one stays in
            // place.
            m_loaders.put(toModelKey(javaFile), loader);
        }
        catch (Exception e)
        {
            ConfiguratorLogger.error(getClass(), "cannot create the rule class loader for " + javaFile, e);
        }
    }
}
