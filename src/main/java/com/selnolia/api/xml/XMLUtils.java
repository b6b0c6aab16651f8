/*
 * Static helpers for reading and writing XML held in a DOM tree. The getValue and getLongValue
 * overloads all end in the Element-and-index form. That form locates the index-th matching
 * descendant through getElementByName and returns its first non-blank child value. Document forms
 * start at the root element, and index-less forms use index zero. Other helpers find elements by
 * attribute, build a file: URL, convert timestamps to and from yyyy-MM-dd text through one shared
 * formatter, and escape text for XML.
 */
package com.selnolia.api.xml;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class
XMLUtils
{

  /**
   * Relative names resolve against the working directory; e.g. on Windows C:\data\a.xml becomes
   * C:/data/a.xml, gains a leading slash and yields file:/C:/data/a.xml.
   */
  public static String
  convertToFileURL(String filename)
  {
    String path = new File(filename).getAbsolutePath();
    if (File.separatorChar != '/')
      path = path.replace(File.separatorChar, '/');

    if (!path.startsWith("/"))
      path = "/" + path;
    return "file:" + path;
  }


  /**
   * Returns the first child value that is non-empty after trimming, or null when the element is
   * absent or holds only blank text; any exception is logged and also gives null, so failure looks
   * like absence.
   */
  public static String
  getValue(Element parentElement, String tagName, int index)
  {
    try {
      Node node = getElementByName(parentElement, tagName, index);

      //Traverse child nodes getting values
      if(node != null) {
        NodeList nodes = node.getChildNodes();
        for(int i = 0; i < nodes.getLength(); i++) {
          String s = nodes.item(i).getNodeValue().trim();
          if(!s.equals("") && !s.equals("\r")) {
            return s;
          }
        }
        return null;
      }
      return null;
    }
    catch(Exception e) {
      ConfiguratorLogger.error(XMLUtils.class,e.getMessage(),e);
      return(null);
    }
  }

  public static String
  getValue(Document doc, String tagName, int index)
  {
    return getValue(doc.getDocumentElement(),tagName,index);
  }

  public static String
  getValue(Element parentElement, String tagName)
  {
    return getValue(parentElement,tagName,0);
  }

  public static String
  getValue(Document doc, String tagName)
  {
    return getValue(doc.getDocumentElement(),tagName);
  }

  /**
   * A missing element or blank text gives a null value, which Long.parseLong rejects with
   * NumberFormatException, as it does non-numeric text.
   */
  public static long
  getLongValue(Element parentElement, String tagName, int index)
    throws java.lang.NumberFormatException
  {
    String val = getValue(parentElement,tagName,index);
    return Long.parseLong(val);
  }

  public static long
  getLongValue(Document doc, String tagName, int index)
    throws java.lang.NumberFormatException
  {
    return getLongValue(doc.getDocumentElement(),tagName,index);
  }

  public static long
  getLongValue(Element parentElement, String tagName)
    throws java.lang.NumberFormatException
  {
    return getLongValue(parentElement,tagName,0);
  }

  public static long
  getLongValue(Document doc, String tagName)
    throws java.lang.NumberFormatException
  {
    return getLongValue(doc.getDocumentElement(),tagName);
  }

  /**
   * getElementsByTagName searches all descendants in document order, not only direct children, so
   * index 1 is the second match anywhere below the parent; an index past the end gives null.
   */
  public static Element
  getElementByName(Element parentElement, String tagName, int index)
  {
    NodeList nodes = parentElement.getElementsByTagName(tagName);

    if(nodes != null && index < nodes.getLength())
      return (Element) nodes.item(index);
    else
      return null;
  }

  public static Element
  getElementByName(Element parentElement, String tagName)
  {
    return getElementByName(parentElement,tagName,0);
  }

  /**
   * Compares with equalsIgnoreCase, so attrValue Yes matches yes; returns null rather than an
   * empty Vector when nothing matches.
   */
  public static java.util.Vector
  getElementsByAttribute(Element parentElement, String attrName, String attrValue)
  {
    Vector elements = null;

    NodeList nodes = parentElement.getElementsByTagName("*");

    for(int i = 0; i < nodes.getLength(); i++) {
      Element e = (Element) nodes.item(i);

      String val = e.getAttribute(attrName);

      if(val != null && val.equalsIgnoreCase(attrValue)) {
        if(elements == null)
          elements = new Vector();

        elements.add(e);
      }
    }

    return elements;
  }


  public static String
  getAttributeValue(Element parentElement, String attrName)
  {
    return parentElement.getAttribute(attrName);
  }

  /**
   * Shared by formatTS and parseTS so both directions use the same yyyy-MM-dd pattern.
   */
  private static final DateFormat timestamp_format = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Keeps only the date part, dropping any time of day; null yields null.
   */
  public static String
  formatTS(Timestamp aTs)
  {
    if (aTs == null)
      return null;
    return timestamp_format.format(aTs);
  }

  // Start timestamps are set to the beginning of the day, end timestamps to its last second
  public static Timestamp
  parseTS(boolean bIsStart, String aStr)
    throws ParseException
  {
    // Null input returns null; text the pattern cannot parse throws ParseException.
    if (aStr == null)
      return null;

    // Parsing yields the start of that date, and the calendar then overwrites hour, minute and
    // second according to bIsStart.
    Date d = timestamp_format.parse(aStr);

    java.util.Calendar c = java.util.Calendar.getInstance();
    c.setTime(d);
    if (bIsStart)
    {
      c.set(Calendar.HOUR, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
    }
    else
    {
      c.set(Calendar.HOUR, 23);
      c.set(Calendar.MINUTE, 59);
      c.set(Calendar.SECOND, 59);
    }

    d = c.getTime();
    return new java.sql.Timestamp(d.getTime());
  }

  public static String
  escapeXML(String src)
  {
    return escapeXML(src, false);
  }

  /**
   * Ampersand, angle brackets, CR and LF are always replaced; quotes only when isAttVal is true,
   * e.g. 'c' stays as is in content but becomes &apos;c&apos; in an attribute value.
   */
  public static String
  escapeXML(String src, boolean isAttVal)
  {
    if( src == null)
      return null;

    final StringBuffer buffer = new StringBuffer();
    char c;
    for( int ii=0; ii<src.length(); ++ii )
    {
      c = src.charAt(ii);
      switch( c ) {
        case '&':
          buffer.append("&amp;");
          break;
        case '<':
          buffer.append("&lt;");
          break;
        case '>':
          buffer.append("&gt;");
          break;
        // Character references survive XML attribute-value normalization, which would turn raw
        // line breaks into spaces.
        case '\n':
          buffer.append("&#10;");
          break;
        case '\r':
          buffer.append("&#13;");
          break;
        case '\'':
          if (isAttVal)
            buffer.append("&apos;");
          else
            buffer.append('\'');
          break;
        case '\"':
          if (isAttVal)
            buffer.append("&quot;");
          else
            buffer.append('"');
          break;
        default:
          buffer.append(c);
      }
    }

    return buffer.toString();
  }

} // End XMLUtils.java
