package com.selnolia.apps.configurator.initializer;

import com.selnolia.api.apps.configurator.FunctionHandlerGetter;
import com.selnolia.api.apps.configurator.IFunctionHandlerGetter;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.objmgr.OMFactory;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Start-up steps of the configurator: object map, caches and rule function handlers.
 * <p>
 * It is also registered in web.xml as a listener, so that the object map is loaded when the web
 * application starts, before the servlet filters are initialised: their init reaches
 * RepositoryHelper, whose static initialiser needs the RepositoryAdapter mapping.
 */
public class ConfiguratorInitManager implements ServletContextListener {

	/**
	 * The rule function handlers, each registered under its own function name: those of
	 * ConfiguratorServices.m_handlers that the rule language uses (the README names the others).
	 */
	private static final String[] FUNCTION_HANDLERS = {
		"com.selnolia.apps.configurator.functionHandlers.CountFunctionHandler",
		"com.selnolia.apps.configurator.functionHandlers.IsSelectedHandler",
		"com.selnolia.apps.configurator.functionHandlers.MaxFunctionHandler",
		"com.selnolia.apps.configurator.functionHandlers.MinFunctionHandler",
		"com.selnolia.apps.configurator.functionHandlers.PropValHandler",
		"com.selnolia.apps.configurator.functionHandlers.SumFunctionHandler",
		"com.selnolia.apps.configurator.functionHandlers.ValueFunctionHandler" };

	/**
	 * The container makes its own instance, but every step runs here, so the loaded flag and the
	 * handler table exist once.
	 */
	private static final ConfiguratorInitManager s_instance = new ConfiguratorInitManager();

	private boolean m_objectMapLoaded = false;

	private FunctionHandlerGetter m_functionHandlerGetter = null;

	/**
	 * Public for the servlet container, which creates the listener; the steps themselves run on
	 * the shared instance.
	 */
	public ConfiguratorInitManager() {
	}

	public static ConfiguratorInitManager getInstance() {
		return s_instance;
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			getInstance().initObjectMap();
		} catch (IOException e) {
			// A map that cannot be read aborts the web application's start.
			throw new YFCException(e, "YIC10004");
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}

	/**
	 * Loads &lt;base&gt;/properties/ObjectMap.properties into the object manager, once. The base is
	 * found as InitializationServlet finds it, not through RepositoryHelper, which needs the map.
	 */
	public synchronized void initObjectMap() throws IOException {
		if (m_objectMapLoaded) {
			return;
		}
		File mapFile = new File(getRepositoryBasePath() + "/properties/ObjectMap.properties");
		// A missing file throws before the flag is set, so a later call tries again.
		InputStream is = new FileInputStream(mapFile);
		try {
			OMFactory.getObjManager().addToMap(is);
		} finally {
			is.close();
		}
		// Set only after addToMap has returned, so a failed load is retried.
		m_objectMapLoaded = true;
		ConfiguratorLogger.debug(getClass(), "Object map loaded from " + mapFile.getAbsolutePath());
	}

	/**
	 * ${configurator.repository.path}/omniconfigurator when that names an existing path, else
	 * ${user.home}/omniconfigurator; backslashes become slashes.
	 */
	private static String getRepositoryBasePath() {
		String path = System.getProperty("configurator.repository.path");
		// A blank property, or one naming a path that does not exist, falls back to user.home. For
		// example, "C:\data" gives "C:/data/omniconfigurator".
		if (path == null || path.trim().length() == 0 || !new File(path).exists()) {
			path = System.getProperty("user.home");
		}
		return path.replaceAll("\\\\", "/") + "/omniconfigurator";
	}

	/**
	 * Starts the cache factory with EhCache.xml and cacheTypes.properties of the property
	 * repository.
	 */
	public void initEhcache() throws IOException {
		// RepositoryHelper needs the object map, so initObjectMap must have run first.
		String propertyRepo = RepositoryHelper.getPropertyRepoPath();
		InputStream ehcache = new FileInputStream(new File(propertyRepo, "EhCache.xml"));
		try {
			InputStream cacheTypes = new FileInputStream(new File(propertyRepo, "cacheTypes.properties"));
			try {
				CacheFactory.init(ehcache, cacheTypes);
			} finally {
				cacheTypes.close();
			}
		} finally {
			ehcache.close();
		}
	}

	/**
	 * Builds the function handler table; a handler class that cannot be created is logged and left
	 * out.
	 */
	public synchronized void initFunctionHandler() {
		FunctionHandlerGetter getter = new FunctionHandlerGetter();
		for (String className : FUNCTION_HANDLERS) {
			getter.addFunctionHandler(className);
		}
		// Assigned only once the whole table is built. Both methods are synchronized, so no caller
		// sees a partial table.
		m_functionHandlerGetter = getter;
	}

	public synchronized IFunctionHandlerGetter getFunctionHandlerGetter() {
		if (m_functionHandlerGetter == null) {
			// Built on the first request if nobody has built it yet.
			initFunctionHandler();
		}
		return m_functionHandlerGetter;
	}
}
