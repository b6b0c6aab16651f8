/*
 * Authenticates a user for a tenant by reading that tenant's properties and calling a remote API
 * through XAPIHelper. canAuthenticateUser picks the mode from the tenant's authtype property:
 * STANDARD checks an access token with getAccessTokenDetails, and any other value uses login with
 * a user id and password. Property values name which request-map entries hold the username,
 * password or token, so the map keys are themselves configuration. A user passes only when the
 * returned document's root attributes match the supplied user id, plus both token flags for
 * STANDARD; empty input or missing connection properties give false without a call.
 */
package com.ibm.configurator.sterling.userauth.adapter.impl;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

public class XAPIUserAuthAdapterV2 implements UserAuthAdapter {

	/**
	 * Key template; the first "TENANTID" is replaced by the tenant id, so tenant T1 reads
	 * "cnfg.T1.userauth.authentication.authtype".
	 */
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE = "cnfg.TENANTID.userauth.authentication.authtype";
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC = "BASIC";
	public static final String USERAUTH_AUTHENTICATION_AUTHTYPE_STANDARD = "STANDARD";
	
	/**
	 * The value of this property is the name of the request-map entry that carries the token, not
	 * the token itself.
	 */
	public static final String USERAUTH_PROVIDER_AUTHPARAM_TOKEN = "cnfg.TENANTID.userauth.provider.authParam.token";

	public static final String GET_TOKEN_DETAILS_API = "getAccessTokenDetails";

	@Override
	public boolean canExecuteAction(String action, Map<String, String> map, String tenantId) {
		return true;
	}

