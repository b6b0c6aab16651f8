/*
 * Turns a configured key loader name into an IJWTVerificationKeyLoader instance. getConfig builds
 * a fresh config each time, and its constructor resolves the name at once. The alias JKSTRUSTSTORE
 * maps to TruststoreSigningKeyLoader, any other name is loaded as a class by reflection, and a
 * void name leaves the loader null. Callers then read the instance through
 * getVerificationKeyLoader.
 */
package com.ibm.configurator.sterling.userauth.verify;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JWTIssuerConfig {

    public static final String JKSTRUSTSTORE = "JKSTRUSTSTORE";
    
    private static Map<String,JWTIssuerConfig> _cache = new ConcurrentHashMap<String,JWTIssuerConfig>();
    private String issuer=null;
    private IJWTVerificationKeyLoader verificationKeyLoaderInstance = null;
    
    private JWTIssuerConfig(String issuer, String keyloader){
    	this.issuer = issuer;
    	ConfiguratorLogger.debug(this.getClass(),"In JWTIssuerConfig: calling initializeVerificationKeyLoader()");
        initializeVerificationKeyLoader(keyloader);
    }
    
    public static JWTIssuerConfig getConfig(String issuer, String keyloader){
    	
    	JWTIssuerConfig config = new JWTIssuerConfig(issuer, keyloader);
    	return config;
    }
    
    private void initializeVerificationKeyLoader(String keyloader) {
        verificationKeyLoaderInstance = instantiateKeyLoader(keyloader);
    }

    public IJWTVerificationKeyLoader getVerificationKeyLoader(){
        return verificationKeyLoaderInstance;
    }
    
    private IJWTVerificationKeyLoader instantiateKeyLoader(String keyLoaderName) {
        if(Utils.isVoid(keyLoaderName)){
            return null;
        }
        
        // For example, "jkstruststore" matches the alias in any case and becomes
        // TruststoreSigningKeyLoader's class name, while "a.b.CustomLoader" is used unchanged as a
        // class name.
        String clazzName = keyLoaderName;
        if(SupportedKeyLoader.JKSTRUSTSTORE.name.equalsIgnoreCase(keyLoaderName)){
            clazzName = SupportedKeyLoader.JKSTRUSTSTORE.className;
        }
        ConfiguratorLogger.debug(this.getClass(),"Key Loader class: "+clazzName);

        try {
            // The class needs a public no-argument constructor and must implement
            // IJWTVerificationKeyLoader. A missing class, a failing constructor or a failed cast
            // is wrapped in JWTConfigException.
            return (IJWTVerificationKeyLoader)Class.forName(clazzName).newInstance();
        } catch (Exception e) {
            throw new JWTConfigException("Cound not instantiate verification key loader class:" + clazzName, e);
        }
    }
    
    /**
     * Pairs a short configuration alias with the loader class it stands for.
     */
    public static class SupportedKeyLoader {
        public static final SupportedKeyLoader JKSTRUSTSTORE = new SupportedKeyLoader(JWTIssuerConfig.JKSTRUSTSTORE,TruststoreSigningKeyLoader.class.getName());
        
        public String name;
        private String className;
        private SupportedKeyLoader(String name, String className){
            this.name=name;
            this.className=className;
        }
    }

}
