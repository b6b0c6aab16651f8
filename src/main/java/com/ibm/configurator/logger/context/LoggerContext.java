/*
 * Mutable holder for three strings that describe a logging context: an organisation code, a log
 * level and an API name. The constructor sets all three together, and setters can change each one
 * later.
 */
package com.ibm.configurator.logger.context;

public class LoggerContext {	

	private String orgCode;	
	private String logLevel;	
	private String apiName;
	
	/**
	 * No argument is checked, so any field may hold null.
	 */
	public LoggerContext(final String orgCode, final String logLevel, final String apiName) {
		super();
		this.orgCode = orgCode;
		this.logLevel = logLevel;
		this.apiName = apiName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
		
	
	
}
