/*
 * Resolves the folder paths of the model, rule, property, tenant, import, export and extensions
 * repositories. Each public getter reads repository.properties from the base path afresh, returns
 * the value under its own key if present and otherwise a default subfolder of the base path. The
 * base path comes from the configurator.repository.path system property when it is non-blank and
 * names an existing path, else from user.home, and always ends in /omniconfigurator. The protected
 * methods let a subclass move the config file or change the defaults.
 */
package com.ibm.configurator.repository.adapter.impl;

import com.ibm.configurator.repository.adapter.RepositoryAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class DefaultRepositoryAdapter implements RepositoryAdapter {

	private Properties getRepositoryPathProperties() {
		// A missing file or a load error yields an empty or partly filled Properties, so callers
		// fall back to defaults; errors are only printed.
		Properties props = new Properties();
		String repoConfigFile = getRepositoryConfigFile();
		if (fileExist(repoConfigFile)) {
			try {
				FileInputStream fis = new FileInputStream(repoConfigFile);
				props.load(fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props;

	}

	@Override
	public String getModelRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		// The file is reread on every call, so edits to it take effect without a restart.
		repoPath = props.getProperty("ModelRepository", getDefaultModelRepoPath());
		return repoPath;
	}

	@Override
	public String getRuleRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("RuleRepository", getDefaultRuleRepoPath());
		return repoPath;
	}

	@Override
	public String getPropertyRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("PropertyRepository", getDefaultPropertyRepoPath());
		return repoPath;
	}

	@Override
	public String getTenantRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("TenantRepository", getDefaultTenantRepoPath());
		return repoPath;
	}

	private String getDefaultRepositoryBasePath() {
		// Example: with no usable system property and user.home "C:\home", the base is
		// "C:/home/omniconfigurator" and the default model path "C:/home/omniconfigurator/models".
		if (getConfiguredRepositoryBasePath() != null) {
			return getConfiguredRepositoryBasePath();
		}
		String repoPath = System.getProperty("user.home");
		return buildRepoPath(repoPath);
	}
	
	
	protected String getRepositoryConfigFile() {
		// The file lives inside the base path, so moving the base also moves the file.
		String repoConfigFile = getDefaultRepositoryBasePath() + "/repository.properties";

		return repoConfigFile;
	}

	protected String getDefaultModelRepoPath() {
		return getDefaultRepositoryBasePath() + "/models";
	}

	protected String getDefaultPropertyRepoPath() {
		return getDefaultRepositoryBasePath() + "/properties";
	}

	protected String getDefaultRuleRepoPath() {
		return getDefaultRepositoryBasePath() + "/rules";
	}

	protected String getDefaultTenantRepoPath() {
		return getDefaultRepositoryBasePath() + "/tenants";
	}
	
	protected String getDefaultImportRepoPath() {
		return getDefaultRepositoryBasePath() + "/imports";
	}
	protected String getDefaultExportRepoPath() {
		return getDefaultRepositoryBasePath() + "/exports";
	}
	
	protected String getDefaultExtensionsRepoPath() {
		return getDefaultRepositoryBasePath() + "/extensions";
	}
	private boolean fileExist(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	@Override
	public String getExtensionsRepoPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("ExtensionsRepository", getDefaultExtensionsRepoPath());
		return repoPath;
	}

	private String getConfiguredRepositoryBasePath() {
		String configuredRepoPath = System.getProperty("configurator.repository.path");
		if (configuredRepoPath != null &&
				configuredRepoPath.trim().length() > 0 && fileExist(configuredRepoPath)) {
			return buildRepoPath(configuredRepoPath);
		}
		
		return null;
		
	}

	
	
	private String buildRepoPath(String path) {
		// The regex matches one backslash, turning Windows separators into forward slashes.
		path = path.replaceAll("\\\\", "/");
		path = path + "/" + "omniconfigurator";
		return path;
	}

	@Override
	public String getImportRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("ImportRepository", getDefaultImportRepoPath());
		return repoPath;
	}

	@Override
	public String getExportRepositoryPath() {
		String repoPath = null;
		Properties props = getRepositoryPathProperties();
		repoPath = props.getProperty("ExportRepository", getDefaultExportRepoPath());
		return repoPath;
	}


}
