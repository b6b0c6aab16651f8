/*
 * Returns the public key for checking a JWT signature, taken from the certificate whose alias
 * matches the token header's kid in a JKS truststore. The truststore path and password come from
 * system properties read on each call, so the file is reopened for every verification, and any
 * failure surfaces as JWTKeyLoadException.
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

public class TruststoreSigningKeyLoader implements IJWTVerificationKeyLoader {

  @Override
  public Key loadKeyForVerification(String issuer, Map<String, Object> headerParams) {
    // The issuer is ignored, and a header without kid passes a null alias to the truststore
    // lookup.
    return this.loadPublicKeyFromTrustStore((String) headerParams.get("kid"));
  }

  private Key loadPublicKeyFromTrustStore(String alias) {
      String trustStore = System.getProperty("jwt.auth.trustStore");
      String pass = System.getProperty("jwt.auth.trustStorePassword");
      ConfiguratorLogger.debug(getClass(), "trustStore file location: "+ trustStore);
      Key key = null;
      try {
        if (!Utils.isVoid(trustStore) && !Utils.isVoid(pass)) {
          // Whitespace is trimmed only when both properties are set, before the file check and the
          // load.
          trustStore = trustStore.trim();
          pass = pass.trim();
          File file = new File(trustStore);
          if (file == null || !file.isFile() || !file.exists()) {
            throw new JWTKeyLoadException("trust store location should be a valid file:" + trustStore);
          }
        }
        try (FileInputStream inputStream = new FileInputStream(trustStore)) {
          KeyStore keystore = KeyStore.getInstance("JKS");
          keystore.load(inputStream, pass.toCharArray());
          ConfiguratorLogger.debug(getClass(), "Retriving Certificate for alias: " + alias);
          Certificate cert = keystore.getCertificate(alias);
          ConfiguratorLogger.debug(getClass(), "Certificate: " + cert.toString());
          key = cert.getPublicKey();
          ConfiguratorLogger.debug(getClass(), "Public Key: " + key);
          return key;
        }
      } catch (Exception e) {
        throw new JWTKeyLoadException(
            "Error loading public certificate from truststore:" + trustStore + ", with alias:" + alias, e);
      }
  }
}
