package com.selnolia.api.caching;

import com.selnolia.api.cacheservice.CacheMap;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

/**
 * The SelnoliaCache Factory. Easiest way to call:
 * 
 * <pre>
 *         ISelnoliaCache mine = CacheFactory.getRequestCache();
 * </pre>
 * 
 * Otherwise:
 * 
 * <pre>
 *         ISelnoliaCache mine = CacheFactory.getCache(REQUEST_SCOPE);
 * </pre>
 * 
 * Requires the WEB-INF/properties have cacheTypes.properties. CacheTypes has
 * <cacheName>= <java class> Default java class is java.util.HashMap so you
 * can always just do ...
 * 
 * <pre>
 *         <cacheName> = java.util.HashMap
 * </pre>
 * 
 * However, you can also plug in any java.util.Map implementation.
 * 
 * You can ask for any arbitrary cache also.
 *  
 */
public class CacheFactory {

	public static final String APPLICATION_SCOPE = "APPLICATION_SCOPE";
	public static final String SESSION_SCOPE = "SESSION_SCOPE";
	public static final String REQUEST_SCOPE = "REQUEST_SCOPE";
	public static final String MRU_SCOPE = "MRU_SCOPE";

	/**
	 * The directory to pick up the cacheTypes.properties File.
	 */
	private static String m_baseDir = "WEB-INF/properties";

	/**
	 * The base cacheName, key to a java.util.Map implementation. Once the
	 * cacheName->Map mapping is determined, it stays constant.
	 */
	private static HashMap m_map = new HashMap();

	/**
	 * The singleton instance of CacheManager
	 */
	private static CacheManager m_manager = null;

	/**
	 * The EhCache class name
	 */
	private static String m_ehCacheName = net.sf.ehcache.Cache.class.getName();

	/**
	 * The properties for caching
	 */
	private static String m_propsFileName = null;

	/**
	 * The properties for caching if loaded from package
	 */
	private static Properties m_cacheTypeProps = null;

