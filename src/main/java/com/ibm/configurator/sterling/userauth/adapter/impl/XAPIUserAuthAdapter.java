/*
 * Checks a user's credentials by calling a remote login API that is configured per tenant.
 * canAuthenticateUser reads from tenant properties which authParams keys hold the user name and
 * password, then builds an escaped Login XML request. It sends that request with the tenant's
 * service credentials through XAPIHelper. The user is accepted only if the response's LoginID
 * equals the user id that was sent. The jwtToken argument is not read.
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

public class XAPIUserAuthAdapter implements UserAuthAdapter {

    @Override
    public boolean canExecuteAction(String action, Map<String, String> authParams, String tenantId) {
        // Every action is permitted for every caller and tenant.
        return true;
    }

    @Override
    public boolean canAuthenticateUser(Map<String, String> authParams, String tenantId, String jwtToken) throws Exception {

        boolean valid = false;
        Properties props=PropertyHelper.getTenantProperties(tenantId);
        String orgCode = props.getProperty("cnfg.TENANTID.userauth.provider.orgcode".replaceFirst("TENANTID", tenantId));
        String usernameParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.username".replaceFirst("TENANTID", tenantId));
        String passwordParam = props.getProperty("cnfg.TENANTID.userauth.provider.authParam.password".replaceFirst("TENANTID", tenantId));

        String userId = "";
        // A missing map or key leaves the value as an empty string, which the void check below
        // turns into a false result without a service call.
        if(authParams != null && authParams.get(usernameParam) != null)
            userId = authParams.get(usernameParam);

        String password = "";
        if(authParams != null && authParams.get(passwordParam) != null)
            password = authParams.get(passwordParam);

        if(!Utils.isVoid(userId) && !Utils.isVoid(password)){
            String apiInput = createLoginAPIInput(userId, password, orgCode);
            String apiTemplate = "";

            String url = props.getProperty("cnfg.TENANTID.userauth.provider.url".replaceFirst("TENANTID", tenantId));
            String uname = props.getProperty("cnfg.TENANTID.userauth.provider.username".replaceFirst("TENANTID", tenantId));
            String passwd = props.getProperty("cnfg.TENANTID.userauth.provider.password".replaceFirst("TENANTID", tenantId));

            // Returns false without calling the service if the URL, service user or service
            // password is missing or blank.
            if(url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0){
                Document apiOutput = XAPIHelper.invokeAPI(url, "login", apiInput, apiTemplate, null, uname, passwd);
                valid = isValidUser(apiOutput, userId);
            }
        }

        return valid;
    }

    private boolean isValidUser(Document apiOutput, String userId){
        boolean valid=false;
        // The LoginID comparison is exact and case-sensitive; any exception, such as a null
        // document, is logged and treated as a failed login rather than thrown.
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

        return LOGIN_API_INP.replace("ORG_CODE", escapeXmlAttribute(orgCode)).replace("LOGIN_ID", escapeXmlAttribute(userId)).replace("PASSWORD", escapeXmlAttribute(password));
    }

    // Escapes a value so it can be placed inside a quoted XML attribute
    private static String escapeXmlAttribute(String value){
        if(value == null)
            return null;
        // The & character is replaced first so the entities added after it are not escaped again;
        // e.g. <a> becomes &lt;a&gt;, not &amp;lt;a&amp;gt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
