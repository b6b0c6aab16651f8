package com.ibm.configurator.tenant.util;

import com.ibm.configurator.extensions.ExtensionsManager;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tenant utilities: the class loader of a tenant's own jars and the expansion of settings in
 * tenant configuration values.
 */
public class TenantHelper {

    /**
     * Loaders are never removed, so a jar added to a tenant directory after the first call is not
     * seen by that tenant's loader.
     */
    private static Map<String, URLClassLoader> sTenantClassLoaders = new ConcurrentHashMap<String, URLClassLoader>();

    /** ${name} or ${name:default}; the default runs to the closing brace. */
    private static final Pattern SETTING = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

    /**
     * The class loader over &lt;TenantRepository&gt;/&lt;tenantId&gt;/*.jar, whose parent is the extension
     * class loader, so classes of the application and of the extension jars are found too. Built
     * once per tenant; never null.
     */
    public static URLClassLoader getTenantClassLoader(String tenantId) {
        URLClassLoader loader = sTenantClassLoaders.get(tenantId);
        // The get and the put are separate steps. Two threads can each build a loader for the same
        // tenant, and the later put wins.
        if (loader == null) {
            File dir = new File(RepositoryHelper.getTenantRepoPath(), tenantId);
            File[] jars = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File d, String name) {
                    return name.endsWith(".jar");
                }
            });
            List<URL> urls = new ArrayList<URL>();
            // listFiles gives null when the directory is missing or unreadable. The loader is then
            // built with no URLs and finds classes only through its parent.
            if (jars != null) {
                for (File jar : jars) {
                    try {
                        urls.add(jar.toURI().toURL());
                    } catch (MalformedURLException e) {
                        ConfiguratorLogger.error(TenantHelper.class, "Cannot use tenant jar " + jar, e);
                    }
                }
            }
            loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ExtensionsManager.getExtensionClassLoader());
            sTenantClassLoaders.put(tenantId, loader);
        }
        return loader;
    }

    /**
     * Replaces each ${name} or ${name:default} in a configuration value by the system property
     * name, else the default. A setting without a value and without a default is left as written.
     */
    public static String expandSettings(String value) {
        // Values without "${" are returned as they are, without running the regex.
        if (value == null || value.indexOf("${") < 0) {
            return value;
        }
        Matcher m = SETTING.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The name is trimmed, so ${ port } reads the system property "port".
            String name = m.group(1).trim();
            String val = System.getProperty(name);
            if (val == null) {
                // group() is the whole match. For example, with x unset, "${x:80}" gives "80",
                // "${x:}" gives "", and "${x}" stays "${x}".
                val = m.group(2) != null ? m.group(2) : m.group();
            }
            // quoteReplacement keeps any $ or \ in the value literal instead of reading it as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(val));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
