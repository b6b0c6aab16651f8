/*
 * Loads and caches each tenant's security settings from security-config.xml in that tenant's
 * folder under the tenant repository path. The first request for a tenant reads the file with an
 * XML mapper, and later requests return the cached object. A missing or unreadable file yields an
 * empty configuration, which is cached as well, so the file is not read again for that tenant.
 */
package com.ibm.configurator.security;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the tenant specific security configuration XML.
 */
public class SecurityConfigurationHelper {

	/**
	 * Keyed by tenant id. Entries are never removed, so edits to a file after its tenant's first
	 * lookup are not seen.
	 */
	private static Map<String, SecurityConfiguration> sSecurityConfigurationMap = Collections.synchronizedMap(new HashMap<String, SecurityConfiguration>());

	/**
	 * Returns the {@link SecurityConfiguration} of the given tenant, read once and cached.
	 * 
	 * @param tenantId
	 * @return the tenant's configuration, or an empty one if none could be read
	 */
	public static SecurityConfiguration getSecurityConfiguration(
			String tenantId) {

		SecurityConfiguration aSecurityConfiguration = sSecurityConfigurationMap.get(tenantId);
		
		if (null == aSecurityConfiguration) {
			String securityConfigFileName = RepositoryHelper.getTenantRepoPath()
					+ System.getProperty("file.separator") + tenantId
					+ System.getProperty("file.separator")
					+ "security-config.xml";
			File securityConfigFile = new File(securityConfigFileName);
			if(securityConfigFile.exists()){
				XmlMapper xmlMapper = new XmlMapper();
				
				// Unknown elements are skipped. The naming strategy matches bean properties to
				// upper-camel-case element names, e.g. accessControlMaxAge to AccessControlMaxAge.
				xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				xmlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
		
				try {
					aSecurityConfiguration = xmlMapper.readValue(
							securityConfigFile, SecurityConfiguration.class);
				} catch (IOException e) {
					ConfiguratorLogger.warn(SecurityConfigurationHelper.class, "Security Configuration couldn't be read from file: "+ securityConfigFile.getAbsolutePath(), e);
					aSecurityConfiguration = new SecurityConfiguration();
				}
			} else {
				aSecurityConfiguration = new SecurityConfiguration();
			}
			
			// Set here because the id is ignored during parsing; this runs on the parsed, error
			// and missing-file paths alike before caching.
			aSecurityConfiguration.setiTenantId(tenantId);
			sSecurityConfigurationMap.put(tenantId, aSecurityConfiguration);
		}
		
		return aSecurityConfiguration;
	}

	/**
	 * Test
	 * 
	 * @param args
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static void main(String[] args) throws JsonParseException,
			JsonMappingException, IOException {
		// Manual check that parses one file with the same mapper settings but lets read errors
		// propagate instead of falling back to an empty configuration.
		File f = new File("C:\\Users\\devuser\\omniconfigurator\\tenants\\sampletenant\\security-config.xml");
		XmlMapper xmlMapper = new XmlMapper();
		xmlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
		xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		SecurityConfiguration pojo = xmlMapper.readValue(f, SecurityConfiguration.class);
		System.out.println(pojo);
    }
}
