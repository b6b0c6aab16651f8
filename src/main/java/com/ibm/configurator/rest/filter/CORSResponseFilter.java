/*
 * Adds CORS headers to responses of requests that carry an Origin header, starting from permissive
 * defaults. Per-organization settings can then narrow or override those defaults. The organization
 * comes from the thread's LoggerContext, which LogFilter sets while the servlet chain runs for
 * /organization/{orgCode} paths. With no context or no CORS settings the defaults apply as they
 * are.
 */
package com.ibm.configurator.rest.filter;

import com.ibm.configurator.logger.context.LoggerContext;
import com.ibm.configurator.logger.context.LoggerContextHolder;
import com.ibm.configurator.security.SecurityConfiguration;
import com.ibm.configurator.security.SecurityConfigurationHelper;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class CORSResponseFilter implements ContainerResponseFilter {
	@Override
    public void filter(ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) throws IOException {
			
        Response.ok();
        String requestOrigin = requestContext.getHeaderString("Origin");
        // A request without an Origin header gets no CORS headers at all.
        if(requestOrigin == null){
        	return; 
        }
        // The requesting origin is echoed back instead of "*", so the header always names a single
        // origin.
        String accessControlAllowOrigin = requestOrigin; //Allow all origins
        String accessControlAllowMethods = "GET, HEAD, POST, OPTIONS, PUT, DELETE";
        String accessControlAllowCredentials = null; //Credentials only for configured domains
        // Defaults to echoing whatever headers the preflight asked for; this is null on ordinary
        // requests that send no such header.
        String accessControlAllowHeaders = requestContext.getHeaderString("Access-Control-Request-Headers"); //Allow all headers requested. 
        String accessControlMaxAge = "7200"; //2 hours 
        // Without a context, for example on paths outside /organization, no security configuration
        // is looked up and the defaults stand.
        LoggerContext lc = LoggerContextHolder.get();
        SecurityConfiguration aSecurityConfiguration = null;
        if(lc != null){
            String orgCode = lc.getOrgCode();
            aSecurityConfiguration  =  SecurityConfigurationHelper.getSecurityConfiguration(orgCode);
        }
        if(aSecurityConfiguration != null && aSecurityConfiguration.getiCORSConfiguration() != null){
        	SecurityConfiguration.CORSConfiguration aCORSConfiguration =   aSecurityConfiguration.getiCORSConfiguration();
        	List<String> allowedDomains = aCORSConfiguration.getAllowedDomains();
        	String acma = aCORSConfiguration.getAccessControlMaxAge();
        	// A configured max age replaces the default 7200 seconds even when the allowed-domain
        	// list turns out to be empty.
        	if(acma != null) accessControlMaxAge = acma;
        	if(allowedDomains == null || allowedDomains.isEmpty()){ 
        		//Allow all domains; Defaults to the domain from which the request is made in access control allow origin.
        	}else {
        		// Example: with allowedDomains ["*"], any origin passes but explicitOrigin is
        		// false, so no Allow-Credentials header is sent even if one is configured. With
        		// ["X"] and origin X, credentials default to "true" unless overridden.
        		if(allowedDomains.contains("*") || allowedDomains.contains(requestOrigin)){
        			boolean explicitOrigin = allowedDomains.contains(requestOrigin);
        			accessControlAllowCredentials = explicitOrigin ? "true" : null;
        		 	String acam = aCORSConfiguration.getAccessControlAllowMethods();
        	    	if(acam != null) accessControlAllowMethods = acam;
        	    	String acac = aCORSConfiguration.getAccessControlAllowCredentials();
        	    	if(acac != null && explicitOrigin) accessControlAllowCredentials = acac;
					String acah = aCORSConfiguration.getAccessControlAllowHeaders();
					if(acah != null) accessControlAllowHeaders = acah;
        		} else{
        			// A disallowed origin gets a normal response with no CORS headers, so a
        			// browser will refuse to expose it to the calling page.
        			return; //Origin request of host is not allowed.
        		}
        	}
        }
        responseContext.getHeaders().add("Access-Control-Allow-Origin", accessControlAllowOrigin);
        responseContext.getHeaders().add("Access-Control-Allow-Methods", accessControlAllowMethods);
        if(accessControlAllowCredentials != null) {
            responseContext.getHeaders().add("Access-Control-Allow-Credentials", accessControlAllowCredentials);
        }
        responseContext.getHeaders().add("Access-Control-Max-Age", accessControlMaxAge);
        // Empty or absent allowed headers are left out, since an empty Allow-Headers value adds
        // nothing.
        if(null != accessControlAllowHeaders && !accessControlAllowHeaders.equals("")) {
            responseContext.getHeaders().add("Access-Control-Allow-Headers",accessControlAllowHeaders);
        }
    }
}
