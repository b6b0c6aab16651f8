/*
 * Static helpers for blank checks, tolerant equality, XML parsing and serialisation, date parsing
 * into YFCDate, and number formatting. Blank means null, or a string that is empty after trimming,
 * and several helpers treat a blank input as zero, absent or equal to another blank value. The XML
 * helpers turn strings into DOM Documents and Documents back into single-line strings.
 */
package com.ibm.configurator.common;

import com.ibm.icu.text.NumberFormat;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Utils {

	public static boolean isVoid(Object o) {
		
		if (o == null) {
		   return true;
		}
		if (o instanceof String) {
		   return ((String) o).trim().length() == 0;
		}
		return false;
	}
	
	/**
	 * True when the array is null or any element is blank; an empty array returns false.
	 */
	public static boolean isVoid(Object[] o){
		
		if(o==null){
			return true;
		}
		
		boolean isVoid = false;
		
		for(int i=0; i<o.length;i++){
			isVoid = isVoid(o[i]);
			if(isVoid){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isVoid(StringBuffer sInStr) {

		if (sInStr == null) {
			return true;
		} else {
			return isVoid(sInStr.toString());
		}

	}
	
	/**
	 * Blank input yields 0.0 rather than an exception; " 3.5 " parses to 3.5 after trimming. Other
	 * text throws NumberFormatException.
	 */
	public static final double doublefromString(String str) throws NumberFormatException
	{
	  if (isVoid(str)) {
	    return 0.0D;
	  }
	  return Double.parseDouble(str.trim());
	}
	
	public static final boolean equals(Object op1, Object op2)
	{
	  // Blank values count as equal to each other, so null, "" and "  " all match. When op1 is not
	  // blank, the result is op1.equals(op2).
	  return !isVoid(op1) ? op1.equals(op2) : isVoid(op2);
	}
					
	/**
	 * Returns null for null or blank input. External entities and external DTD loading are turned
	 * off before the builder is made, so the features apply to every parse.
	 */
	public static Document getXMLDocument(String xmlDocString)
			throws Exception {
		Document document = null;
		if (xmlDocString != null && xmlDocString.trim().length() > 0) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(
					xmlDocString.toString())));
		}
		return document;
	}

	public static String getXMLDocString(Document doc) throws Exception {
		String output = "";

		if (doc != null) {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			// Removes every CR and LF, including any inside text content, to give a single-line
			// string.
			output = writer.getBuffer().toString().replaceAll("\n|\r", "");
		}
		return output;
	}
	
	/**
	 * Searches only the direct children and returns the first element whose name matches, or null
	 * if none does. itemElement must be non-null.
	 */
	public static Element getChildElement(Element itemElement, String elementName) throws Exception {

		Element element = null;
		for (Node n = itemElement.getFirstChild(); n != null; n = n
				.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (n.getNodeName().equals(elementName)) {
					element = (Element) n;
					break;
				}
			}
		}
		return element;
	}
	
	/**
	 * Shared settings for equals(double, double): both values are rounded half-up to 8 decimal
	 * places before they are compared.
	 */
	static int SCALE = 8;
	static int ROUNDING = BigDecimal.ROUND_HALF_UP;
	  
	/**
	 * 0.1 + 0.2 and 0.3 differ as doubles, but both round to 0.30000000, so they compare equal.
	 * NaN and infinities skip the rounding and are compared with Double.equals, so NaN equals NaN.
	 */
	public static boolean equals(double d1, double d2){
		if (Double.isInfinite(d1) || Double.isInfinite(d2)
				|| Double.isNaN(d1) || Double.isNaN(d2)) {
			return Double.valueOf(d1).equals(d2);
		}

		BigDecimal B1 = null;
		BigDecimal B2 = null;
		    
		try {
				B1 = new BigDecimal(d1);
				B2 = new BigDecimal(d2);
			} catch (NumberFormatException e) {
				return false;
			}

	    B1 = B1.setScale(SCALE, ROUNDING);
	    B2 = B2.setScale(SCALE, ROUNDING);
	    return Utils.equals(B1, B2);
	}


	public static final String APP_FORMAT = "yyyyMMddHHmmss";		
	public static final String XML_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	/**
	 * o must be a Long, or the cast throws; the method is true only for 0.
	 */
	public static boolean isLongVoid(Object o) {
		if (((Long) o).longValue()==0) {
		   return true;
		}else
			return false;
	}
	
	/**
	 * o must be a Double. Since -0.0 == 0.0, both count as void.
	 */
	public static boolean isDoubleVoid(Object o) {
		if (((Double) o).doubleValue()==0.0) {
		   return true;
		}else
			return false;
	}
	
	/**
	 * Returns null for a blank date. In XML_FORMAT, a value without 'T' that has at least 8
	 * characters keeps its first 8 and gets "T00:00:00" appended. In APP_FORMAT, a value of 8 to
	 * 13 characters keeps its first 8 and gets "000000". Shorter values pass through unchanged.
	 */
	public static YFCDate stringToTimestamp(String inFormat, String sDate)
		throws YFCException {
			
		if (Utils.isVoid(sDate)) {
			return null;
		}
		if (Utils.equals(inFormat, Utils.XML_FORMAT)) {
			// XML dates without time specified
			int iPos = sDate.indexOf('T');
			if (iPos == -1) { // there is no T in the date so no time
				// specified
				int iLen = sDate.length();
				if (iLen >= 8) { // keep the date part, add midnight
					sDate = sDate.substring(0, 8) + "T00:00:00";
				}
			}
		}
		if (Utils.equals(inFormat, Utils.APP_FORMAT)) {
			// Handle the case where the partial APP_FORMAT is passed in with
			// length of 8
			int iLen = sDate.length();
			if (iLen < 14 && iLen >= 8) { // keep the date part, add midnight
				sDate = sDate.substring(0, 8) + "000000";
			}
		}

		YFCDate t = new YFCDate(sDate, inFormat, false);

		return t;
	}
		
	private static boolean isStringVoid(String o) {
		if (o == null) {
			return true;
		  }
		  return o.trim().length() == 0;
	}
	
	/**
	 * op2 must be non-null. Callers pass constants as op2, so a null arg simply compares false.
	 */
	private static boolean jequals(String op1, String op2, boolean ignoreCase) {
		
		if (ignoreCase) {
			return op2.equalsIgnoreCase(op1);
		}
		return op2.equals(op1);
	}
	
	/**
	 * Case-insensitive; null and any unlisted word return false.
	 */
	public static boolean isTrue(String arg) {
		  return (jequals(arg, "y", true)) || (jequals(arg, "yes", true)) || 
				  (jequals(arg, "true", true)) || (jequals(arg, "t", true));
		  }
	
	public static boolean isFalse(String arg) {
		  return (jequals(arg, "n", true)) || (jequals(arg, "not", true)) || 
				  (jequals(arg, "no", true)) || (jequals(arg, "false", true)) ||
				   (jequals(arg, "f", true));
		  }
	
	/* Formats a double in US locale without grouping.
	   Defaults to between 2 and 10 fraction digits. */
	  
	  public static String stringfromDouble(double dbl) throws NumberFormatException {
	    return stringfromDouble(dbl, 2, 10);
	  }
	  
	  /**
	   * With the defaults (2, 10), 3.0 gives "3.00", 1234.5 gives "1234.50" with no grouping, and
	   * 1/3 gives "0.3333333333".
	   */
	  public static String stringfromDouble(double dbl, int minFractionDigits, int maxFractionDigits) 
			  throws NumberFormatException{
		  NumberFormat myFormatter = NumberFormat.getNumberInstance(Locale.US);
		  myFormatter.setMinimumFractionDigits(minFractionDigits);
		  myFormatter.setMaximumFractionDigits(maxFractionDigits);
 		  myFormatter.setGroupingUsed(false);
		  return myFormatter.format(dbl);
	  }

	/**
	 * A start or end date of 0 means unbounded. The item is expired when it starts after the
	 * configuration date or ends before it; without a configuration date the current time is used.
	 */
	public static boolean isItemExpired(long startDate, long endDate, java.sql.Timestamp configurationDate) {
		// With startDate 0, endDate 1000 and a time of 2000, only the end check applies and the
		// item is expired.
		long time = configurationDate == null ? System.currentTimeMillis() : configurationDate.getTime();
		return (startDate > 0L && startDate > time) || (endDate > 0L && endDate < time);
	}
 }
