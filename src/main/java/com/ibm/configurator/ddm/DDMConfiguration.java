package com.ibm.configurator.ddm;

import com.ibm.configurator.tenant.util.TenantHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The dynamic data model configuration of a tenant, built by DDMManager from
 * tenants/&lt;tenantId&gt;/ddm-config.xml:
 *
 * <pre>
 * &lt;DDMConfiguration&gt;
 *   &lt;DataSources&gt;
 *     &lt;DataSource name="catalog" class="...SterlingCatalogDataSourceAdapter"&gt;
 *       &lt;Property name="url" value="http://localhost:${outside.server.port:7070}/api"/&gt; ...
 *     &lt;/DataSource&gt;
 *   &lt;/DataSources&gt;
 *   &lt;ValueResolvers&gt;
 *     &lt;ValueResolver name="xpath" class="...XpathValueResolver"/&gt;
 *   &lt;/ValueResolvers&gt;
 *   &lt;DataCache disabled="false"&gt;
 *     &lt;CacheService class="...EhCacheService"&gt;&lt;Property name="cacheName" value="..."/&gt;&lt;/CacheService&gt;
 *     &lt;CacheItemKeyGenerator class="...DefaultCacheItemKeyGenerator"/&gt;
 *   &lt;/DataCache&gt;
 * &lt;/DDMConfiguration&gt;
 * </pre>
 *
 * Property values may hold settings ${name} or ${name:default} (TenantHelper.expandSettings).
 */
public class DDMConfiguration {

	private String tenantId;
	private Map<String, NamedConfiguration> dataSources = new HashMap<String, NamedConfiguration>();
	private Map<String, NamedConfiguration> valueResolvers = new HashMap<String, NamedConfiguration>();
	private DataCacheConfiguration dataCacheConfiguration;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * True once a tenant is set (its file was found) and it names at least one data source.
	 */
	public boolean isValidConfiguration() {
		return tenantId != null && !dataSources.isEmpty();
	}

	public void buildDataSourceConfiguration(Node node) {
		// The node must be an Element, or the cast throws ClassCastException.
		NamedConfiguration conf = buildNamedConfiguration((Element) node);
		// Keyed by the name attribute. A later DataSource with the same name replaces the earlier
		// one.
		dataSources.put(conf.getName(), conf);
	}

	public void buildValueResolverConfiguration(Node node) {
		NamedConfiguration conf = buildNamedConfiguration((Element) node);
		valueResolvers.put(conf.getName(), conf);
	}

	public void buildDataCacheConfiguration(Node node) {
		Element elem = (Element) node;
		DataCacheConfiguration dcc = new DataCacheConfiguration();
		// Only the word true, in any case, turns caching off. A missing attribute or any other
		// value leaves it on.
		dcc.disabled = "true".equalsIgnoreCase(elem.getAttribute("disabled"));
		// Only direct children are read, and text and comment nodes are skipped. A repeated
		// CacheService or CacheItemKeyGenerator replaces the earlier one.
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if ("CacheService".equals(n.getNodeName())) {
				dcc.cacheServiceConfiguration = fill(new Configuration(), (Element) n);
			} else if ("CacheItemKeyGenerator".equals(n.getNodeName())) {
				dcc.cacheItemKeyGeneratorConfiguration = fill(new Configuration(), (Element) n);
			}
		}
		// A second DataCache element replaces the whole first configuration.
		dataCacheConfiguration = dcc;
	}

	public NamedConfiguration getDataSourceConfiguration(String name) {
		return dataSources.get(name);
	}

	public NamedConfiguration getValueResolverConfiguration(String name) {
		return valueResolvers.get(name);
	}

	/**
	 * Null when ddm-config.xml has no DataCache element.
	 */
	public DataCacheConfiguration getDataCacheConfiguration() {
		return dataCacheConfiguration;
	}

	private NamedConfiguration buildNamedConfiguration(Element elem) {
		NamedConfiguration conf = new NamedConfiguration();
		conf.name = elem.getAttribute("name");
		return fill(conf, elem);
	}

	private static <T extends Configuration> T fill(T conf, Element elem) {
		// DOM returns an empty string for a missing class attribute. The trim drops surrounding
		// whitespace so that Class.forName gets the bare name.
		conf.setClassName(elem.getAttribute("class").trim());
		// getElementsByTagName searches all descendants, not just direct children. A repeated
		// property name keeps the last value.
		NodeList props = elem.getElementsByTagName("Property");
		for (int i = 0; i < props.getLength(); i++) {
			Element p = (Element) props.item(i);
			// Settings are expanded once, here, when the file is read, not on each use.
			conf.getProperties().put(p.getAttribute("name"), TenantHelper.expandSettings(p.getAttribute("value")));
		}
		return conf;
	}

	/**
	 * The DataCache element: whether caching of data source answers is off, and the classes of the
	 * cache service and of its key generator.
	 */
	public static class DataCacheConfiguration {
		private boolean disabled;
		private Configuration cacheServiceConfiguration;
		private Configuration cacheItemKeyGeneratorConfiguration;

		public boolean isDisabled() {
			return disabled;
		}

		public Configuration getCacheServiceConfiguration() {
			return cacheServiceConfiguration;
		}

		public Configuration getCacheItemKeyGeneratorConfiguration() {
			return cacheItemKeyGeneratorConfiguration;
		}
	}
}
