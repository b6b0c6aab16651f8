package com.ibm.configurator.property.adapter.impl;

import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyAdapter;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.ibm.configurator.tenant.util.TenantHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a tenant's properties from &lt;TenantRepository&gt;/&lt;tenantId&gt;/tenant.properties. Settings
 * written as ${name} or ${name:default} in a value are filled from system properties or the
 * environment (TenantHelper.expandSettings), e.g. the address of the order-management server.
 */
public class DefaultPropertyAdapter implements PropertyAdapter {

    public static final String TENANT_PROPERTIES_FILE = "tenant.properties";

    /**
     * Empty properties, never null, when the tenant has no file or it cannot be read.
     */
    @Override
    public Properties getTenantProperties(String tenantId) {
        Properties props = new Properties();
        // tenantId is used as a directory name as given. With a null repository path, File
        // resolves the tenant directory against the working directory.
        File file = new File(new File(RepositoryHelper.getTenantRepoPath(), tenantId), TENANT_PROPERTIES_FILE);
        if (file.isFile()) {
            try (InputStream is = new FileInputStream(file)) {
                props.load(is);
            } catch (Exception e) {
                ConfiguratorLogger.error(getClass(), "Cannot read tenant properties " + file, e);
            }
            for (String key : props.stringPropertyNames()) {
                // Setting values while looping is fine because stringPropertyNames returns a
                // separate set of names.
                props.setProperty(key, TenantHelper.expandSettings(props.getProperty(key)));
            }
        } else {
            ConfiguratorLogger.debug(getClass(), "No tenant properties file " + file);
        }
        return props;
    }
}
