/*
 * Header and claim names, accepted RSA signature algorithms and truststore property keys shared by
 * the JWT verification classes.
 */
package com.ibm.configurator.sterling.userauth.verify;

public class JWTConstants {

    public static final String BEARER = "Bearer ";
	public static final String HEADER_KEYID = "kid";
	public static final String HEADER_ALGORITHM = "alg";

	public static final String CLAIM_ISSUER = "iss";
	public static final String CLAIM_SUBJECT = "sub";
	public static final String CLAIM_AUDIENCE = "aud";
	public static final String CLAIM_EXPIRATION = "exp";
	public static final String CLAIM_ISSUEDAT = "iat";
	
	public static final String RSA = "RSA";
    /**
     * These three are the only algorithms that preValidate and the consumer whitelist accept;
     * preValidate compares them ignoring case.
     */
    public static final String ALG_RSA_256 = "RS256";
    public static final String ALG_RSA_384 = "RS384";
    public static final String ALG_RSA_512 = "RS512";
    
    /**
     * TruststoreSigningKeyLoader reads these as JVM system properties, not as tenant properties.
     */
    public static final String JWT_TRUST_STORE = "jwt.auth.trustStore";
    public static final String JWT_TRUST_STORE_PASS = "jwt.auth.trustStorePassword";
    public static final String KEYSTORE_TYPE_JKS = "JKS";
}
