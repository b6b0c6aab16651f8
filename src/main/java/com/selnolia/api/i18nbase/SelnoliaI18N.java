package com.selnolia.api.i18nbase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stub for stand-alone applications that include SelnoliaException.
 */
public class SelnoliaI18N {
	
	/**
     * Returns encoding of the response
     * @return Returns the encoding.
     */
    public static String getSelnoliaEncoding() {
        // Fixed encoding, independent of the platform default.
        return "UTF-8";
    }
    
    /**
     * Stub lookup of a ResourceBundle for a given name.
     * @param name the name of the ResourceBundle.
     * @return always null.
     */
    public static ResourceBundle getBundle(String name) {
    	// Callers must handle the null this stub always returns.
    	return null;
    }
    
    /**
     * Returns the global DatePattern with a 4-digit year component
     * @return Returns the FourDigitYear DatePattern
     */
    public static String getFourDigitYearLocaleDatePattern() {
        return "MM/dd/yyyy";
    }
    
    /**
     * Used for getting the locale name as a string from the default locale
     * @return the locale name as a string from the default locale
     */    
    public static String getDefaultLocaleString() {
        Locale l = Locale.getDefault();
        // For a language-only locale this gives "en_" with an empty country.
        return l.getLanguage() + "_" + l.getCountry();
    }
    
    /**
     * Prefixes a resource path with the country and language of the
     * default locale.
     *
     * @param base the resource path
     * @return the locale based resource path
     */
    public static String getLocaleBasedResource(String base) {
        Locale l = Locale.getDefault();
        // Country comes first, then language: in the US English locale, "a.txt" becomes
        // "US/en/a.txt".
        return l.getCountry() + "/" + l.getLanguage() + "/" + base;
    }

}
