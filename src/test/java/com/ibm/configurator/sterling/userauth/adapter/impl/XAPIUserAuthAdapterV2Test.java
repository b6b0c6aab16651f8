/*
 * Tests the user-authentication adapter of organization ORG under three authentication types,
 * chosen by writing the tenant property AUTHTYPE before each call. The adapter and the tenant
 * Properties are fetched once, after OutsideServerStandIn.start(), and kept in static fields, so
 * every test works on the same objects. The @After method writes back the value read at class
 * setup, so one test's type does not leak into the next. BASIC and STANDARD send credentials in a
 * parameter map, while JWT sends null parameters and a signed token as the third argument.
 */
package com.ibm.configurator.sterling.userauth.adapter.impl;

import static com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn.ORG;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.OutsideServerStandIn;
import com.ibm.configurator.sterling.userauth.verify.JWTVerificationException;
import com.ibm.configurator.userauth.adapter.UserAuthAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XAPIUserAuthAdapterV2Test {

    private static final String AUTHTYPE = "cnfg." + ORG + ".userauth.authentication.authtype";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static UserAuthAdapter adapter;
    private static Properties tenant;
    /**
     * Value read before any test. Properties rejects null values, so the restore needs the
     * configuration to define this property.
     */
    private static String shippedAuthType;

    @BeforeClass
    public static void startServer() throws Exception {
        OutsideServerStandIn.start();
        adapter = AdapterFactoryHelper.getUserAuthAdapter(ORG);
        tenant = PropertyHelper.getTenantProperties(ORG);
        shippedAuthType = tenant.getProperty(AUTHTYPE);
    }

    @After
    public void restoreAuthType() {
        tenant.setProperty(AUTHTYPE, shippedAuthType);
    }

    /**
     * Pairs consecutive arguments into a map: params("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated name keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... nameValues) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put(nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    @Test
    public void basicChecksThePasswordWithALoginCall() throws Exception {
        tenant.setProperty(AUTHTYPE, "BASIC");
        // A correct password gives true, but a wrong one makes the call throw rather than return
        // false, so the check accepts any Exception.
        assertTrue(adapter.canAuthenticateUser(params("username", "jsmith", "password", "secret123"), ORG, null));
        // the server refuses the login, which the filter answers with 401
        assertThrows(Exception.class, () -> adapter.canAuthenticateUser(params("username", "jsmith", "password", "wrong"), ORG, null));
    }

    @Test
    public void standardChecksTheAccessToken() throws Exception {
        tenant.setProperty(AUTHTYPE, "STANDARD");
        // A different token for the same user gives false. So does the right token under another
        // user name, and neither throws.
        assertTrue(adapter.canAuthenticateUser(params("username", "jsmith", "token", "tok-jsmith-1"), ORG, null));
        assertFalse(adapter.canAuthenticateUser(params("username", "jsmith", "token", "tok-jsmith-old"), ORG, null));
        assertFalse(adapter.canAuthenticateUser(params("username", "admin", "token", "tok-jsmith-1"), ORG, null));
    }

    @Test
    public void jwtMustBeSignedByTheTruststoreKey() throws Exception {
        tenant.setProperty(AUTHTYPE, "JWT");
        // keytool is taken from java.home, and the keystore lands in the rule's temporary folder,
        // which is deleted after the test.
        File store = new File(tmp.getRoot(), "trust.jks");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=test", "-validity", "2", "-storetype", "JKS", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertTrue(p.waitFor() == 0);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        // These system properties name the keystore and its password for the adapter, and they
        // stay set for the rest of the JVM.
        System.setProperty("jwt.auth.trustStore", store.getPath());
        System.setProperty("jwt.auth.trustStorePassword", "changeit");

        // A token signed with the key under alias signer is accepted, while one signed by a
        // freshly generated RSA key fails with JWTVerificationException.
        assertTrue(adapter.canAuthenticateUser(null, ORG, token(ks.getKey("signer", "changeit".toCharArray()))));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String forged = token(gen.generateKeyPair().getPrivate());
        assertThrows(JWTVerificationException.class, () -> adapter.canAuthenticateUser(null, ORG, forged));
    }

    /**
     * Builds a compact JWS of claims with an issuer, a subject and an expiry ten minutes ahead. It
     * is signed RS256 with key and carries key ID signer, the keystore alias.
     */
    private static String token(Key key) throws Exception {
        JwtClaims claims = new JwtClaims();
        claims.setIssuer("test-issuer");
        claims.setSubject("jsmith");
        claims.setExpirationTimeMinutesInTheFuture(10);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key);
        jws.setKeyIdHeaderValue("signer");
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }
}
