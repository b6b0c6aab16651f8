/*
 * Loads optional extension settings from the property repository and builds a class loader over
 * the jar files in the extensions repository, finding both through RepositoryHelper. The first
 * initialize call reads the settings once into a shared static Properties, and getProperties
 * returns that same object, which stays empty until initialize runs. Resource lookup tries this
 * class's own loader before the extension jars.
 */
package com.ibm.configurator.extensions;

import com.ibm.configurator.repository.adapter.RepositoryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

public class ExtensionsManager {
	private static Properties props = new Properties();
	/**
	 * Set after the first attempt even when the file is absent or loading failed, so later calls
	 * never retry.
	 */
	private static boolean _initialized = false;

	public static Properties initialize() {
		if (!_initialized) {
			// read configurator-ext.properties from property repository if
			// existing
			try {
				File confExtFile = new File(
						RepositoryHelper.getPropertyRepoPath()
								+ "/configurator-ext.properties");
				if (confExtFile.exists()) {
					FileInputStream fis = new FileInputStream(confExtFile);
					props.load(fis);
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			_initialized = true;
		}
		return props;
	}

	public static Properties getProperties() {
		return props;
	}

	/**
	 * Builds a fresh loader on every call, so jars added to the directory are picked up; its
	 * parent is the context class loader, which is consulted first.
	 */
	public static URLClassLoader getExtensionClassLoader() {
		String exptensionRepo = RepositoryHelper.getExtensionsRepoPath();
		File dir = new File(exptensionRepo);

		String[] jarFiles = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".jar");
			}
		});
		// a missing or unreadable directory yields no jars
		if (jarFiles == null) {
			jarFiles = new String[0];
		}

		URL[] urls = new URL[jarFiles.length];
		int count = 0;
		for (String jarFile : jarFiles) {
			File absPath = new File(exptensionRepo + "/" + jarFile);
			try {
				urls[count++] = absPath.toURL();
			} catch (MalformedURLException e) {
			}
		}
		URLClassLoader extensionClassLoader = new URLClassLoader(urls,
				Thread.currentThread().getContextClassLoader());
		return extensionClassLoader;
	}

	public static InputStream getResourceAsStream(String resName) {
		InputStream is = getResourceAsInputStream(
				ExtensionsManager.class.getClassLoader(), resName);
		if (is == null) {
			is = getResourceAsInputStream(getExtensionClassLoader(), resName);
		}
		return is;
	}

	private static InputStream getResourceAsInputStream(
			ClassLoader classLoader, String resName) {
		InputStream is = classLoader.getResourceAsStream(resName);
		// Class loader resource names take no leading slash, so /a/b.xml is retried as a/b.xml.
		if (is == null && resName.startsWith("/")) {
			is = classLoader.getResourceAsStream(resName.substring(1));
		}
		return is;
	}
}
