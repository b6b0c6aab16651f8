/*
 * Authenticates a user under one of three schemes chosen by a tenant property. canAuthenticateUser
 * reads the tenant's authtype and dispatches. JWT verifies the bearer token passed in, STANDARD
 * looks up an access token through the getAccessTokenDetails API, and BASIC, the fallback, sends a
 * Login request. STANDARD and BASIC find which authParams keys hold the user id and secret, call
 * the remote service with the tenant's service credentials, and compare the response with the user
 * id given.
 */
package com.ibm.configurator.sterling.userauth.adapter.impl;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.ibm.configurator.sterling.userauth.verify.JWTParser;
import com.ibm.configurator.userauth.adapter.AuthLoginHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class XAPIUserAuthAdapterV2 implements UserAuthAdapter {
	
	/**
	 * Key template whose TENANTID is replaced with the tenant id before lookup, e.g.
	 * cnfg.acme.userauth.authentication.authtype.
	 */
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE="cnfg.TENANTID.userauth.authentication.authtype";	
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC="BASIC";	
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE_STANDARD="STANDARD";	
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE_JWT="JWT";	
    public static final String USERAUTH_PROVIDER_AUTHPARAM_TOKEN = "cnfg.TENANTID.userauth.provider.authParam.token";
    public static final String GET_TOKEN_DETAILS_API = "getAccessTokenDetails";

    
	@Override
	public boolean canExecuteAction(String action,
			Map<String, String> authParams, String tenantId) {
		return true;
	}

	@Override
	public boolean canAuthenticateUser(Map<String, String> authParams,
			String tenantId, String jwtToken) throws Exception {

		boolean valid = false;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.userauth.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String authType = props.getProperty(USERAUTH_AUTHENTICATION_AUTHTYPE.replaceFirst("TENANTID", tenantId));
		// A void property selects BASIC. A String switch matches case-sensitively, so a value such
		// as jwt in lower case reaches the default branch and runs basic authentication.
		if(Utils.isVoid(authType))
			authType = USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC;
		ConfiguratorLogger.debug(this.getClass(), "authentication type is:"+authType);
		switch(authType) {
			case USERAUTH_AUTHENTICATION_AUTHTYPE_JWT:
				valid = performJWTAuth(tenantId, jwtToken);
				break;
			case USERAUTH_AUTHENTICATION_AUTHTYPE_STANDARD:
				valid = performStandardAuth(authParams, tenantId, props, orgCode);
				break;
			// default is stacked on the BASIC label, so any unrecognised type falls through to
			// basic authentication.
			default:
			case USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC:
				valid = performBasicAuth(authParams, tenantId, props, orgCode);
			break;
		}
        return valid;
	}

	/**
	 * Only the token is checked, and authParams play no part. An empty token, or one that
	 * AuthLoginHelper.possiblyJwt rejects as not JWT-shaped, returns false before JWTParser is
	 * asked to verify the signature for this tenant.
	 */
	protected boolean performJWTAuth(String tenantId, String jwtToken) {
			boolean isAuthenticatedUser = false;

	        // Logs only whether the token is present, not its value.
	        ConfiguratorLogger.debug(this.getClass(), "jwtToken is:"
					+ (Utils.isVoid(jwtToken) ? "empty" : "present"));

	        if(!Utils.isVoid(jwtToken) ) {
		        boolean isValidJWTTokenstr = AuthLoginHelper.possiblyJwt(jwtToken);
				ConfiguratorLogger.debug(this.getClass(),
						"Received Bearer token");
				ConfiguratorLogger.debug(this.getClass(),
						"has JWT Token valid structure?:" + isValidJWTTokenstr);
				if(isValidJWTTokenstr) {
					isAuthenticatedUser = JWTParser.getInstance().verifySignedJWT(jwtToken, tenantId);
				}
	        }
	        return isAuthenticatedUser;
	}

	/**
	 * The user id and the token must both be non-void in authParams, under the key names
	 * configured for the tenant; otherwise false is returned without a service call.
	 */
	protected boolean performStandardAuth(Map<String, String> authParams,
			String tenantId, Properties props, String orgCode) throws Exception {

		boolean valid = false;;
		String usernameParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
		String tokenParam = props.getProperty(USERAUTH_PROVIDER_AUTHPARAM_TOKEN.replaceFirst("TENANTID", tenantId));
	
		String userId = "";
		if(authParams != null && authParams.get(usernameParam) != null)
		    userId = authParams.get(usernameParam);
		
		String token = "";
		if(authParams != null && authParams.get(tokenParam) != null)
		    token = authParams.get(tokenParam);
	
		if(!Utils.isVoid(userId) && !Utils.isVoid(token)){
		    String apiInput = createGetAccessTokenDetailsAPIInput(token);
		    String apiTemplate = "";
		
		    String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));
		    String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
		    String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));
		
		    // Service URL, user and password must all be non-void; the call uses the same service
		    // credentials as basic login.
		    if(!Utils.isVoid(url)  && !Utils.isVoid(uname)  && !Utils.isVoid(passwd) ){
		        Document apiOutput = XAPIHelper.invokeAPI(url, GET_TOKEN_DETAILS_API, apiInput, apiTemplate, null, uname, passwd);
		        valid = isValidToken(apiOutput, userId);
		    }
		}
		return valid;
	}

	protected boolean performBasicAuth(Map<String, String> authParams,
			String tenantId, Properties props, String orgCode) throws Exception {

		boolean valid = false;;
		String usernameParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
		String passwordParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.password".replaceFirst("TENANTID", tenantId));
	
		String userId = "";
		if(authParams != null && authParams.get(usernameParam) != null)
		    userId = authParams.get(usernameParam);
		
		String password = "";
		if(authParams != null && authParams.get(passwordParam) != null)
		    password = authParams.get(passwordParam);
	
		// Unlike the token path, a null org code also stops the login here, returning false
		// without a call.
		if(!Utils.isVoid(userId) && !Utils.isVoid(password) && orgCode != null){
		    String apiInput = createLoginAPIInput(userId, password, orgCode);
		    String apiTemplate = "";
		
		    String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));
		    String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
		    String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));
		
		    if(!Utils.isVoid(url)  && !Utils.isVoid(uname)  && !Utils.isVoid(passwd) ){
		        Document apiOutput = XAPIHelper.invokeAPI(url, "login", apiInput, apiTemplate, null, uname, passwd);
		        valid = isValidUser(apiOutput, userId);
		    }
		}
		return valid;
	}	

    /**
     * The response's LoginID must equal the submitted user id exactly; any exception, e.g. from a
     * null document, is logged and yields false.
     */
    private boolean isValidUser(Document apiOutput, String userId){
        boolean valid=false;
        try{
            ConfiguratorLogger.debug(this.getClass(), "apiOutput="+Utils.getXMLDocString(apiOutput));
            String loginId = apiOutput.getDocumentElement().getAttribute("LoginID");
            valid = loginId.equals(userId);
        }catch(Exception ex){
            ConfiguratorLogger.debug(this.getClass(), "Exception while trying to login: Invalid login"+ex);
            valid=false;
        }
        return valid;
    }

    private String createLoginAPIInput(String userId, String password, String orgCode){
        String LOGIN_API_INP = "<Login EnterpriseCode=\"ORG_CODE\" LoginID=\"LOGIN_ID\" Password=\"PASSWORD\" />";
        // Each value is escaped before substitution so quotes or ampersands in it stay inside the
        // attribute, e.g. a"b becomes a&quot;b.
        return LOGIN_API_INP.replace("ORG_CODE", escapeXmlAttribute(orgCode)).replace("LOGIN_ID", escapeXmlAttribute(userId)).replace("PASSWORD", escapeXmlAttribute(password));
    }

    private String createGetAccessTokenDetailsAPIInput(String token){
        String GET_TOKEN_INP = "<AccessToken TokenValue=\"TOKEN_VALUE\"/>";
        // The token is escaped the same way before it is placed in TokenValue.
        return GET_TOKEN_INP.replace("TOKEN_VALUE", escapeXmlAttribute(token));
    }

    // Escapes a value so it can be placed inside a quoted XML attribute
    private static String escapeXmlAttribute(String value){
        if(value == null)
            return null;
        // The & character goes first so the entities produced by the later replacements are left
        // as they are.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Accepts only when ActiveFlag and IsValid are both exactly upper-case Y and the UserId
     * attribute equals the submitted user id; a missing attribute reads as an empty string and so
     * fails. Exceptions are logged and give false.
     */
    private boolean isValidToken(Document apiOutput, String userId){
        boolean valid=false;
        try{
            ConfiguratorLogger.debug(this.getClass(), "apiOutput="+Utils.getXMLDocString(apiOutput));
            String loginId = apiOutput.getDocumentElement().getAttribute("UserId");
            String isValid = apiOutput.getDocumentElement().getAttribute("IsValid");
            String activeFlag = apiOutput.getDocumentElement().getAttribute("ActiveFlag");

            valid = "Y".equals(activeFlag) && "Y".equals(isValid) && loginId.equals(userId);
        }catch(Exception ex){
            ConfiguratorLogger.debug(this.getClass(), "Exception while trying to login: Invalid login"+ex);
            valid=false;
        }
        return valid;
    }

}
