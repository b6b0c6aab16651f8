/*
 * Supplies the jose4j signature check with its verification key, which is chosen from the token's
 * header and claims read before verification rather than from the JWS passed in. The issuer and
 * the key loader name select a loader through JWTIssuerConfig, and that loader returns the key for
 * the issuer and header.
 */
package com.ibm.configurator.sterling.userauth.verify;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.security.Key;
import java.util.List;
import java.util.Map;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.UnresolvableKeyException;

public class DefaultVerificationKeyResolver implements VerificationKeyResolver {
    
    Map<String, Object> unverifiedJwtHeader;
    Map<String, Object> unverifiedjwtClaims;
    String keyloaderName;

    public DefaultVerificationKeyResolver(Map<String, Object> unverifiedJwtHeader,
            Map<String, Object> unverifiedjwtClaims, String keyloader) {
        this.unverifiedJwtHeader = unverifiedJwtHeader;
        this.unverifiedjwtClaims = unverifiedjwtClaims;
        this.keyloaderName = keyloader;
    } 

    /**
     * Both arguments are ignored; the key depends only on the maps given to the constructor, so
     * one resolver serves one token.
     */
    @Override
    public Key resolveKey(JsonWebSignature jws, List<JsonWebStructure> nestingContext) throws UnresolvableKeyException {
        ConfiguratorLogger.debug(this.getClass(),"In DefaultVerificationKeyResolver::resolveKey() method");
        return loadKeyFromStore();
    }
    
    
    private Key loadKeyFromStore() {
        Key fetchedKey = null;
        String issuer = (String)unverifiedjwtClaims.get(JWTConstants.CLAIM_ISSUER);
        String kid = (String)unverifiedJwtHeader.get(JWTConstants.HEADER_KEYID);

        IJWTVerificationKeyLoader keyLoader = getVerificationKeyLoader(issuer);
        fetchedKey = keyLoader.loadKeyForVerification(issuer, unverifiedJwtHeader);
        
        // A key that Utils.isVoid rejects becomes a JWTVerificationException naming the issuer and
        // kid, so an absent key is reported here rather than inside jose4j.
        if(Utils.isVoid(fetchedKey)){
            throw new JWTVerificationException("No secret/public key found for issuer:"+issuer+", kid:"+kid);
        }
        
        return fetchedKey;
    }
    
    private IJWTVerificationKeyLoader getVerificationKeyLoader(String issuer){
        ConfiguratorLogger.debug(this.getClass(),"Verification KeyLoader: "+keyloaderName);
        // A new JWTIssuerConfig, and with it a new loader instance, is built on every call.
        JWTIssuerConfig config = JWTIssuerConfig.getConfig(issuer, keyloaderName);
        IJWTVerificationKeyLoader keyLoader = config.getVerificationKeyLoader();
        
        return keyLoader;
    }

}
