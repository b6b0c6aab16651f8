package com.pelmevel.yfc.util;

import com.ibm.configurator.common.Utils;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.UResourceBundle;
import com.pelmevel.yfc.core.YFCObject;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class that handles internationalization of messages and formatting of
 * Applicaiton-specific numbers.
 */
public class YFCI18NUtils extends YFCObject {


	/**
	 * Formats an Integer Value based on the Input Locale.
	 * 
	 * @param aLocale
	 * @param aIntVal
	 * @return
	 */
	public static String getFormattedLong(YFCLocale aLocale, long aIntVal) throws YFCException {
		// Without a locale the value is returned as plain decimal digits with no grouping, for
		// example 1234567 stays "1234567".
		if (aLocale == null) {
			return String.valueOf(aIntVal);
		}
		NumberFormat inf = NumberFormat.getInstance();
		ULocale outputLocale = aLocale.getULocale();
		NumberFormat onf = NumberFormat.getInstance(outputLocale);
		try {
			// The value is first printed with String.valueOf and parsed back with the
			// default-locale format, so the output locale only governs grouping and symbols.
			Number num = inf.parse(String.valueOf(aIntVal));
			return onf.format(num);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}
	/**
	 * This method returns java numeric long value when the input string
	 * argument is formatted according to the input locale
	 * @param aYFCLocale -- Configurator Locale object
	 * @param sIntVal   -- input string argument that is to be converted into a long Java numeric value by using the input locale
	 * @return java numeric long value when the input string argument is formatted according to the input locale
	 * @throws YFCException
	 */
	
	public static long getDeFormattedLong( YFCLocale aYFCLocale, String sIntVal) throws YFCException{
		long deformattedLong = 0l;
		if (isVoid(sIntVal)) {
			return 0L;
		}
		// All spaces are removed before parsing, so "1 234" is read as 1234 in every locale.
		sIntVal=sIntVal.trim().replace(" ", "");
		if(aYFCLocale==null){
			try{
				// Any parse failure here is reported as code PLT0001, not as a
				// NumberFormatException.
				deformattedLong=Long.parseLong(sIntVal);
			}
			catch(NumberFormatException e) {
				YFCException ex = new YFCException("PLT0001");
				throw ex;
			}
			return Long.parseLong(sIntVal);
		}
		ULocale jLocale = aYFCLocale.getULocale();
		NumberFormat inf = NumberFormat.getInstance(jLocale);
		ParsePosition pp = new ParsePosition(0);
		Number num = inf.parse(sIntVal,pp);
		// A parse that stops before the end of the string is rejected, so "12abc" fails instead of
		// returning 12.
		if(pp.getIndex()<sIntVal.length()){
			YFCException ex = new YFCException("PLT0001");
			throw ex;
		}
		// A fractional input such as "12.7" is truncated to 12 by longValue.
		return num.longValue();
	}
	/**
	 * Parses an Integer Value formatted according to the Input Locale.
	 * 
	 * @param aLocale
	 * @param sIntValue
	 * @return
	 */
	public static int getDeFormattedInt(YFCLocale aLocale, String sIntValue) throws YFCException {
		// The cast keeps only the low 32 bits, so a value beyond the int range comes back wrapped
		// instead of raising an error.
		return (int) getDeFormattedLong(aLocale, sIntValue);
	}


	/**
	 * Formats an Integer Value based on the Input Locale.
	 * 
	 * @param aLocale
	 * @param val
	 * @return
	 */
	public static String getFormattedInt(YFCLocale aLocale, int val) throws YFCException {
		return getFormattedLong(aLocale, val);
	}



	/**
	 * Formats a Double Value based on the Input Locale.
	 * 
	 * <p>
	 * Output Format = {value}
	 * </p>
	 * <p>
	 * The minimum number of fraction digits is set to 2, and the maximum to
	 * 10. Without a locale, the plain Double string form is returned.
	 * </p>
	 * 
	 * @param aLocale
	 * @param aDblVal
	 * @return
	 */
	public static String getFormattedDouble(YFCLocale aLocale, double aDblVal) throws YFCException {
		if (aLocale == null) {
			// Without a locale the Double string form is used, which can fall back to exponent
			// notation for very large or very small values.
			return (new Double(aDblVal)).toString();
		}
		ULocale outputLocale = aLocale.getULocale();
		NumberFormat onf = NumberFormat.getInstance(outputLocale);
		// At least two fraction digits are kept, so 5 formats as "5.00" in en_US and 1.23456 keeps
		// all five digits.
		onf.setMinimumFractionDigits(2);
		onf.setMaximumFractionDigits(10);
		try {
			return onf.format(aDblVal);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}

	/**
	 * Formats a Double Value based on the Input Locale.
	 * <p>
	 * Output Format = {value}
	 * </p>
	 * <p>
	 * The minimum number of fraction digits is set to 2, and the maximum to
	 * 10. Without a locale, the plain Double string form is returned.
	 * </p>
	 * 
	 * @param aDblStr Java double in string form
	 */
	public static String getFormattedDouble(YFCLocale aLocale, String aDblStr) throws YFCException {
		// A string that is not a valid Java double raises NumberFormatException here, not
		// YFCException.
		Double aDbl = new Double(aDblStr);
		return getFormattedDouble(aLocale, aDbl.doubleValue());
	}

	/**
	 * This method converts the locale specific input string to java format double value
	 * @param aYFCLocale -- Configurator Locale object
	 * @param sDouble -- locale specific input string that is to be converted into java double value.
	 * @return -- double value
	 * @throws YFCException
	 */
	
	public static double getDeFormattedDouble( YFCLocale aYFCLocale, String sDouble) throws YFCException{
		double deformattedDouble = 0.0;
		if (isVoid(sDouble)) {
			return 0.0;
		}
		sDouble=sDouble.trim().replace(" ", "");
		if(aYFCLocale==null){
			try{
				deformattedDouble=Double.parseDouble(sDouble);
			}
			catch(NumberFormatException e) {
				// When Java syntax fails, the text is parsed again with the JVM default locale, so
				// "1,5" can still be read where the comma is the decimal separator.
				NumberFormat inf = NumberFormat.getInstance(ULocale.getDefault());
				inf.setMinimumFractionDigits(2);
				inf.setMaximumFractionDigits(10);
				ParsePosition pp = new ParsePosition(0);
				Number num = inf.parse(sDouble,pp);
				// Any unparsed trailing characters raise YFS10322.
				if(pp.getIndex()<sDouble.length()){
					YFCException ex = new YFCException("YFS10322");
					throw ex;
				}
				return num.doubleValue();
				
			}
			return deformattedDouble;
		}
		ULocale jLocale = aYFCLocale.getULocale();
		NumberFormat inf = NumberFormat.getInstance(jLocale);
		inf.setMinimumFractionDigits(2);
		inf.setMaximumFractionDigits(10);
		ParsePosition pp = new ParsePosition(0);
		Number num = inf.parse(sDouble,pp);
		// Parsing must consume the whole string, or YFS10322 is thrown.
		if(pp.getIndex()<sDouble.length()){
			YFCException ex = new YFCException("YFS10322");
			throw ex;
		}
		return num.doubleValue();
	}

	private static List bundleNames = new ArrayList();

	/**
	 * The registered bundle names are kept in a concurrent queue, so a name can be added while a
	 * lookup is iterating over the queue.
	 */
	private static BlockingQueue<String> bundleNamesQueue = new LinkedBlockingQueue<String>();

	private static boolean _initialized=false;
	
	private static Map bundles = new ConcurrentHashMap();

	private static String MSG = "Bundle key not found";
	/**
	 * The cache key is the message key followed directly by the locale string, for example
	 * "TITLEen_US", with no separator between them.
	 */
	private static Map i18nResolvedMessageMap = new ConcurrentHashMap();
	/**
	 * Once this flag is cleared, lookups fall back to the en_US entry, and bundles are loaded only
	 * for locales that have their own properties file.
	 */
	private static boolean sLoadMultipleBundles = true;

	/**
	 * Each bundle of every configured locale is loaded into the message cache. With bLoadBundles
	 * false, a locale is skipped unless some registered bundle has a properties file for its
	 * language, or for its language and country.
	 */
	public static void initBundles(boolean bLoadBundles) {
		_initialized=true;
		List localeList=YFCLocale.getAvailableLocaleCode();
		
		if(localeList!=null)
		{
			Iterator it=localeList.iterator();
			while(it.hasNext())
			{
				String localecode=(String)it.next();				
				// This assumes every code in the list resolves to a YFCLocale, otherwise getLocale
				// throws a NullPointerException.
				YFCLocale oLocale=YFCLocale.getYFCLocale(localecode);
				String localeStr=oLocale.getLocale().toString();
								
				List l = loadBundle(oLocale);
				boolean bBundlePropertyExists=true;
				if(!bLoadBundles)
				{
					sLoadMultipleBundles = false;
					bBundlePropertyExists = bundlePropertyExistsForLocale(oLocale);
				}
  				
				if(bBundlePropertyExists)
				{
					Iterator i = l.iterator();
					while(i.hasNext()) 
					{
						UResourceBundle rs = (UResourceBundle)i.next();
						loadResourceBundle(rs,localeStr);
					}
				}
			}
		}
	}	

	/**
	 * This loads every bundle for every locale, with no check that a properties file exists.
	 */
	public static void initBundles() {
		_initialized=true;
		List localeList=YFCLocale.getAvailableLocaleCode();
						
		if(localeList!=null)
		{
			Iterator it=localeList.iterator();
			while(it.hasNext())
			{
				String localecode=(String)it.next();				
				YFCLocale oLocale=YFCLocale.getYFCLocale(localecode);				
				String localeStr=oLocale.getLocale().toString();
								
				List l = loadBundle(oLocale);
				Iterator i = l.iterator();
				while(i.hasNext()) 
				{
					UResourceBundle rs = (UResourceBundle)i.next();
					loadResourceBundle(rs,localeStr);
				}
			}
		}		
	}

	private static void loadResourceBundle(UResourceBundle rs,String locale) {
		Enumeration e = rs.getKeys();
		while(e.hasMoreElements()) 
		{
			String message = (String)e.nextElement();
			// A later bundle overwrites an earlier bundle's value for the same key and locale.
			i18nResolvedMessageMap.put(message+locale,rs.getObject(message));
		}			
	}

	/**
	 * The lookup runs through the cache first, then through each bundle in registration order. The
	 * first value found wins. When nothing is found, the result is null if nullIfNotFound is set,
	 * otherwise the key itself.
	 */
	public static String getString(String message, String sModuleCode, YFCLocale locale, boolean nullIfNotFound) {
		Object retVal = null;
		if (locale != null) 
		{	
			retVal=getObjectFromI18NMap(sModuleCode,message,locale);
			if(retVal==null)
			{
				List l = (List)bundles.get(locale.getLocaleCode());
				if(l == null) 
				{
					l = loadBundle(locale);
					// The bundle list is cached per locale code, so bundles registered later are
					// not searched for that locale.
					bundles.put(locale.getLocaleCode(),l);
				}
				Iterator i = l.iterator();
				while(i.hasNext()) 
				{
					UResourceBundle rs = (UResourceBundle)i.next();
					try 
					{
						retVal = getObjectFromResourceBundle(rs,sModuleCode,message,locale);
						if(retVal != null)
							break;
					} 
					catch(MissingResourceException ex) {}
				}				
			}
		}
		return retVal == null ? (nullIfNotFound ? null : message) : (String)retVal;
	}
	
	private static Object getObjectFromI18NMap(String sModuleCode,
			String message, YFCLocale locale) {
		Object retVal=null;
		String moduleMessage = getModuleMessage(sModuleCode,message);
		String localeStr=locale.getLocale().toString();
		
		if(!Utils.isVoid(moduleMessage))
		{
			// The key prefixed with the module code is tried first, then the bare key.
			retVal=i18nResolvedMessageMap.get(moduleMessage+localeStr);
		}

		if(Utils.isVoid(retVal))
		{
			retVal=i18nResolvedMessageMap.get(message+localeStr);
		}

		if(Utils.isVoid(retVal))
		{
			if(!sLoadMultipleBundles)
			{
				// In single-bundle mode an untranslated key falls back to the en_US text.
				retVal=i18nResolvedMessageMap.get(message+"en_US");
			}
		}
		
		return retVal;
	}
	
	private static boolean bundlePropertyExistsForLocale(YFCLocale locale)
	{
		for (String bundleName : bundleNamesQueue)
		{
			if(bundlePropertyExistsForLocale(bundleName, locale))
				return true;
		}
		return false;
	}
	
	private static boolean bundlePropertyExistsForLocale(String bundleName, YFCLocale locale) {
		// The class-path check tries language_country first, then language alone.
		if(YFCI18NUtils.class.getResource("/"+bundleName + "_" + locale.getLanguage() + "_" + locale.getCountry() + ".properties") != null)
			return true;
		if(YFCI18NUtils.class.getResource("/"+bundleName + "_" + locale.getLanguage() + ".properties") != null)
			return true;
		return false;
	}

	private static Object getObjectFromResourceBundle(UResourceBundle rs,String sModuleCode, String message, YFCLocale locale) {
		Object retVal=null;		
		String moduleMessage = getModuleMessage(sModuleCode,message);
		String localeStr=locale.getLocale().toString();

		if(!Utils.isVoid(moduleMessage))
		{				
			try
			{
				retVal=rs.getObject(moduleMessage);
				// The value is cached even when it is null. ConcurrentHashMap rejects null values, so
				// a missing key would throw at this line.
				i18nResolvedMessageMap.put(moduleMessage+localeStr,retVal);
			}
			catch(MissingResourceException ex) {}
		}

		if(Utils.isVoid(retVal))
		{
			// If the module-specific key is missing, the bare key is looked up next.
			retVal=rs.getObject(message);
			i18nResolvedMessageMap.put(message+localeStr,retVal);
		}

		return retVal;
	}

	private static String getModuleMessage(String sModuleCode, String message) {
		String moduleMessage=null;
		if(sModuleCode!=null)
		{
			// A module code of "OM" with the key "TITLE" gives "OM_TITLE".
			moduleMessage=sModuleCode+"_"+message;
		}
		return moduleMessage;
	}

	public static String getString(String message, YFCLocale locale, boolean nullIfNotFound) {
		return getString(message, null, locale, nullIfNotFound);
	}

	public static String getString(String message, YFCLocale locale) {
		return getString(message, locale, false);
	}

	public static void addResourceBundle(String bundle) {
		addResourceBundle(bundle, false);
	}

	public static void addResourceBundle(String bundle, boolean doLoad) {
		// Names are only added and never removed, so adding the same name twice loads and searches
		// that bundle twice.
		bundleNamesQueue.add(bundle);
		// Loading happens only after initBundles has run. Before that, the name is simply queued
		// for later.
		if(doLoad && _initialized) 
		{			
			List localeList=YFCLocale.getAvailableLocaleCode();
			if(localeList!=null)
			{
				Iterator it=localeList.iterator();
				while(it.hasNext())
				{
					String localecode=(String)it.next();
					
					YFCLocale oLocale=YFCLocale.getYFCLocale(localecode);
					boolean bBundlePropertyExists=true;
					if(!sLoadMultipleBundles)
						bBundlePropertyExists = bundlePropertyExistsForLocale(bundle,oLocale);
					
					UResourceBundle rs = null;
					try
					{ 
						// The bundle is loaded by the context class loader of the thread that
						// calls this method.
						rs = UResourceBundle.getBundleInstance(bundle,oLocale.getLocale(),Thread.currentThread().getContextClassLoader());
					}
					catch(MissingResourceException ex) 
					{
						ex.printStackTrace();
						continue;
					}
					if(bBundlePropertyExists)
					{
						String localeStr=oLocale.getLocale().toString();	
						loadResourceBundle(rs,localeStr);						
					}
				}
			}
		}
	}

	private static List loadBundle(YFCLocale locale) {
		List l = new ArrayList();
		Iterator i = bundleNamesQueue.iterator();

		while (i.hasNext()) {
			try {
				l.add(UResourceBundle.getBundleInstance((String) i.next(),
					locale.getLocaleCode(),Thread.currentThread().getContextClassLoader()));
			} catch (MissingResourceException ex) {
				ex.printStackTrace();
			}
		}

		return l;
	}
}
