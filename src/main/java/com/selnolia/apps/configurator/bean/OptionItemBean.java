/*
 * Holds the value a user types for an option item in the property list m_propList, under the type
 * named by the "UI: UEV TYPE" property. getUEVType turns that text into a code (0 string, 1
 * numeric, 3 integer, 2 list, 6 date). getUEVSelection and setUEVSelection use the code to pick
 * which per-type property to read or write. Numeric text is formatted through getDecimalFomat.
 * Allowed values come from one property that is either a list-typed value or a comma-separated
 * string; the getAllowedUEVValues overloads split that string and expand its ranges.
 */
package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.IUEVDateFormatHandler;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.i18nbase.SelnoliaI18N;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjMgrException;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class OptionItemBean extends AbstractItemBean implements IOptionItemBean {

	private String uevSelection = null;

	/**
	 * Key of the allowed-values property, read by hasAllowedUEVValues and getAllowedUEVValues.
	 */
	public static final String UEV_ALLOWED_VALUES = "UI: UEV ALLOWED VALUES";
	public static final String UEV_TYPE = "UI: UEV TYPE";

	public String toString() {
		return ("option item");
	}

	public String toXML() {
		return ("<item />");
	}

	public int getType() {
		// Bean kind code for option items; SubAssembly reports 3.
		return 2;
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#getUEVSelection()
     */
	public String getUEVSelection() {
		// First get the type
		String ret = "";
		// The result starts as "" and stays "" for the list code 2 and for any code not handled
		// below. With suppression on, a missing numeric or integer value gives "" instead of a
		// fallback.
		int uevType = getUEVType();
		String suppressInitStr = null;

		boolean suppressInit = false;
		try {
			// A read failure is logged and suppression stays off.
			suppressInitStr = getStringProperty("UI: UEV SUPPRESS INITIALIZATION");
		} catch (Exception bte) {
			ConfiguratorLogger.error(getClass(), "suppressInitStr - bad property type found", bte);
		}

		// Only "yes" or "true", in any case, turn suppression on.
		if (suppressInitStr != null && (suppressInitStr.equalsIgnoreCase("yes") || suppressInitStr.equalsIgnoreCase("true")))
			suppressInit = true;

		IProperty prop;
		switch (uevType) {
		case 0: // string
			prop = m_propList.get("UI: UEV STRING VALUE");
			if (prop != null)
				ret = (String) prop.getValue();
			else
				ret = "";
			break;
		case 1: // numeric
			prop = m_propList.get("UI: UEV NUMERIC VALUE");
			if (prop != null) {
				Object valObject = prop.getValue();
				// A stored Double goes through the decimal format, so 3.14159 gives "3.1" when no
				// max-decimal-points property exists.
				if (valObject instanceof Double) {

					Double r = (Double) valObject;
					DecimalFormat df = getDecimalFomat();
					ret = df.format(r);
				} else {
					if (valObject != null)
						ret = valObject.toString();
					else
						ret = "0.0";
				}

			} else {
				// With no stored value, the minimum value is formatted as a default; if there is
				// no minimum either, "0.0" is returned.
				if (!suppressInit) {
					prop = m_propList.get("UI: UEV MIN VALUE");
					if (prop != null) {
						Double r = (Double) prop.getValue();
						DecimalFormat df = getDecimalFomat();
						ret = df.format(r);
					} else
						ret = "0.0";
				}

			}

			break;

		case 3: // integer
			prop = m_propList.get("UI: UEV INTEGER VALUE");
			if (prop != null) {
				if (prop.getValue() instanceof Double) {
					Double d = (Double) prop.getValue();
					// The int cast truncates toward zero, so 4.9 gives "4" and -4.9 gives "-4".
					Integer r = new Integer((int) d.doubleValue());
					ret = r.toString();
				} else {
					// Any non-Double value is cast to Integer here.
					Integer r = (Integer) prop.getValue();
					ret = r.toString();
				}
			} else {
				if (!suppressInit) {
					prop = m_propList.get("UI: UEV MIN VALUE");
					if (prop != null) {
						if (prop.getValue() instanceof Double) {
							Double d = (Double) prop.getValue();
							Integer r = new Integer((int) d.doubleValue());
							ret = r.toString();
						} else {
							Integer r = (Integer) prop.getValue();
							ret = r.toString();
						}
					} else
						ret = "0";
				}
			}
			break;
		case 6: // date
			prop = m_propList.get("UI: UEV DATE VALUE");
			if (prop != null) {
				Object valObject = prop.getValue();
				// A Long is printed as its decimal digits; other objects are printed through
				// toString.
				if (valObject instanceof Long) {
					Long l = (Long) valObject;
					ret = l.toString();
				} else {
					if (valObject != null)
						ret = valObject.toString();
					else
						ret = "";
				}
			} else {
				if (!suppressInit) {
					ret = "";
				}
			}

			break;

		default:
			break;
		}
		return ret;
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#setUEVSelection(java.lang.String)
     */
	public IProperty setUEVSelection(String uevSelection) {
		// Writes the text into the property for the current type and returns that property. It
		// returns null for the list code, for unknown codes, for a null date, and when suppression
		// is on and the input is blank.
		int uevType = getUEVType();
		boolean haveValue = true;
		IProperty ret = null;

		String suppressInitStr = null;

		boolean suppressInit = false;
		try {
			suppressInitStr = getStringProperty("UI: UEV SUPPRESS INITIALIZATION");
		} catch (Exception bte) {
			ConfiguratorLogger.error(getClass(), "suppressInitStr - bad properrty type found", bte);
		}
		if (suppressInitStr != null && (suppressInitStr.equalsIgnoreCase("yes") || suppressInitStr.equalsIgnoreCase("true")))
			suppressInit = true;
		if (suppressInit && (uevSelection == null || uevSelection.trim().length() == 0))
			return null;

		// Null, blank, or "none" in any case counts as no value. For a property created by this
		// call, that marks it transient.
		if (uevSelection == null || uevSelection.trim().length() == 0 || uevSelection.trim().equalsIgnoreCase("none") || uevSelection.trim().equals("None")) {
			haveValue = false;
		}

		switch (uevType) {
		case 0: // string
			String value = null;
			if (uevSelection == null)
				value = "";
			else
				value = uevSelection;

			// A property that already exists counts as having a value even if the new text is
			// blank. Only newly created properties can become transient.
			if (m_propList.exist("UI: UEV STRING VALUE"))
				haveValue = true;
			m_propList.set("UI: UEV STRING VALUE", value);
			ret = m_propList.get("UI: UEV STRING VALUE");
			break;

		case 1: // numeric
			Double value1 = null;
			String strValue = null;
			try {
				// Unparsable or null text falls back to 0, stored as "0.0". The property always
				// receives the formatted string, not the Double: "3.14159" is stored as "3.1" with
				// the default format.
				value1 = new Double(uevSelection);
				DecimalFormat df = getDecimalFomat();
				strValue = df.format(value1);

			} catch (Exception e) {
				value1 = new Double(0);
				strValue = "0.0";
			}
			if (m_propList.exist("UI: UEV NUMERIC VALUE"))
				haveValue = true;
			m_propList.set("UI: UEV NUMERIC VALUE", strValue);
			ret = m_propList.get("UI: UEV NUMERIC VALUE");
			break;

		case 3: // integer
			Integer value2 = null;
			try {
				// Text that is not a whole number, such as "12.5" or null, is stored as Integer 0.
				value2 = new Integer(uevSelection);
			} catch (Exception e) {
				value2 = new Integer(0);
			}
			if (m_propList.exist("UI: UEV INTEGER VALUE"))
				haveValue = true;
			m_propList.set("UI: UEV INTEGER VALUE", value2);
			ret = m_propList.get("UI: UEV INTEGER VALUE");
			break;
		case 6: // date
			String value3 = uevSelection;
			if (m_propList.exist("UI: UEV DATE VALUE"))
				haveValue = true;
			// Date text is stored exactly as given. A null date writes nothing and leaves the
			// result null.
			if (value3 != null) {
				m_propList.set("UI: UEV DATE VALUE", value3);
				ret = m_propList.get("UI: UEV DATE VALUE");
			}

			break;

		default:
			break;
		}
		// The cast requires the list to hold ConfigProperty objects.
		if (!haveValue && ret != null) {
			ConfigProperty p = (ConfigProperty) ret;
			getFullName();

			p.setTransient();
		}
		return ret;
	}

	/**
	 * The pattern "0.0" keeps exactly one fraction digit. If the max-decimal-points property
	 * exists, its number becomes the maximum instead, so "3" formats 3.14159 as "3.142". Text that
	 * is not a number is logged, and the one-digit format is used.
	 */
	private DecimalFormat getDecimalFomat() {
		DecimalFormat df = new DecimalFormat("0.0");
		try {
			if (m_propList.exist("UI: UEV NUMERIC MAX DECIMAL POINTS")) {
				String maxfractiondigits = getStringProperty("UI: UEV NUMERIC MAX DECIMAL POINTS");
				df.setMaximumFractionDigits(Integer.parseInt(maxfractiondigits));
			}
		} catch (Exception e) {
			ConfiguratorLogger.error(getClass(), "Error in Max Decimal Points property", e);
		}

		return df;

	}

	private Long parseDateTypeUEV(String dateString) {
		Long value = null;
		Date dt = null;
		IUEVDateFormatHandler uevDateFormatHandler = null;
		try {
			uevDateFormatHandler = (IUEVDateFormatHandler) OMWrapper.getObject(IUEVDateFormatHandler.class);
		} catch (ObjMgrException ex) {
			ConfiguratorLogger.error(getClass(), "ObjectMap entry not available for IUEVDateFormatHandler");
		}

		if (uevDateFormatHandler == null) {
			//parse the date using the locale
			ConfiguratorLogger.error(getClass(), "ObjectMap entry not available for IUEVDateFormatHandler, " + "using the default implementation");
			String datePattern = SelnoliaI18N.getFourDigitYearLocaleDatePattern();

			//SelnoliaI18N.getFourDigitYearLocaleDatePattern() gives the pattern with upper case which is not supported by SimpleDateFormat
			datePattern = datePattern.replaceAll("Y", "y");
			datePattern = datePattern.replaceAll("D", "d");

			SimpleDateFormat df = new SimpleDateFormat(datePattern);
			try {
				dt = df.parse(dateString);
			} catch (ParseException e) {
				dt = null;
			}
		} else {
			//parse the date using the objectmap value
			dt = uevDateFormatHandler.parseDate(dateString);
		}

		if (dt == null) {
			try {
				value = new Long(dateString);
			} catch (NumberFormatException ex) {
				value = null;
			}
		} else {
			value = new Long(dt.getTime());
		}
		return value;
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#getUEVPrefix()
     */
	public String getUEVPrefix() {
		// Gives a single space when the property is missing or has the wrong type, so the result
		// is never null.
		try {
			String prefix = m_propList.getString("UI: UEV PREFIX");
			if (prefix == null)
				return " ";
			else
				return prefix;
		} catch (BadTypeException preEx) {
			ConfiguratorLogger.error(getClass(), "UEV PREFIX - bad property type found", preEx);
		}
		return " ";
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#getUEVPostfix()
     */
	public String getUEVPostfix() {
		// Same fallback as the prefix: one space on a missing property or a bad type.
		try {
			String postfix = m_propList.getString("UI: UEV POSTFIX");
			if (postfix == null)
				return " ";
			else
				return postfix;
		} catch (BadTypeException preEx) {
			ConfiguratorLogger.error(getClass(), "UEV POSTFIX - bad property type found", preEx);
		}
		return " ";
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#getUEVType()
     */
	public int getUEVType() {
		// Missing text, unrecognized text and any exception all yield 0, the string code. The
		// codes do not follow the order of the checks: list is 2 and integer is 3.
		try {
			// get UEV Type - string, numeric, integer, list or date
			String type = m_propList.getString("UI: UEV TYPE");
			if (null == type)
				return 0;

			if (type.equalsIgnoreCase("string"))
				return 0;
			else if (type.equalsIgnoreCase("numeric"))
				return 1;
			else if (type.equalsIgnoreCase("integer"))
				return 3;
			else if (type.equalsIgnoreCase("list"))
				return 2;
			else if (type.equalsIgnoreCase("date"))
				return 6;

		} catch (BadTypeException preEx) {
			ConfiguratorLogger.warn(getClass(), "BadTypeException: getUEVType() " + preEx.toString());
		} catch (Exception e) {
			ConfiguratorLogger.warn(getClass(), "BadTypeException: getUEVType() " + e.toString());
		}
		return 0;
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#hasAllowedUEVValues()
     */
	public boolean hasAllowedUEVValues() {
		// For the list code, the result is true only when the list is non-empty. For string,
		// numeric and integer, it is true when the value's text is non-empty. Date and unknown
		// codes give false.
		IProperty prop = m_propList.get(OptionItemBean.UEV_ALLOWED_VALUES);
		int type = getUEVType();
		if (null == prop) {
			return false;
		} else if (type != 3 && type != 1 && type != 0) {
			if (type == 2) {
				List listElements = ((IListType) prop.getValue()).getValues();
				return !(listElements.isEmpty());
			} else {
				return false;
			}
		} else {
			Object v = null;
			if ((v = prop.getValue()) != null) {
				String value = v.toString();
				if ("".equals(value))
					return false;
				else
					return true;
			} else {
				return false;
			}
		}
	}

	/* (non-Javadoc)
     * @see com.selnolia.api.apps.configurator.IOptionItemBean#getAllowedUEVValues()
     */
	public ArrayList getAllowedUEVValues() {
		// Returns null for date and unknown codes. A missing property, or a value of the wrong
		// class, ends in the catch and also returns null. For the list code, the list must be an
		// ArrayList.
		try {
			IProperty prop = m_propList.get(OptionItemBean.UEV_ALLOWED_VALUES);
			String propValue = null;

			int type = getUEVType();

			if (type == 2) {
				ArrayList listElements = (ArrayList) ((IListType) prop.getValue()).getValues();
				return (listElements);
			} else if (type == 3 || type == 1) {

				propValue = (String) prop.getValue();
				return (getAllowedUEVValues(propValue, type));

			} else if (type == 0) {
				propValue = (String) prop.getValue();
				return (getAllowedUEVValues(propValue));
			}
		}

		catch (Exception preEx) {
			ConfiguratorLogger.error(getClass(), " Exception in getting ALLOWED User Entered Values " + preEx.toString());
		}

		return null;
	}

	/**
	 * Splits on commas and trims each piece, so "a, b ,c" gives [a, b, c]; StringTokenizer drops
	 * the empty piece in "a,,b". Null input returns null.
	 */
	public ArrayList getAllowedUEVValues(String propValue) {
		ArrayList vals = null;
		String values = propValue;

		try {
			if (values != null) {
				vals = new ArrayList();
				StringTokenizer st = new StringTokenizer(values, ",");
				while (st.hasMoreTokens()) {
					String temp = st.nextToken().trim();
					vals.add(temp);
				}
			}

		} catch (Exception e) {
			ConfiguratorLogger.error(getClass(), " Exception in getting STRING ALLOWED values " + e.toString());
		}

		return (vals);
	}

	/**
	 * Each comma piece is either a single value or a range "from-to". Integer ranges are expanded
	 * one by one: "1-3,7" gives "1","2","3","7". Any parse error stops the loop, and the values
	 * gathered so far are returned.
	 */
	public ArrayList getAllowedUEVValues(String propValue, int type) {
		ArrayList vals = null;
		String values = propValue;

		try {
			if (values != null) {
				vals = new ArrayList(values.length());

				StringTokenizer str = new StringTokenizer(values, ",");
				while (str.hasMoreTokens()) {
					String token = str.nextToken().trim();

					// a leading "-" is a sign, not a range separator
					int index;
					// Skipping the first character lets "-5" stay one value. "-3--1" splits at
					// index 2 into "-3" and "-1", giving "-3","-2","-1".
					if (token.startsWith("-"))
						index = token.indexOf("-", 1);
					else
						index = token.indexOf("-");

					if (index > 0) {
						String left = token.substring(0, index).trim();
						String right = token.substring(index + 1).trim();

						if (type == 3) {
							int from = Integer.parseInt(left);
							int to = Integer.parseInt(right);

							// When from is greater than to, nothing is added for this piece.
							for (int i = from; i <= to; i++) {
								vals.add(new Integer(i).toString());
							}
						} else if (type == 1) {
							double from = Double.parseDouble(left);
							double to = Double.parseDouble(right);

							// The range start and later steps are added as Strings; "1.5-3" gives
							// "1.5", "2.5", and no step passes the upper bound.
							vals.add(new Double(from).toString());

							while (from + 1 <= to) {
								from += 1;
								vals.add(new String(new Double(from).toString()));
							}
						}
					} else {
						if (type == 3) {
							int v = Integer.parseInt(token);
							vals.add(new Integer(v).toString());
						} else if (type == 1) {
							// Numeric singles are normalized through Double.toString, so "2"
							// becomes "2.0".
							vals.add(new Double(token).toString());
						}
					}
				}
			}
		} catch (Exception e) {
			ConfiguratorLogger.error(getClass(), " Error in retrieving Allowed values " + e.toString());
		}

		return vals;
	}

	public Object clone() {
		// Delegates copying of the inherited state to cloneMembers.
		OptionItemBean clone = new OptionItemBean();
		cloneMembers(clone);

		return (clone);
	}

	public void reset() {
		super.reset();
	}

	public boolean getIsUpdateChildren() {
		return false;
	}

}
