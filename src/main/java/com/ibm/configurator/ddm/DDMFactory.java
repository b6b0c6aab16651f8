/*
 * Creates and caches one instance per tenant of each pluggable service: data sources, value
 * resolvers, cache services and cache-item key generators. Every getter follows the same path: it
 * looks in a static map, and on a miss it loads the configured class by name through the tenant's
 * class loader, builds it with its no-argument constructor, calls init with an id and the
 * configured properties, then stores it. All four getters are static synchronized, so they share
 * the class lock and a slow init in one blocks the others. Failures are wrapped in
 * ConfiguratorException and leave nothing cached, so a later call tries again.
 */
package com.ibm.configurator.ddm;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.ibm.configurator.ddm.cache.CacheItemKeyGenerator;
import com.ibm.configurator.ddm.cache.CacheService;
import com.ibm.configurator.ddm.datasource.DataSource;
import com.ibm.configurator.ddm.valueresolver.ValueResolver;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.tenant.util.TenantHelper;

import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

public class DDMFactory {

	/**
	 * Keyed by tenant id plus data source name, so one tenant can hold several data sources; the
	 * other three maps are keyed by tenant id alone. Entries are never removed.
	 */
	private static Map<String, DataSource> sDataSourceMap = new HashMap<String, DataSource>();
	private static Map<String, ValueResolver> sValueResolverMap = new HashMap<String, ValueResolver>();
	private static Map<String, CacheService> sCacheServiceMap = new HashMap<String, CacheService>();
	private static Map<String, CacheItemKeyGenerator> sCacheItemKeyGeneratorMap = new HashMap<String, CacheItemKeyGenerator>();

	public static synchronized DataSource getDataSource(String tenantId, NamedConfiguration dsConfig)
			throws ConfiguratorException {
		String dataSourceName = "";
		if (dsConfig != null) {
			dataSourceName = dsConfig.getName();
		}
		// For tenant "t1" and a configuration named "orders" the key is "t1_orders"; a null
		// configuration gives "t1_".
		String dataSourceId = tenantId + "_" + dataSourceName;

		DataSource aDataSource = sDataSourceMap.get(dataSourceId);

		if (aDataSource == null) {
			URLClassLoader tenantClassLoader = TenantHelper.getTenantClassLoader(tenantId);
			try {
				// Passing false loads the class without running its static initializers; they run
				// when newInstance is called.
				Class<?> dsClass = Class.forName(dsConfig.getClassName(), false, tenantClassLoader);
				aDataSource = (DataSource) dsClass.newInstance();
				// The instance goes into the map only after init returns, so a failing init leaves
				// no half-built entry behind.
				aDataSource.init(dataSourceId, dsConfig.getProperties());
				// Access to the map is serialized by the synchronized method.
				ConfiguratorLogger.debug(DDMFactory.class,"Populating DataSource Map for Tenant ID : " + tenantId);
				sDataSourceMap.put(dataSourceId, aDataSource);
			} catch (final IllegalArgumentException | SecurityException | InstantiationException
					| ClassNotFoundException | IllegalAccessException e) {
				e.printStackTrace();
				// The stack trace is printed and the cause wrapped; the map is left untouched.
				throw new ConfiguratorException(e);
			}
		}
		return aDataSource;
	}

	public static synchronized ValueResolver getValueResolver(String tenantId, NamedConfiguration vrConfig) throws ConfiguratorException {
		// Only the tenant id is the key, so once a resolver is cached, later calls for that tenant
		// return it whatever vrConfig they pass; the same holds for the two getters below.
		ValueResolver aValueResolver = sValueResolverMap.get(tenantId);

		if (aValueResolver == null) {
			URLClassLoader tenantClassLoader = TenantHelper.getTenantClassLoader(tenantId);
			try {
				Class<?> vrClass = Class.forName(vrConfig.getClassName(), false, tenantClassLoader);
				aValueResolver = (ValueResolver) vrClass.newInstance();
				aValueResolver.init(tenantId, vrConfig.getProperties());
				// Access to the map is serialized by the synchronized method.
				sValueResolverMap.put(tenantId, aValueResolver);
			} catch (final IllegalArgumentException | SecurityException | InstantiationException
					| ClassNotFoundException | IllegalAccessException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}
		}
		return aValueResolver;
	}

	public static synchronized CacheService getCacheService(String tenantId, Configuration csConfig) throws ConfiguratorException {
		CacheService aCacheService = sCacheServiceMap.get(tenantId);
		if (aCacheService == null) {
			URLClassLoader tenantClassLoader = TenantHelper
					.getTenantClassLoader(tenantId);
			try {
				Class<?> csClass = Class.forName(csConfig.getClassName(),
						false, tenantClassLoader);
				aCacheService = (CacheService) csClass.newInstance();
				aCacheService.init(tenantId, csConfig.getProperties());
				// Access to the map is serialized by the synchronized method.
				sCacheServiceMap.put(tenantId, aCacheService);

			} catch (final IllegalArgumentException | SecurityException
					| InstantiationException | ClassNotFoundException
					| IllegalAccessException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}
		}

		return aCacheService;
	}

	public static synchronized CacheItemKeyGenerator getCacheItemKeyGenerator(
			String tenantId, Configuration cacheItemKeyGeneratorConfiguration)
			throws ConfiguratorException {
		CacheItemKeyGenerator aCacheItemKeyGenerator = sCacheItemKeyGeneratorMap
				.get(tenantId);
		if (aCacheItemKeyGenerator == null) {
			URLClassLoader tenantClassLoader = TenantHelper
					.getTenantClassLoader(tenantId);
			try {
				Class<?> cikgClass = Class.forName(
						cacheItemKeyGeneratorConfiguration.getClassName(),
						false, tenantClassLoader);
				aCacheItemKeyGenerator = (CacheItemKeyGenerator) cikgClass
						.newInstance();
				aCacheItemKeyGenerator
						.init(tenantId, cacheItemKeyGeneratorConfiguration
								.getProperties());
				// Access to the map is serialized by the synchronized method.
				sCacheItemKeyGeneratorMap.put(tenantId,
						aCacheItemKeyGenerator);
			} catch (final IllegalArgumentException | SecurityException
					| InstantiationException | ClassNotFoundException
					| IllegalAccessException e) {
				e.printStackTrace();
				throw new ConfiguratorException(e);
			}
		}
		return aCacheItemKeyGenerator;
	}

}
