package com.selnolia.apps.configurator.util;

import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Base of the start-up servlet.
 */
public class BaseInitializationServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes sure the object map is loaded before the configurator starts; the ConfiguratorInitManager
	 * listener of web.xml has normally loaded it already.
	 */
	protected void initializeConfigurator(ServletConfig config, ServletContext context) throws ServletException {
		try {
			// An IOException becomes a ServletException, so the container fails this servlet's
			// start-up.
			ConfiguratorInitManager.getInstance().initObjectMap();
		} catch (IOException e) {
			throw new ServletException("Could not load the object map: " + e.getMessage(), e);
		}
	}
}
