/*
 * Builds one locale record per child element of a locales element: missing format attributes get
 * fixed default patterns, and an ICU locale is derived from language, country and an optional
 * variant. The static init methods put every record into a shared map keyed by locale code, then
 * pick the system and default locale from that map by the given code and start installation time
 * zone setup. Lookups such as getYFCLocale, getSysYFCLocale and getAvailableLocaleCode read the
 * same map, so they find nothing until init has run. The suffix and standard-code helpers join
 * locale parts with underscores.
 */
package com.pelmevel.yfc.util;

import com.ibm.configurator.common.Utils;
import com.ibm.icu.util.ULocale;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stores state for a Locale including attributes like Date Format, Currency
 * and Time Zone.
 * 
 * YFCLocale's are stored in a static table in the YFCLocale Class, that can be
 * accessed using YFCLocale.getYFCLocale()
 * 
 * The system also defines a "Default Locale", set from the system locale code
 * given at initialization.
  */
public class YFCLocale implements Serializable {

	private static final String YFC_LOCALIZATION_CODE = "yfs.install.localecode";
	private static final String YFS_LOCALE_ERROR = "System Locale initialization failed";
	/**
	 * Registry filled by init and keyed by LocaleCode; a later element with the same code replaces
	 * the earlier entry.
	 */
	private static Map localeData = new HashMap();
	/**
	 * These three are set together in initSysLocale, and only when the system code is found; until
	 * then they stay null, so getSysLocale and getSysULocale need a successful init first.
	 */
	private static ULocale systemLocale;
	private static YFCLocale defaultLocale;
	private static String systemLocaleCd;
	/**
	 * Built once in the constructor, with the variant included only when it is non-empty.
	 */
	private ULocale jLocale = null;

	private String localeCode;

	private String localeDescription;

	private String country;

	private String language;

	private String variant;

	private String dateFormat;

	private String timestampFormat;

	private String timezone;

	private String volumeUOM;

	private String weightUOM;

	private String dimensionUOM;

	private String currency;

	private String timeFormat;

	private String monthDisplayDateFormat;

	private String dayDisplayDateFormat;
	
	private String hourMinuteTimeFormat;

	private String clientTimestampFormat;
	

	private String clientTimeFormat;
	
	private String dateHourMinuteFormat;


	protected YFCLocale() {
		// For subclasses only
	}

	public YFCLocale(YFCElement element) {

		localeCode = element.getAttribute("LocaleCode");
		localeDescription = element.getAttribute("LocaleDescription");
		country = element.getAttribute("Country");
		language = element.getAttribute("Language");
		variant = element.getAttribute("Variant");
		dateFormat = element.getAttribute("DateFormat");
		timestampFormat = element.getAttribute("TimestampFormat");
		timeFormat = element.getAttribute("TimeFormat");		
		// Each of the five formats below falls back to a fixed pattern when its attribute is
		// empty, whereas the two client formats stay null unless the attribute is present.
		if (Utils.isVoid(timeFormat)){
			timeFormat = "HH:mm:ss"; 
		}
		monthDisplayDateFormat = element.getAttribute("MonthDisplayDateFormat");
		if (Utils.isVoid(monthDisplayDateFormat)){
			monthDisplayDateFormat = "MMMMM yyyy"; 
		}
		dayDisplayDateFormat = element.getAttribute("DayDisplayDateFormat");
		if (Utils.isVoid(dayDisplayDateFormat)){
			dayDisplayDateFormat = "E d"; 
		}
		hourMinuteTimeFormat = element.getAttribute("HourMinuteTimeFormat");
		if (Utils.isVoid(hourMinuteTimeFormat)){
			hourMinuteTimeFormat = "HH:mm"; 
		}

		dateHourMinuteFormat = element.getAttribute("DateHourMinuteFormat");
		if (Utils.isVoid(dateHourMinuteFormat)){
			dateHourMinuteFormat = "MM/dd/yyyy HH:mm";
		}

		if (element.hasAttribute("ClientTimestampFormat")){
			clientTimestampFormat = element.getAttribute("ClientTimestampFormat");
		}
		if (element.hasAttribute("ClientTimeFormat")){
			clientTimeFormat = element.getAttribute("ClientTimeFormat");
		}
		timezone = element.getAttribute("Timezone");
		volumeUOM = element.getAttribute("VolumeUOM");
		weightUOM = element.getAttribute("WeightUOM");
		dimensionUOM = element.getAttribute("DimensionUOM");
		currency = element.getAttribute("Currency");
		// An empty variant gives a two-part locale; for example, language "en" and country "US"
		// give en_US.
		if (Utils.isVoid(variant)){
			jLocale = new ULocale(getLanguage(), getCountry());
		}
		else{
			jLocale = new ULocale(getLanguage(), getCountry(), getVariant());
		}
	}

	public static void init(YFCElement locales) {
		String systemLocaleCode = locales.getAttribute("SystemLocale");
		// DefaultLocale is used only when getAttribute returns null, not when it returns an empty
		// string.
		if (systemLocaleCode == null) {
			systemLocaleCode = locales.getAttribute("DefaultLocale");
		}

		init(locales, systemLocaleCode);
	}

	public static void init(YFCDocument doc, String systemLocaleCode) {
		init(doc.getDocumentElement(), systemLocaleCode);
	}

	public static void init(YFCElement locales, String systemLocaleCode) {
		// Entries from earlier init calls are kept; only codes that appear again are overwritten.
		for (Iterator i = locales.getChildren(); i.hasNext();) {
			YFCElement localeElement = (YFCElement) i.next();
			YFCLocale locale = new YFCLocale(localeElement);
			localeData.put(locale.getLocaleCode(), locale);
		}
		// Runs after every child is registered, so the system code can be looked up among them.
		initSysLocale(systemLocaleCode);

	}

