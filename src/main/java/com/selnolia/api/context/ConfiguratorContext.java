package com.selnolia.api.context;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Class to hold context specific information (e.g. HttpServletRequest/Session,
 * Locale)
 */
public class ConfiguratorContext implements IApplicationContext {


    /**
     * Context attribute key which stores location of dir for properties files
     */
    public static final String YIC_PROPERTY_FILES = "YIC_PROPERTY_FILES";
    
    /**
     * Context attribute key which stores location of dir for *.mdd files
     */
    public static final String YIC_MODEL_REPOSITORY = "MODEL_REPOSITORY";

    /**
     * Context attribute key which stores location of dir for rulebases
     */
    public static final String YIC_RULE_LOCATION = "RULE_LOCATION";

    /**
     * File name prefix for *.mdd files
     * 
     */
    public static String MODELS_REPOSITORY_KEY = "WEB-INF/data/config";
    
    /**
     * File name prefix for properties files
     * 
     */
    public static String PROPERTIES_REPOSITORY_KEY = "WEB-INF/properties";
    
    /**
     * File name prefix for rulebases
     */
    public static String RULE_LOCATION_PREFIX = "WEB-INF/classes";
    
    /**
     * Request parameter values are expected to be String arrays; getRequestParameter casts each
     * one and returns only its first element.
     */
    protected Map    m_requestParameters = new HashMap();
    protected Map    m_attributes = new HashMap();
    protected Map    m_sessionAttributes = new HashMap();

    /**
     * Static, so one servlet context is shared by every instance; setting it switches every
     * context from local attributes to servlet attributes.
     */
    protected static ServletContext m_context = null;
    protected static Properties   m_defaultProperties = new Properties();
    protected Properties m_properties = new Properties();
    protected Locale m_locale = Locale.getDefault();
    protected String m_contextPath = null;
    protected String m_sessionId = null;


    /**
     * A null argument keeps the empty default map, JVM default locale or empty Properties rather
     * than storing null.
     */
    public ConfiguratorContext(Map requestMap, Map sessionMap, Locale locale, Properties properties) {
        if (requestMap != null) m_requestParameters = requestMap;
        if (sessionMap != null) m_sessionAttributes = sessionMap;
        if (locale != null) m_locale = locale;
        if (properties != null) m_properties = properties;
    }

    public ConfiguratorContext() {
    }

    public static void setServletContext(ServletContext context) {
        m_context = context;
    }

    public static ServletContext getServletContext() {
        return m_context;
    }

    /**
     * get attribute from servlet context if available, otherwise this context
     * 
     * @param att
     *            Description of Parameter
     * @return The attribute value
     */
    public Object getContextAttribute(String att) {
        // The servlet context is used whenever it is set, so attributes stored locally before
        // setServletContext was called are no longer seen.
        Object ret = null;
        if (m_context == null) {
            ret = getAttribute(att);
        } else {
            ret = m_context.getAttribute(att);
        }
        return ret;
    }

    /**
     * set attribute in servlet context if available, otherwise this context
     * 
     * @param att
     *            Description of Parameter
     * @param o
     *            Description of Parameter
     */
    public void setContextAttribute(String att, Object o) {
        if (m_context == null) {
            setAttribute(att, o);
        } else {
            m_context.setAttribute(att, o);
        }
    }

    public Object getAttribute(String att) {
        return m_attributes.get(att);
    }

    public void setAttribute(String att, Object o) {
        m_attributes.put(att, o);
    }

    public String getRequestParameter(String parm) {
        // The cast throws ClassCastException if a parameter was stored as a plain String. A key
        // that maps to an empty array throws ArrayIndexOutOfBoundsException.
        String[] ret = (String[]) m_requestParameters.get(parm);
        if (ret != null) {
            return ret[0];
        }
        return null;
    }

    public Object getSessionAttribute(String att) {
        return m_sessionAttributes.get(att);
    }

    public void setSessionAttribute(String att, Object o) {
        m_sessionAttributes.put(att, o);
    }

    /**
     * Replaces the key prefix of a file name with the given value.
     * 
     * @param fileName
     *            filename to adjust
     * @param key
     *            key to use
     * @param value
     *            value to use
     * @return the adjusted name, or null if value is null or the file name
     *         does not start with key
     */
    protected String adjust(String fileName, String key, String value) {
        String ret = null;
        if (value != null) {
            // An exact match returns the value alone, so "WEB-INF/properties" maps to propsDir
            // with nothing appended.
            if (fileName.equals(key)) {
                ret = value;
            } else if (fileName.startsWith(key)) {
                // The match is on the raw prefix with no separator check, so
                // "WEB-INF/propertiesX/a" also matches and becomes propsDir + "X/a".
                String filePart = fileName.substring(key.length());
                ret = value + filePart;
            }
        }
        return ret;
    }
    
