/*
 * Builds the product version info once from the classpath resource versionInfo.properties and
 * returns the same cached object on later calls.
 */
package com.ibm.configurator.utils;

import com.ibm.configurator.dataobjects.VersionInfo;

import java.io.IOException;
import java.util.Properties;

public class VersionManager {
	
	/**
	 * Private so the class is reached only through its static method.
	 */
	private VersionManager(){
		
	}
	
	private static VersionInfo versionInfo = null;
	
	public static VersionInfo getVersion() throws IOException {
		if(versionInfo == null) {
			Properties properties = new Properties();
			properties.load(VersionManager.class.getResourceAsStream("/versionInfo.properties"));
			versionInfo = new VersionInfo();
			versionInfo.setProductName("Omni Configurator");
			// A missing version or build key leaves that field null.
			versionInfo.setVersion(properties.getProperty("version"));
			versionInfo.setBuild(properties.getProperty("build"));
		}
		return versionInfo;
	}
}
