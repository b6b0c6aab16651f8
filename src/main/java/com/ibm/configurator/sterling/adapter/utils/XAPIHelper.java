package com.ibm.configurator.sterling.adapter.utils;

import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTP client of the order-management server's API.
 * <p>
 * Wire format: one call is {@code POST <url>/<apiName>} with the input XML as the UTF-8 body
 * (Content-Type application/xml); the output template and the locale, when given, go as the query
 * parameters {@code template} and {@code locale}. The caller is authenticated by the
 * Authorization header: {@code Basic base64(user:password)}, or, with the auth type JWT,
 * {@code Bearer <RS256 token, sub=user>} signed with the PKCS#8 private key (PEM or plain base64)
 * passed in the password argument. A 2xx answer carries the output XML; any other status carries
 * {@code <Errors><Error ErrorCode ErrorDescription/></Errors>} and makes the call throw.
 */
public class XAPIHelper {

    private static final String AUTH_TYPE_JWT = "JWT";

    /** Lifetime of the tokens made for the JWT auth type. */
    private static final long JWT_VALIDITY_MINUTES = 5;

    /**
     * The auth type set for the next call of the same thread; invokeAPI consumes it, so it never
     * applies to later calls or to other threads.
     */
    private static final ThreadLocal<String> s_authType = new ThreadLocal<String>();

    /**
     * Sets the auth type of the next invokeAPI on this thread. With "JWT" (any case) the password
     * argument of that call is a private key; anything else, null included, means basic
     * authentication. The key is passed to invokeAPI itself, so it is not kept here.
     */
    public static void setAuthType(String authType, String privateKey) {
        s_authType.set(authType);
    }

    public static Document invokeAPI(String url, String apiName, Document input, Document template,
            String locale, String user, String passwordOrKey) throws Exception {
        return invokeAPI(url, apiName, toXmlString(input), template == null ? null : toXmlString(template),
                locale, user, passwordOrKey);
    }

    public static Document invokeAPI(String url, String apiName, String inputXml, String templateXml,
            String locale, String user, String passwordOrKey) throws Exception {
        // The auth type is read and cleared before anything can throw, so a failed call does not
        // leave it set for the thread's next call.
        String authType = s_authType.get();
        s_authType.remove();

        StringBuilder target = new StringBuilder(url);
        // URLEncoder uses form encoding, so a space in the API name becomes '+' rather than %20.
        target.append('/').append(URLEncoder.encode(apiName, "UTF-8"));
        char sep = '?';
        // A blank template is left out. sep changes to '&' only after a first parameter has been
        // added.
        if (templateXml != null && templateXml.trim().length() > 0) {
            target.append(sep).append("template=").append(URLEncoder.encode(templateXml, "UTF-8"));
            sep = '&';
        }
        if (locale != null && locale.length() > 0) {
            target.append(sep).append("locale=").append(URLEncoder.encode(locale, "UTF-8"));
        }
        // Only the API name and the base URL are logged, never the body or the credentials.
        ConfiguratorLogger.debug(XAPIHelper.class, "Invoking API " + apiName + " at " + url);

        HttpURLConnection con = (HttpURLConnection) new URL(target.toString()).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
            con.setRequestProperty("Accept", "application/xml");
            if (AUTH_TYPE_JWT.equalsIgnoreCase(authType)) {
                // A new token is signed on every call; none is cached.
                con.setRequestProperty("Authorization", "Bearer " + createJWT(user, passwordOrKey));
            } else {
                String cred = user + ":" + passwordOrKey;
                con.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(cred.getBytes(StandardCharsets.UTF_8)));
            }
            OutputStream os = con.getOutputStream();
            os.write(inputXml.getBytes(StandardCharsets.UTF_8));
            os.close();

            int status = con.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // which gives an empty body.
            InputStream is = status < 400 ? con.getInputStream() : con.getErrorStream();
            String body = is == null ? "" : IOUtils.toString(is, StandardCharsets.UTF_8);
            // Any status outside 2xx throws, including an unfollowed 3xx. The message carries the
            // server's error code and description when the body has them.
            if (status < 200 || status > 299) {
                throw new Exception("API " + apiName + " failed with HTTP status " + status + ": " + errorText(body));
            }
            return parse(body);
        } finally {
            con.disconnect();
        }
    }

    /**
     * An RS256 token naming the user as subject and issuer, valid for a few minutes.
     */
    private static String createJWT(String user, String privateKey) throws Exception {
        // Removes the PEM armour lines and all whitespace, leaving plain base64. The decoded bytes
        // must be PKCS#8. A key in "RSA PRIVATE KEY" (PKCS#1) form fails in generatePrivate.
        String b64 = privateKey.replaceAll("-----(BEGIN|END) [A-Z ]*PRIVATE KEY-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
        JwtClaims claims = new JwtClaims();
        claims.setIssuer(user);
        claims.setSubject(user);
        claims.setIssuedAtToNow();
        claims.setExpirationTimeMinutesInTheFuture(JWT_VALIDITY_MINUTES);
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claims.toJson());
        jws.setKey(key);
        jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
        return jws.getCompactSerialization();
    }

    private static String errorText(String body) {
        try {
            // Only the first Error element is reported. A body that does not parse falls through
            // to the raw text.
            Element err = (Element) parse(body).getElementsByTagName("Error").item(0);
            if (err != null) {
                return err.getAttribute("ErrorCode") + " " + err.getAttribute("ErrorDescription");
            }
        } catch (Exception e) {
            // not an error document; report the body as it is
        }
        return body;
    }

    private static Document parse(String xml) throws Exception {
        return YFCDocument.parse(xml).getDocument();
    }

    private static String toXmlString(Document doc) {
        return YFCDocument.getDocumentFor(doc).getString();
    }
}
