/*
 * Contract for loading the key that verifies a JWT's signature, given its issuer and its still
 * unverified header.
 */
package com.ibm.configurator.sterling.userauth.verify;

import java.security.Key;
import java.util.Map;

public interface IJWTVerificationKeyLoader {

    public abstract Key loadKeyForVerification(String issuerId, Map<String, Object> unverifiedJWTHeader)
            throws JWTKeyLoadException;

}