	public static YFCLocale getYFCLocale(String localecd) {
		return (YFCLocale)localeData.get(localecd);
	}

	/**
	 * Renames the shared default instance in place, but its key in localeData stays the old code,
	 * so getYFCLocale with the new code will not find it.
	 */
	public static void setDefaultLocaleCode(String locale) {
		if (defaultLocale != null) {
			defaultLocale.localeCode = locale;
		}
	}

	public static YFCLocale getSysYFCLocale() {
		return getYFCLocale(systemLocaleCd);
	}

	/**
	 * Returns a new list of the map's keys in HashMap iteration order; it is empty before init and
	 * never null.
	 */
	public static List getAvailableLocaleCode() {
		List olist = new ArrayList();
		if (localeData != null) {
			Set oset = new HashSet();
			oset = localeData.keySet();
			Iterator itr = oset.iterator();
			while (itr.hasNext()) {
				String lcd = (String) itr.next();
				olist.add(lcd);
			}
		}
		return olist;
	}

	public java.util.Locale getLocale() {
		return jLocale.toLocale();
	}

	public ULocale getULocale() {
		return jLocale;
	}

	public String getLocaleCode() {
		return localeCode;
	}

	public String getLocaleDescription() {
		return localeDescription;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public String getVariant() {
		return variant;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getTimestampFormat() {
		return timestampFormat;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getCurrency() {
		return currency;
	}

	public String getVolumeUOM() {
		return volumeUOM;
	}

	public String getWeightUOM() {
		return weightUOM;
	}

	public String getDimensionUOM() {
		return dimensionUOM;
	}

	public static java.util.Locale getSysLocale() {
		return systemLocale.toLocale();
	}

	public static ULocale getSysULocale() {
		return systemLocale;
	}

	public static YFCLocale getDefaultLocale() {
		return defaultLocale;
	}

	/**
	 * @return Returns a unique locale suffix, useful for cache names, for this
	 *         locale. eg. _en_US, or _en_US_ps with a variant
	 */
	public String getLocaleSuffix() {
		return getLocaleSuffix(getLanguage(), getCountry(), getVariant());
	}

	/**
	 * @param locale
	 * @return Returns a unique locale suffix, useful for cache names, for this
	 *         locale. eg. _en_US, or _en_US_ps with a variant
	 */
	public static String getLocaleSuffix(ULocale locale) {
		return getLocaleSuffix(locale.getLanguage(), locale.getCountry(),
				locale.getVariant());
	}

	/**
	 * @param locale
	 * @return Returns a unique locale suffix, useful for cache names, for this
	 *         locale. eg. _en_US, or _en_US_ps with a variant
	 */
	public static String getLocaleSuffix(java.util.Locale locale) {
		return getLocaleSuffix(ULocale.forLocale(locale));
	}

	private static String getLocaleSuffix(String sLang, String sCountry,
			String sVariant) {
		// Starts as a single space, which is what comes back when the language is empty. Each part
		// is added only if the one before it exists, so "en", "", "ps" gives "_en" because the
		// variant needs a country.
		String sLocaleSuffix = " ";
		if (!Utils.isVoid(sLang)) {
			sLocaleSuffix = "_" + sLang;
			if (!Utils.isVoid(sCountry)) {
				sLocaleSuffix = sLocaleSuffix + "_" + sCountry;
				if (!Utils.isVoid(sVariant)) {
					sLocaleSuffix = sLocaleSuffix + "_" + sVariant;
				}
			}
		}
		return sLocaleSuffix;
	}

	private static void initSysLocale(String systemLocalCode) {
		if (null != localeData) {
			// When the code is not registered, the default and system locale keep their earlier
			// values, but time zone initialisation still runs.
			if (localeData.containsKey(systemLocalCode)) {
				YFCLocale ylcl = (YFCLocale) localeData.get(systemLocalCode);
				if (null != ylcl) {
					defaultLocale = ylcl;
					// The system ULocale uses only language and country, so a variant on the
					// chosen locale is dropped here.
					systemLocale = new ULocale(ylcl.getLanguage(), ylcl
							.getCountry());
					systemLocaleCd = systemLocalCode;
				}
			}
			YFCTimeZone.initInstallationTimeZone();
		}

	}

	public static String getInstallationTimeZone() {
		String s = YFCTimeZone.getInstallTimeZoneString();
		return s == null ? "" : s;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getMonthDisplayDateFormat() {
		return monthDisplayDateFormat;
	}

	public String getDayDisplayDateFormat() {
		return dayDisplayDateFormat;
	}

	public String getHourMinuteTimeFormat() {
		return hourMinuteTimeFormat;
	}

	public String getDateHourMinuteFormat() {
		return dateHourMinuteFormat;
	}

	public String getClientTimestampFormat() {
		return clientTimestampFormat;
	}
	
	public String getClientTimeFormat() {
		return clientTimeFormat;
	}

	/**
	 * For language "en", country "US" and variant "ps", true gives en_US_ps and false gives en_US.
	 * An empty language returns the language value itself, and an empty country returns just the
	 * language.
	 */
	public String getStandardLocalecode(boolean includeVariant) {
		String language = getLanguage();
		if(Utils.isVoid(language))
			return language;
		String country = getCountry();
		if(Utils.isVoid(country))
			return language;
		if(!includeVariant)
			return language + "_" + country;
		String variant = getVariant();
		if(Utils.isVoid(variant))
			return language + "_" + country;
		return language + "_" + country + "_" + variant;
	}

}
