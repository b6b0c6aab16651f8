/*
 * Holds a tenant's security settings as read from XML by Jackson, currently a single CORS block
 * whose values are kept as raw strings. The tenant id takes no part in reading or writing and is
 * assigned by the caller after parsing. The nested CORSConfiguration turns a comma-separated
 * allowed-origin value into the allowedDomains list.
 */
package com.ibm.configurator.security;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * NON_EMPTY leaves null and empty values out of written output; ignoreUnknown skips unrecognised
 * XML elements on read instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown=true)
public class SecurityConfiguration {
	
	private CORSConfiguration iCORSConfiguration = null;
	private String iTenantId = null;
	
	@JacksonXmlProperty(localName = "CORSConfiguration")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public CORSConfiguration getiCORSConfiguration() {
		return iCORSConfiguration;
	}
	public void setiCORSConfiguration(CORSConfiguration iCORSConfiguration) {
		this.iCORSConfiguration = iCORSConfiguration;
	}
	/**
	 * Ignoring the getter hides the whole property from Jackson, so the id can only arrive through
	 * setiTenantId.
	 */
	@JsonIgnore
	public String getiTenantId() {
		return iTenantId;
	}
	public void setiTenantId(String iTenantId) {
		this.iTenantId = iTenantId;
	}
	public static class CORSConfiguration {
		private String accessControlAllowHeaders;
		private String accessControlAllowCredentials;
		private String accessControlExposeHeaders;
		private String accessControlMaxAge;
		private String accessControlAllowMethods;
		private List<String> allowedDomains;
		
		public CORSConfiguration(String pAccessControlAllowOrigin) {
		}
		
		public CORSConfiguration() {
		}
		
		@JacksonXmlProperty
		public String getAccessControlAllowHeaders() {
			return accessControlAllowHeaders;
		}
		public void setAccessControlAllowHeaders(
				String accessControlAllowHeaders) {
			this.accessControlAllowHeaders = accessControlAllowHeaders;
		}
		@JacksonXmlProperty()
		public String getAccessControlAllowCredentials() {
			return accessControlAllowCredentials;
		}
		public void setAccessControlAllowCredentials(
				String accessControlAllowCredentials) {
			this.accessControlAllowCredentials = accessControlAllowCredentials;
		}
		@JacksonXmlProperty()
		public String getAccessControlExposeHeaders() {
			return accessControlExposeHeaders;
		}
		public void setAccessControlExposeHeaders(String accessControlExposeHeaders) {
			this.accessControlExposeHeaders = accessControlExposeHeaders;
		}
		/**
		 * Write-only, with no matching getter, so the origin value survives only as
		 * allowedDomains. A null argument leaves the current list untouched, and any other value
		 * replaces it with a new list.
		 */
		@JacksonXmlProperty()
		public void setAccessControlAllowOrigin(String accessControlAllowOrigin) {
			if(accessControlAllowOrigin != null){
				this.allowedDomains = new ArrayList<String>();
				// Only the outer ends are trimmed, and the split removes at most one whitespace
				// character after each comma. For example, " a.com, b.com,c.com " gives [a.com,
				// b.com, c.com], while "a,  b" leaves a leading space on " b".
				String [] allowOriginList = accessControlAllowOrigin.trim().split(",\\s?");
				for(String origin : allowOriginList){
					allowedDomains.add(origin);
				}
			}
		}
		@JacksonXmlProperty()
		public String getAccessControlMaxAge() {
			return accessControlMaxAge;
		}
		public void setAccessControlMaxAge(String accessControlMaxAge) {
			this.accessControlMaxAge = accessControlMaxAge;
		}
		@JacksonXmlProperty()
		public String getAccessControlAllowMethods() {
			return accessControlAllowMethods;
		}
		public void setAccessControlAllowMethods(String accessControlAllowMethods) {
			this.accessControlAllowMethods = accessControlAllowMethods;
		}
		/**
		 * Ignored by Jackson, so the list is filled only by the origin setter or
		 * setAllowedDomains.
		 */
		@JsonIgnore
		public List<String> getAllowedDomains() {
			return allowedDomains;
		}
		public void setAllowedDomains(List<String> allowedDomains) {
			this.allowedDomains = allowedDomains;
		}
		
	}
}
