/*
 * Verifies a signed JWT for a tenant in two passes. First, a jose4j consumer with every check
 * turned off only parses the token so that its header and claims can be read. preValidate then
 * requires kid, alg, iss and exp and an RSA algorithm. Second, a consumer built from the tenant's
 * properties checks the signature with a key from DefaultVerificationKeyResolver, and also checks
 * that an issuer is present and that the token has not expired.
 */
package com.ibm.configurator.sterling.userauth.verify;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jose4j.json.JsonUtil;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.JoseException;

public class JWTParser {

    /**
     * Static and reset on each verifySignedJWT call; the call holds the class lock while it is
     * in use.
     */
    public static Properties props;
    private static JWTParser instance;
    
    public static JWTParser getInstance()
    {
        if(instance == null)
        {
            instance = new JWTParser();
        }

        return instance;
    }
    
    /**
     * Returns true once the token passes every check; failures are reported by runtime exceptions
     * rather than by false.
     */
    public boolean verifySignedJWT(String jwtToken, String tenantId) {
        synchronized (JWTParser.class) {
            // props must be set before parsing because parseSignedJWT and buildConsumer read it.
            // Holding the lock until the result returns keeps another tenant's properties from
            // replacing it midway.
            props = PropertyHelper.getTenantProperties(tenantId);
            return parseSignedJWT(jwtToken);
        }
    }
    
    /**
     * Tenant property naming the key loader, either the JKSTRUSTSTORE alias or a loader class
     * name.
     */
    public static final String keyLoaderName = "jwt.verify.keyloader";
    private boolean parseSignedJWT(String signedjwt) {
        String headerJson = "";
        try {
            //jwtConsumer consuimer will check if jwt is not empty and jwt has valid format and can be parsed by JsonWebSignature or JsonWebEncryption
            JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipAllValidators().setDisableRequireSignature().setSkipSignatureVerification().build();
            
            // This pass only parses: signature, issuer and expiry are not checked, so the header
            // and claims read below are unverified and serve only to pick the key.
            JwtContext jwtCtx = jwtConsumer.process(signedjwt);
            List<JsonWebStructure> jsonWebStructure = jwtCtx.getJoseObjects();
            ConfiguratorLogger.debug(this.getClass(),"jsonWebStructure size:"+jsonWebStructure.size());

            if (jsonWebStructure.size() == 0) {
                throw new JWTVerificationException("jwt is invalid. could not find header/signature:" + jwtCtx.getJwt());
            }
            
            JsonWebStructure webStruct = jsonWebStructure.get(0);
            headerJson = webStruct.getHeaders().getFullHeaderAsJsonString();
            Map<String, Object> jwtHeaders = JsonUtil.parseJson(headerJson);
            
            Map<String, Object> jwtClaims = jwtCtx.getJwtClaims().getClaimsMap();
            
            ConfiguratorLogger.debug(this.getClass(),"headerJson :" +headerJson);
            ConfiguratorLogger.debug(this.getClass(),"jwtClaims :" +jwtCtx.getJwtClaims().getRawJson());
            
            ConfiguratorLogger.debug(this.getClass(),"Calling preValidate().." );
            preValidate(jwtHeaders, jwtClaims, headerJson);
            ConfiguratorLogger.debug(this.getClass(),"preValidate() done.." );

            // A missing property gives null, which JWTIssuerConfig turns into a null loader.
            String keyloader = props.getProperty(keyLoaderName);
            ConfiguratorLogger.debug(this.getClass(),"Instantiating DefaultVerificationKeyResolver.." );
            DefaultVerificationKeyResolver keyResolver = new DefaultVerificationKeyResolver(jwtHeaders, jwtClaims, keyloader);  
            ConfiguratorLogger.debug(this.getClass(),"done Instantiating DefaultVerificationKeyResolver.." );
            return processToClaims(signedjwt, keyResolver);
            
        } catch (JoseException e) {
            // Covers header JSON that cannot be parsed; headerJson is still empty if parsing
            // failed before it was read.
            throw new JWTVerificationException("Could not parse jwt as json:" + headerJson, e);
        } catch (InvalidJwtException e1) {
            // Raised by either consumer, including for a bad signature or an expired token in the
            // second pass.
            throw new JWTVerificationException("could not parse jwt:" + signedjwt, e1);
        } catch (Exception e) {
            // Runtime errors such as JWTVerificationException, JWTKeyLoadException and
            // JWTConfigException are logged and rethrown unchanged.
            ConfiguratorLogger.info(this.getClass(),"Calling preValidate().." +e);
            throw e;
            
        }
    }
    
