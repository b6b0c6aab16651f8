/*
 * Boots the configurator when the container initializes this servlet: after the base class setup
 * it configures log4j from the repository, starts the YIC module, creates the media type helper
 * and runs the custom initializer hook. The repository root comes from the
 * configurator.repository.path system property when it names an existing path, otherwise from the
 * user's home directory, with /omniconfigurator appended in both cases.
 */
package com.ibm.configurator.rest.servlet;

import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.util.BaseInitializationServlet;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.ibm.configurator.rest.utils.MediaTypeHelper;
import com.pelmevel.yic.core.initializer.YICModuleInitializer;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.PropertyConfigurator;

public class InitializationServlet extends BaseInitializationServlet {
	private static final long serialVersionUID = 1L;
	private ServletContext m_context = null;

	public InitializationServlet() {
		super();
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		m_context = config.getServletContext();
		// Runs outside the try, so its failures are not wrapped in the ServletException below.
		initializeConfigurator(config, m_context);
		try {
			initLoggingSystem();

			YICModuleInitializer mInit = null;
			mInit = new YICModuleInitializer();
			mInit.initialize();
			MediaTypeHelper.getInstance();
			ConfiguratorLogger.debug(this.getClass(), "Start Calling custom initializer !!!");
			CustomInitializer customInitializer = (CustomInitializer) OMWrapper.getObject(CustomInitializer.class);
			customInitializer.init();
			ConfiguratorLogger.info(this.getClass(), "Omni Configurator Initialization Successfull !!!!");
			ConfiguratorLogger.info(this.getClass(), RepositoryHelper.stringfyReposityInfo());
		} catch (final Exception e) {

			// Any failure from logging setup onward is rethrown as a ServletException carrying the
			// cause and its message.
			throw new ServletException("Could not initialize using ConfiguratorInitManager. The error was: " + e.getMessage(), e);
		}
	}

	private void initLoggingSystem() throws Exception {

		String propRepoPath = getDefaultRepositoryBasePath() + "/properties/log4j.properties";
		PropertyConfigurator.configure(new FileInputStream(propRepoPath));

		ConfiguratorLogger.info(this.getClass(), "Logging system init done...");
	}

	/**
	 * Example: with configurator.repository.path set to C:\repo and that directory present, the
	 * result is C:/repo/omniconfigurator; with it unset or blank, user.home plus /omniconfigurator
	 * is used.
	 */
	private String getDefaultRepositoryBasePath() {
		if (getConfiguredRepositoryBasePath() != null)
			return getConfiguredRepositoryBasePath();

		String repoPath = System.getProperty("user.home");
		return buildRepoPath(repoPath);
	}

	private String getConfiguredRepositoryBasePath() {

		String configuredRepoPath = System.getProperty("configurator.repository.path");
		if ((configuredRepoPath != null) && (configuredRepoPath.trim().length() > 0)) {
			// The existence check is on the raw configured path, before /omniconfigurator is
			// appended.
			if (fileExist(configuredRepoPath)) {
				return buildRepoPath(configuredRepoPath);
			}
		}
		return null;
	}

	private String buildRepoPath(String path) {
		// The regex matches one backslash, turning Windows separators into forward slashes.
		path = path.replaceAll("\\\\", "/");
		path += "/omniconfigurator";
		return path;
	}

	private boolean fileExist(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

}