	@Override
	public boolean canAuthenticateUser(Map<String, String> map, String tenantId) throws Exception {

		boolean valid = false;

		Properties props = PropertyHelper.getTenantProperties(tenantId);

		String orgCode = props.getProperty("cnfg.TENANTID.userauth.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String authType = props.getProperty(USERAUTH_AUTHENTICATION_AUTHTYPE.replaceFirst("TENANTID", tenantId));

		// A blank or absent authtype falls back to BASIC, so a tenant with no setting uses login.
		if (Utils.isVoid(authType))
			authType = USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC;
		
		switch (authType) {
		case USERAUTH_AUTHENTICATION_AUTHTYPE_STANDARD:
			valid = performStandardAuth(map, tenantId, props, orgCode);
			break;
		case USERAUTH_AUTHENTICATION_AUTHTYPE_BASIC:
		// Any unrecognised value, such as "OAUTH", also ends up in basic login.
		default:
			valid = performBasicAuth(map, tenantId, props, orgCode);
			break;
	}

		return valid;
	}

	/**
	 * Looks up the user id and token in the request map under the configured key names, then asks
	 * the service for the token details and compares them with that user id.
	 */
	protected boolean performStandardAuth(Map<String, String> map, String tenantId, Properties props,
			String orgCode) throws Exception {

		boolean valid = false;

		String usernameParam = props
				.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
		String tokenParam = props.getProperty(USERAUTH_PROVIDER_AUTHPARAM_TOKEN.replaceFirst("TENANTID", tenantId));

		String userId = "";
		// A null map or an absent entry leaves the empty string, which makes the check below fail
		// and the method return false.
		if (map != null && map.get(usernameParam) != null)
			userId = map.get(usernameParam);

		String token = "";
		if (map != null && map.get(tokenParam) != null)
			token = map.get(tokenParam);

		if (!Utils.isVoid(userId) && !Utils.isVoid(token)) {

			String apiInput = createGetAccessTokenDetailsAPIInput(token);
			// An empty template is passed, so the output shape is left to XAPIHelper and the
			// service.
			String apiTemplate = "";
			String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));
			String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
			String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));

			// All three connection properties must be set; otherwise no call is made and valid
			// stays false.
			if (!Utils.isVoid(url) && !Utils.isVoid(uname) && !Utils.isVoid(passwd)) {
				// Exceptions from invokeAPI are not caught here and reach the caller through the
				// throws clause.
				Document apiOutput = XAPIHelper.invokeAPI(url, GET_TOKEN_DETAILS_API, apiInput, apiTemplate, null, uname, passwd);
				valid = isValidToken(apiOutput, userId);
			}

		}

		return valid;
	}

	/**
	 * Same flow as the standard path, but it sends user id, password and the tenant's orgcode to
	 * the "login" API and checks the LoginID that comes back.
	 */
	protected boolean performBasicAuth(Map<String, String> map, String tenantId, Properties props,
			String orgCode) throws Exception {

		boolean valid = false;

		String usernameParam = props
				.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
		String passwordParam = props
				.getProperty("cnfg.TENANTID.userauth.provider.authParam.password".replaceFirst("TENANTID", tenantId));

		String userId = "";
		if (map != null && map.get(usernameParam) != null)
			userId = map.get(usernameParam);

		String password = "";
		if (map != null && map.get(passwordParam) != null)
			password = map.get(passwordParam);

		if (!Utils.isVoid(userId) && !Utils.isVoid(password)) {

			// The orgcode property read in canAuthenticateUser becomes the EnterpriseCode
			// attribute of the login request.
			String apiInput = createLoginAPIInput(userId, password, orgCode);
			String apiTemplate = "";
			String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));
			String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
			String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));

			if (!Utils.isVoid(url) && !Utils.isVoid(uname) && !Utils.isVoid(passwd)) {
				Document apiOutput = XAPIHelper.invokeAPI(url, "login", apiInput, apiTemplate, null, uname, passwd);
				valid = isValidUser(apiOutput, userId);
			}

		}

		return valid;
	}

	/**
	 * The user is valid only if the root element's LoginID equals userId exactly, case included;
	 * an absent attribute yields "" and fails, and a null document throws inside the try and
	 * yields false.
	 */
	private boolean isValidUser(Document apiOutput, String userId) {
		boolean valid = false;
		try {
			ConfiguratorLogger.debug(getClass(), "apiOutput=" + Utils.getXMLDocString(apiOutput));
			String loginId = apiOutput.getDocumentElement().getAttribute("LoginID");
			valid = loginId.equals(userId);
		} catch (Exception ex) {
			ConfiguratorLogger.debug(getClass(), "Exception while trying to login: Invalid login" + ex);
			valid = false;
		}

		return valid;
	}

	private String createLoginAPIInput(String userId, String password, String orgCode) {
		final String LOGIN_API_INP = "<Login EnterpriseCode=\"ORG_CODE\" LoginID=\"LOGIN_ID\" Password=\"PASSWORD\" />";

		// Every value is escaped before it goes into the quoted attributes, so quotes or angle
		// brackets in input cannot change the XML. Example: a password with a double quote becomes
		// &quot; inside the attribute.
		return LOGIN_API_INP.replace("ORG_CODE", escapeXmlAttribute(orgCode))
				.replace("LOGIN_ID", escapeXmlAttribute(userId)).replace("PASSWORD", escapeXmlAttribute(password));
	}

	/**
	 * Builds a single AccessToken element whose TokenValue holds the escaped token.
	 */
	private String createGetAccessTokenDetailsAPIInput(String token) {
		final String GET_TOKEN_INP = "<AccessToken TokenValue=\"TOKEN_VALUE\"/>";
		return GET_TOKEN_INP.replace("TOKEN_VALUE", escapeXmlAttribute(token));
	}

	// Escapes a value so it can be placed inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		// Null passes through as null.
		if (value == null)
			return null;
		// The ampersand must be replaced first; otherwise the & in the other entities would be
		// escaped again, turning &lt; into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * All three root attributes must agree: ActiveFlag "Y", IsValid "Y" and UserId equal to
	 * userId; for example UserId="u1", IsValid="Y", ActiveFlag="N" gives false.
	 */
	private boolean isValidToken(Document apiOutput, String userId) {

		boolean valid = false;

		try {
			ConfiguratorLogger.debug(getClass(), "apiOutput=" + Utils.getXMLDocString(apiOutput));
			String loginId = apiOutput.getDocumentElement().getAttribute("UserId");
			String isValid = apiOutput.getDocumentElement().getAttribute("IsValid");
			String activeFlag = apiOutput.getDocumentElement().getAttribute("ActiveFlag");
			valid = "Y".equals(activeFlag) && "Y".equals(isValid) && loginId.equals(userId);
		} catch (Exception ex) {
			ConfiguratorLogger.debug(getClass(), "Exception while trying to login: Invalid login" + ex);
			valid = false;
		}

		return valid;
	}

}