    /**
     * The checks run in the order kid, alg, iss, exp, then algorithm, so the first missing item is
     * the one reported. For example, alg "rs256" passes here because the match ignores case, while
     * "HS256" fails with 'jwt algorithm not supported'.
     */
    private static void preValidate(Map<String, Object> jwtHeaders, Map<String, Object> jwtClaims, String headerJson) {
        if (Utils.isVoid(jwtHeaders.get(JWTConstants.HEADER_KEYID))) {
            throw new JWTVerificationException("'kid' header param is missing in JWT:" + headerJson);
        }
         
        String alg = (String)jwtHeaders.get(JWTConstants.HEADER_ALGORITHM);
         
        if ( Utils.isVoid(alg) ) {
            throw new JWTVerificationException("'alg' header param is missing in JWT:" + headerJson);
        }
        if (Utils.isVoid(jwtClaims.get(JWTConstants.CLAIM_ISSUER))) {
            throw new JWTVerificationException("'iss' claim is missing in JWT:" + headerJson);
        }
       
        if (Utils.isVoid(jwtClaims.get(JWTConstants.CLAIM_EXPIRATION))) {
            throw new JWTVerificationException("'exp' claim is missing in JWT:" + headerJson);
        }
        if( ! (JWTConstants.ALG_RSA_256.equalsIgnoreCase(alg) || JWTConstants.ALG_RSA_384.equalsIgnoreCase(alg) || JWTConstants.ALG_RSA_512.equalsIgnoreCase(alg))){
            // only RS256, RS384 and RS512 are supported
            throw new JWTVerificationException("jwt algorithm not supported:" + alg);
        }

    } 
 
    /**
     * When a token fails a check, jose4j throws InvalidJwtException and the caller wraps it; true
     * is returned once all checks pass.
     */
    private boolean  processToClaims(String signedjwt,DefaultVerificationKeyResolver keyResolver ) throws InvalidJwtException {
        JwtConsumer jwtConsumer = buildConsumer(keyResolver);

        // only returns non null if the jwt is valid
        if (jwtConsumer.processToClaims(signedjwt) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Requires jwt has a valid digital signature. Checks if signed by trusted source . Checks if jwt is not expired
     */
    private static JwtConsumer buildConsumer(VerificationKeyResolver keyResolver) {
     //MaxFutureValidityInMinutes help to make sure that tokens are rejected based on future date
        int MAX_FUTURE_JWT_VALIDITY = Integer.parseInt(props.getProperty("jwt.verify.max.future.validity.minutes"));
        // setExpectedIssuer(true, null) requires an iss claim but accepts any value, so trust
        // rests on the key the resolver picks. For example, with the property set to 60, a token
        // whose exp lies 90 minutes ahead is rejected, while one that expired 20 seconds ago still
        // passes within the 30-second skew. A missing or non-numeric property makes parseInt throw
        // NumberFormatException. props is read here, so this must run under the lock taken in
        // verifySignedJWT.
        JwtConsumerBuilder builder = new JwtConsumerBuilder().setExpectedIssuer(true, null)
                                                             .setRequireExpirationTime()
                                                             .setMaxFutureValidityInMinutes(MAX_FUTURE_JWT_VALIDITY) 
                                                             .setAllowedClockSkewInSeconds(30)
                                                             .setVerificationKeyResolver(keyResolver)
                                                             .setJwsAlgorithmConstraints(AlgorithmConstraints.DISALLOW_NONE)
                                                             .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, JWTConstants.ALG_RSA_256, JWTConstants.ALG_RSA_384, JWTConstants.ALG_RSA_512)); 
        
        
        return builder.build();
    }
}
