/*
 * A servlet filter that decides per request whether to authenticate and, if needed, asks the
 * tenant's user auth adapter for a verdict. The tenant comes from /organization/{orgCode} in the
 * path or, failing that, from defaultOrganizationForAuth in configurator.properties. init loads
 * the exclusion patterns from the filter init parameter exclude-url-patterns and from the property
 * file. Matching paths, preflights that ask for an authorization header, and tenants with
 * authentication disabled skip the check. A failed check gets 401, and a missing default
 * organization gets 500, without running the chain.
 */
package com.ibm.configurator.rest.filter;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.ibm.configurator.userauth.adapter.AuthLoginHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserAuthenticationFilter implements Filter{

    /**
     * Comma-separated regexes from the init parameter; null when that parameter is absent or void.
     */
    private String[] excludeURLs;
    private String[] excludeURLsFromProperty;
    /**
     * Used for paths that are not under /organization; a missing value makes those requests fail
     * with 500.
     */
    private String defaultOrganizationForAuth;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        //Load exclusion url from init parameters
        String excludeURLString = filterConfig.getInitParameter("exclude-url-patterns");
        if(!Utils.isVoid(excludeURLString)){
            excludeURLs = excludeURLString.split(",");
        }
        // This throws a YFCException when configurator.properties is missing or unreadable, so
        // init fails and the filter does not start.
        Properties props = getPropertiesFromPropertiesFolder();
        String excludeURLsFromPropertyFile = props.getProperty("excludeUrlPatterns");
        if(!Utils.isVoid(excludeURLsFromPropertyFile)){
            excludeURLsFromProperty = excludeURLsFromPropertyFile.split(",");
        }
        defaultOrganizationForAuth = props.getProperty("defaultOrganizationForAuth");
        ConfiguratorLogger.debug(this.getClass(), "Initializating UserAuthenticationFilter...");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest aHttpServletRequest = (HttpServletRequest) request;
        // Browsers send preflights without credentials, so an OPTIONS request that announces an
        // authorization header is let through without any check.
        if ("OPTIONS".equalsIgnoreCase(aHttpServletRequest.getMethod())){
            //handles authorization token for preflight options
            String requestHeaderStr = aHttpServletRequest.getHeader("Access-Control-Request-Headers");
            if(!Utils.isVoid(requestHeaderStr)){
                // The split values are not trimmed or lowercased, so only an entry that is exactly
                // "authorization" after splitting matches.
                List<String> requestHeaders = Arrays.asList(aHttpServletRequest.getHeader("Access-Control-Request-Headers").split(","));

                if(requestHeaders.contains("authorization")){
                    chain.doFilter(request, response);
                    return;
                }
            }
        }
        String pathInfo = aHttpServletRequest.getPathInfo();
        ConfiguratorLogger.debug(this.getClass(), "pathInfo: " + pathInfo);
        boolean isAuthenticationRequired = false;
        String orgCode = "";
        // Paths that are null or match either exclusion list skip all checks and reach the chain
        // at the end of the method.
        if(pathInfo != null && !isExcludePath(pathInfo) && !isExcludePathFromProperty(pathInfo)){
            //pathParts should contain atleast 2 elements '/organization/{orgCode}'; length>1
            //path should begin with "organization" -> pathParts[1]
            String[] pathParts = pathInfo.split("/");
            if(pathParts  != null && pathParts.length > 1 && pathParts[1].equals("organization") ){
                orgCode = pathParts[2];
            } else {
                // Example: with path "/version" and defaultOrganizationForAuth=ACME, the ACME
                // tenant settings decide whether the request is authenticated.
                orgCode = defaultOrganizationForAuth;
                if(orgCode == null || orgCode.length() < 1) {
                    ConfiguratorLogger.debug(this.getClass(), "API " + pathInfo + " request failed. Default organization not specified.");
                    setErrorResponseForNoDefaultOrg(response);
                    // Setting the flag here keeps the chain from running, so the client only
                    // receives the 500 status.
                    isAuthenticationRequired = true;
                }
            }

            ConfiguratorLogger.debug(this.getClass(), "Organization code is: " + orgCode);
            if(orgCode != null && orgCode.length() >= 1){
                isAuthenticationRequired = true;
                // Authentication is controlled per tenant by a property whose key has TENANTID as
                // a placeholder for the org code.
                boolean isAuthenticationEnabled = Utils.isTrue(PropertyHelper.getTenantPropertyValue(orgCode, "cnfg.TENANTID.userauth.authentication.enabled") );
                if(isAuthenticationEnabled){
                    ConfiguratorLogger.debug(this.getClass(), "User Authentication is enabled. Authenticating the user...");

                    String bearerToken = AuthLoginHelper.readBearerToken(aHttpServletRequest);
                    Properties tenantProperties = PropertyHelper.getTenantProperties(orgCode);

                    Set<Map.Entry<Object, Object>> entrySet = tenantProperties.entrySet();
                    Map<String, String> authParamMap = new HashMap<>();
                    // Example: for org ACME the pattern is
                    // "cnfg.ACME.userauth.provider.authParam.(.+)"; the dots are regex wildcards,
                    // so they also match any character.
                    String regex = "cnfg.TENANTID.userauth.provider.authParam.(.+)".replaceAll("TENANTID", orgCode);
                    for (Map.Entry<Object, Object> entry : entrySet) {
                        if(((String) entry.getKey()).matches(regex)){
                            // Each matching property's value names a request parameter, and the
                            // map pairs that name with the parameter's value, or with null when it
                            // is absent.
                            authParamMap.put((String) entry.getValue(), aHttpServletRequest.getParameter((String) entry.getValue()));
                        }
                    }


                    UserAuthAdapter userAuthAdaptor = null;
                    try{
                        userAuthAdaptor = AdapterFactoryHelper.getUserAuthAdapter(orgCode);
                        boolean isValid = userAuthAdaptor.canAuthenticateUser(authParamMap, orgCode, bearerToken);
                        ConfiguratorLogger.debug(this.getClass(), "is valid user: " + isValid);
                        if(isValid){
                            chain.doFilter(request, response);
                        }else{
                            setErrorResponse(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setErrorResponse(response);
                    }

                }else{
                    ConfiguratorLogger.debug(this.getClass(), "User Authentication is not enabled.");
                    // Resetting the flag lets the request reach the chain at the end, as if no
                    // authentication were needed.
                    isAuthenticationRequired = false;

                }
            }

        }
        // Reached with false only when no check ran, so the chain runs exactly once or not at all
        // per request.
        if(!isAuthenticationRequired){
            chain.doFilter(request, response);
        }
    }

    /**
     * String.matches needs the whole path to match the trimmed pattern, so "/version" does not
     * match "/ver" but does match "/ver.*".
     */
    private boolean isExcludePath(String pathInfo) {
        boolean isExclude = false;
        if(!Utils.isVoid(excludeURLs)){
            for (String exclusionRegex : excludeURLs) {
                if(pathInfo.matches(exclusionRegex.trim())){
                    isExclude = true;
                    ConfiguratorLogger.debug(this.getClass(), "Request path info matches 'exclude-url-patterns'.");
                    break;
                }
            }
        }
        return isExclude;
    }

    private boolean isExcludePathFromProperty(String pathInfo) {
        boolean isExclude = false;
        if(!Utils.isVoid(excludeURLsFromProperty)){
            for (String exclusionRegex : excludeURLsFromProperty) {
                if(pathInfo.matches(exclusionRegex.trim())){
                    isExclude = true;
                    ConfiguratorLogger.debug(this.getClass(), "Request path info matches 'excludeUrlPatterns'.");
                    break;
                }
            }
        }
        return isExclude;
    }

    private Properties getPropertiesFromPropertiesFolder() {
        // Location of property files.....
        String propertyFilesLoc = RepositoryHelper.getPropertyRepoPath();

        File configProps = new File(propertyFilesLoc, "configurator.properties");

        Properties ret = new Properties();
        InputStream is = null;
        YFCException aYFCException = null;
        try {
            // On success the stream is closed here; the null test always passes because a
            // constructor never returns null.
            if (configProps.exists() && (is = new FileInputStream(configProps)) != null) {
                ret.load(is);
                is.close();
            } else {
                aYFCException = new YFCException("YIC10016");
                aYFCException.setAttribute("fileDir", propertyFilesLoc);
                aYFCException.setAttribute("fileName", "configurator.properties");
                throw aYFCException;
            }
        } catch (Exception ex) {
            aYFCException = new YFCException(ex, "YIC10016");
            aYFCException.setAttribute("fileDir", propertyFilesLoc);
            aYFCException.setAttribute("fileName", "configurator.properties");
            throw aYFCException;
        }
        return ret;
    }

    /**
     * Only the status is set, with no body, and the chain is skipped by the caller.
     */
    private void setErrorResponseForNoDefaultOrg(ServletResponse response) {
        if(response instanceof HttpServletResponse){
            HttpServletResponse httpServletResponse = (HttpServletResponse) response;
            httpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sets 401 without a body or a WWW-Authenticate header; a non-HTTP response is left untouched.
     */
    private void setErrorResponse(ServletResponse response) {
        if(response instanceof HttpServletResponse){
            HttpServletResponse httpServletResponse = (HttpServletResponse) response;
            httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    @Override
    public void destroy() {

    }

}
