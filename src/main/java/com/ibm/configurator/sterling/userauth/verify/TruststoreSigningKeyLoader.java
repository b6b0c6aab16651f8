/*
 * Returns the public key of the certificate stored under the token's kid in a JKS truststore. The
 * truststore's path and password come from JVM system properties, and the issuer is not used. Any
 * failure while loading is rethrown as JWTKeyLoadException.
 */
package com.ibm.configurator.sterling.userauth.verify;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;

public class TruststoreSigningKeyLoader implements IJWTVerificationKeyLoader{

    
    @Override
    public Key loadKeyForVerification(String issuer, Map<String, Object> headerParams){
        return loadPublicKeyFromTrustStore((String)headerParams.get(JWTConstants.HEADER_KEYID));
    }
    
    private Key loadPublicKeyFromTrustStore(String alias){

        String trustStore = System.getProperty(JWTConstants.JWT_TRUST_STORE);
        String pass = System.getProperty(JWTConstants.JWT_TRUST_STORE_PASS);
        ConfiguratorLogger.debug(this.getClass(),"trustStore file location: "+trustStore);

        Key key=null;
        try {  
            // The path is checked to be an existing regular file only when both the path and the
            // password are set.
            if (!Utils.isVoid(trustStore) && !Utils.isVoid(pass)) {
                File file = new File(trustStore);
                if( file == null || ! file.isFile() || !file.exists()){
                    throw new JWTKeyLoadException("trust store location should be a valid file:" + trustStore );
                }
            }
            KeyStore keystore;
            // Try-with-resources closes the stream once the store is loaded; loading with the
            // password also checks the store's integrity.
            try (FileInputStream inputStream = new FileInputStream(trustStore)) {
                keystore = KeyStore.getInstance(JWTConstants.KEYSTORE_TYPE_JKS);
                keystore.load(inputStream, pass.toCharArray());
            }
            ConfiguratorLogger.debug(this.getClass(),"Retriving Certificate for alias: "+alias);
            // The kid header serves as the alias. An alias with no certificate yields null, and
            // the failure that follows is wrapped like any other.
            Certificate cert = keystore.getCertificate(alias);
            ConfiguratorLogger.debug(this.getClass(),"Certificate: "+cert.toString());
            key = cert.getPublicKey();
            ConfiguratorLogger.debug(this.getClass(),"Public Key: "+key);

            return key;
        } catch (Exception e) {
            throw new JWTKeyLoadException("Error loading public certificate from truststore:" + trustStore +", with alias:"+alias, e);
        } 
        
    }
    
}