    protected String getFileMapping(String fileName) {
        Properties props = new Properties();
        File adjustFile = null;
        String ret = null;
        InputStream fis = null;
        boolean exists = false;
        String propsDir = null;
        String modelDir = null;
        String ruleDir = null;
        
        // The three directory attributes are used only when all of them are set; if any one is
        // missing, lookup falls back to filenames.properties.
        if (((propsDir = (String) getContextAttribute(YIC_PROPERTY_FILES)) != null) && 
            ((modelDir = (String) getContextAttribute(YIC_MODEL_REPOSITORY)) != null) &&
            ((ruleDir = (String) getContextAttribute(YIC_RULE_LOCATION)) != null)) {
            
            // The properties prefix is tried first, then models, then rules; the first prefix that
            // matches wins.
            if ((ret = adjust(fileName, PROPERTIES_REPOSITORY_KEY, propsDir)) == null) {
                if ((ret = adjust(fileName, MODELS_REPOSITORY_KEY, modelDir)) == null) {
                    if ((ret = adjust(fileName, RULE_LOCATION_PREFIX, ruleDir)) == null) {
                        ret = fileName; // nothing adjusts
                        ConfiguratorLogger.debug(this.getClass(), "No adjustment found for '"+fileName+"'");
                    }
                }
            }
        }
        else {
            // Without a servlet context the mapping file is read relative to the working
            // directory; with one it is read from the classpath.
            if (m_context == null) {
                adjustFile = new File("filenames.properties");
                if (adjustFile.exists()) {
                    try {
                        fis = new java.io.FileInputStream(adjustFile);
                        exists = true;
                    } catch (IOException ex) {
                        ConfiguratorLogger.error(this.getClass(), "filenames.properties exists but I am unable to open it", ex);
                    }
                }
            }
            else {
                fis = this.getClass().getResourceAsStream("/configurator/filenames.properties");
                if (fis != null) exists = true;
            }
            if (exists) {
                try {
                    File aFile = null;
                    props.load(fis);
                    // Mapped paths are made canonical, so a relative entry resolves against the
                    // working directory.
                    ret = props.getProperty(fileName, null);
                    if (ret != null) {
                        aFile = new File(ret);
                        ret = aFile.getCanonicalPath();
                        ConfiguratorLogger.debug(this.getClass(), "Adjusting '"+fileName+"' to '"+ret+"'");
                    } else {
                        ConfiguratorLogger.debug(this.getClass(), "No adjustment found for '"+fileName+"'");
                    }
                } catch (IOException ex) {
                    // A load or canonicalisation failure returns null, so adjustFileName falls
                    // back to its default.
                    ret = null;
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (IOException ex) {
                        ConfiguratorLogger.error(this.getClass(), "Cannot close a file we know to be open", ex);
                    }
                }
            }
        }

        return ret;
    }
    /**
     * Falls back to the name unchanged when standalone, or to the servlet real path when running
     * in a container; that path may itself be null.
     */
    public String adjustFileName(String fileName) {
        String ret = null;
        if (m_context == null) {
            if ((ret = getFileMapping(fileName)) == null) ret = fileName;
        } else {
            if ((ret = getFileMapping(fileName)) == null) ret = m_context.getRealPath(fileName);
        }
        return ret;
    }


    public Properties getProperties() {
        return m_properties;
    }

    /** Sets the properties attribute of the ConfiguratorContext object */
    public void setProperties(Properties props) {
        m_properties = props;
    }

    /**
     * Gets the property attribute of the ConfiguratorContext class
     * 
     * @param key
     *            Description of Parameter
     * @return The property value
     */
    public static String getProperty(String key) {
        // Throws NullPointerException if no context was set on this thread, and ClassCastException
        // if a different IApplicationContext was set.
        ConfiguratorContext curContext = (ConfiguratorContext) ContextHolder.get();
        return curContext.getProperties().getProperty(key);
    }

    /**
     * Gets the property attribute of the ConfiguratorContext class
     * @param key Description of Parameter
     * @param defaultValue Default value if key isn't mapped to a value.
     * @return The property value
     */
    public static String getProperty(String key, String defaultValue) {
        ConfiguratorContext curContext = (ConfiguratorContext) ContextHolder.get();
        return curContext.getProperties().getProperty(key, defaultValue);
    }


    /** Gets the contextPath attribute of the ConfiguratorContext object */
    public String getRequestContextPath() {
        return m_contextPath;
    }

    /**
     * Sets the contextPath attribute of the ConfiguratorContext object
     * 
     * @param contextPath
     *            The new requestContextPath value
     */
    public void setRequestContextPath(String contextPath) {
        m_contextPath = contextPath;
    }

    /** Gets the sessionId attribute of the ConfiguratorContext object */
    public String getSessionId() {
        return m_sessionId;
    }

    /**
     * Sets the sessionId attribute of the ConfiguratorContext object
     * 
     * @param sessionId
     *            The new sessionId value
     */
    public void setSessionId(String sessionId) {
        m_sessionId = sessionId;
    }

    /** Gets the currentLocale attribute of the ConfiguratorContext object */
    public Locale getCurrentLocale() {
        return m_locale;
    }

    /**
     * Sets the currentLocale attribute of the ConfiguratorContext object
     * 
     * @param locale
     *            The new currentLocale value
     */
    public void setCurrentLocale(Locale locale) {
        m_locale = locale;
    }
}