	/**
	 * Initialize the cache manager and stores cached type properties.
	 */
	public static synchronized void init(InputStream ehcache, InputStream cachetypes) {
		// Called only for its side effect; the returned context is not used here.
		ContextHolder.get();
		// Only the first init call takes effect; later calls, including ones with other streams,
		// are ignored.
		if (m_manager == null) {
			m_cacheTypeProps = new Properties();
			try {
				// A load failure is only printed, so the factory runs with empty or partial
				// properties and every name falls back to HashMap.
				m_cacheTypeProps.load(cachetypes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_manager = CacheManager.create(ehcache);
		}
	}

	/**
	 * Initialize the cache manager and cached type properties.
	 */
	public static synchronized void init(InputStream defaultcachetypes, InputStream ehcache, InputStream cachetypes) {
		ContextHolder.get();
		if (m_manager == null) {
			m_cacheTypeProps = new Properties();
			try {
				m_cacheTypeProps.load(defaultcachetypes);
				// Loaded after the defaults, so a key in cachetypes overrides the same key in
				// defaultcachetypes.
				m_cacheTypeProps.load(cachetypes);
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_manager = CacheManager.create(ehcache);

		}
	}

	/**
	 * Initialize the cache manager. Mostly for use as a SINGLETON
	 */
	public static synchronized void init() {
		IApplicationContext context = ContextHolder.get();

		if (m_manager == null) {
			// Both files are looked up under WEB-INF/properties, as resolved by the application
			// context.
			File cacheFile = new File(context.adjustFileName(m_baseDir), "EhCache.xml");
			File propsFile = new File(context.adjustFileName(m_baseDir), "cacheTypes.properties");

			// The properties file is only remembered here; getMap reads it the first time each
			// cache name is requested.
			m_propsFileName = propsFile.getAbsolutePath();

			m_manager = CacheManager.create(cacheFile.getAbsolutePath());
		}
	}

	/**
	 * Initialize the cache manager. Mostly for use as a SINGLETON
	 */
	private static synchronized void init(String baseDir, String fileName) {
		if (m_manager == null) {
			File cacheFile = new File(baseDir, fileName);
			File propsFile = new File(baseDir, "cacheTypes.properties");

			m_propsFileName = propsFile.getAbsolutePath();

			m_manager = CacheManager.create(cacheFile.getAbsolutePath());
		}
	}

	/**
	 * Gets the basic java.util.Map from the cache name.
	 * 
	 * @param key
	 *            - the abstract cacheName of the cache Map
	 * @throws ObjMgrException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private static synchronized Map getMap(String key) throws ObjMgrException, FileNotFoundException, IOException {
		Map ret = null;

		// The Map chosen for a name is stored and reused, so later changes to the properties have
		// no effect on that name.
		if ((ret = ((Map) m_map.get(key))) == null) {
			// If we do not have it in the HashMap already, get it from the
			// properties
			Properties props = new Properties();
			if (null != m_cacheTypeProps)
				props = m_cacheTypeProps;
			else {
				// Reached when one of the file-based init methods was used; a missing file
				// surfaces as FileNotFoundException to getCache.
				InputStream is = new FileInputStream(m_propsFileName);
				props.load(is);
				is.close();
			}
			String cacheType = null;
			// A name with no entry defaults to java.util.HashMap.
			cacheType = props.getProperty(key, java.util.HashMap.class.getName());

			// cacheType is now either an EhCache instance name or Map
			// implementation class
			if (cacheType.equals(m_ehCacheName)) {
				// m_manager is null if init was never called, which makes this line throw
				// NullPointerException.
				if (m_manager.cacheExists(key)) {
					Cache aCache = m_manager.getCache(key);
					ret = (Map) OMWrapper.getObject(CacheMap.class, aCache);
				} else {
					// When the configured region is missing, this falls back to a plain in-memory
					// HashMap, with no error.
					ret = (Map) new HashMap();
				}
			} else
				ret = (Map) OMWrapper.getObjectByName(cacheType);

			// Store retrieved Map
			m_map.put(key, ret);
		} // end if we did not have the data in the HashMap

		return ret;
	} // end getMap

	/**
	 * Gets a cache for the Application scope in configurator
	 */
	public static ISelnoliaCache getApplicationCache() {
		return getCache(APPLICATION_SCOPE);
	}

	/**
	 * Gets a cache for the Session scope in configurator
	 */
	public static ISelnoliaCache getSessionCache() {
		return getCache(SESSION_SCOPE);
	}

	/**
	 * Gets a cache for the Request scope in configurator
	 */
	public static ISelnoliaCache getRequestCache() {
		return getCache(REQUEST_SCOPE);
	}

	/**
	 * Gets a cache for the MRU scope in configurator
	 */
	public static ISelnoliaCache getMRUCache() {
		return getCache(MRU_SCOPE);
	}

	/**
	 * Returns a Cache by scope name
	 * 
	 * @param key
	 *            the scope
	 */
	public static ISelnoliaCache getCache(String key) {
		ISelnoliaCache ret = null;
		try {
			Map map = getMap(key);
			// Failures are logged and null is returned, so every caller must check for null.
			ret = (ISelnoliaCache) OMWrapper.getObject(ISelnoliaCache.class, map);
		} catch (ObjMgrException ex) {
			ConfiguratorLogger.error(CacheFactory.class, "Unable to create an ISelnoliaCache", ex);
		} catch (FileNotFoundException ex) {
			ConfiguratorLogger.error(CacheFactory.class,
					"Unable to open cacheTypes.properties from WEB-INF/properties",
					ex);
		} catch (IOException ex) {
			ConfiguratorLogger.error(CacheFactory.class,
					"Unable to read cacheTypes.properties from WEB-INF/properties",
					ex);
		}
		return ret;
	}
}
