/*
 * Offers two static helpers for configurator code. getProperty looks a name up in the configurator
 * context first, falls back to the JVM system properties and then to a caller-given default, and
 * trims the result. getUserProperties turns the current and effective user into ConfigProperty
 * entries with "USER: " and "EFFUSER: " prefixes, falling back to the current user for the
 * effective set.
 */
package com.selnolia.apps.configurator.util;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.rulesEngine.ListType;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

//==============================================================================
//  ConfigUtils
//
//  Miscellaneous configurator utilities
//==============================================================================
public class ConfigUtils
{
  //----------------------------------------------------------------------------
  //  getProperty
  //----------------------------------------------------------------------------
  /**
  * Returns specified configurator property for this client
  * (if one is defined), or the system property of the
  * specified propName.
  * If neither exists, defaultValue is returned.
  * @param propName Name of property to retrieve
  * @param defaultValue The default value for the property requested.
  * @return String representing desired property.
  */
  public static String getProperty (String propName, String defaultValue)
  {
    String property = ConfiguratorContext.getProperty (propName);

    // Only null or "" falls through; a context value of "   " is not empty, so it is trimmed to ""
    // and returned instead of the system property.
    if (StringUtils.isEmpty (property))
    {
      property = System.getProperty (propName, defaultValue);
    } // if
    // Null reaches here only when the context has no value, no system property exists, and
    // defaultValue is null.
    if (property != null) property = property.trim ();
    return property;
  } // getProperty

  //----------------------------------------------------------------------------
  //  buildProperties
  //----------------------------------------------------------------------------
  private static void buildProperties (ArrayList result, ConfiguratorUserAdapter user, String prefix)
  {
    if (user != null)
    {
      try
      {
        // All getters run before any add, so a failing getter leaves the list untouched for this
        // user.
        String email = user.getEmailAddress ();
        String firstName = user.getFirstName ();
        String lastName = user.getLastName ();
        String userType = user.getUserType ();
        String roleNames = user.getRoles ();
        ConfigProperty prop = null;
        prop = new ConfigProperty (prefix+"EMAIL ADDRESS", email, 0);
        result.add (prop);
        prop = new ConfigProperty (prefix+"FIRST NAME", firstName, 0);
        result.add (prop);
        prop = new ConfigProperty (prefix+"LAST NAME", lastName, 0);
        result.add (prop);
        // The roles string is wrapped in a ListType named "roles" rather than stored as plain text
        // like the other four entries.
        prop = new ConfigProperty (prefix+"ROLES", new ListType ("roles",roleNames), 2);
        result.add (prop);
        prop = new ConfigProperty (prefix+"TYPE", userType, 0);
        result.add (prop);
      }
      catch (Exception ex)
      {
        // An error from a constructor or add partway through leaves the entries already added in
        // the list.
        ConfiguratorLogger.error (ConfigUtils.class, "error", ex);
      }
    } // if
  } // buildProperties

  //----------------------------------------------------------------------------
  //  getUserProperties
  //----------------------------------------------------------------------------
  public static ArrayList getUserProperties ()
  {
    // Holds ConfigProperty entries; it stays empty when there is no current or effective user.
    ArrayList result = new ArrayList ();
    ConfiguratorUserAdapter currentUser = ConfiguratorUserAdapter.getCurrentUser ();
    ConfiguratorUserAdapter effectiveUser = ConfiguratorUserAdapter.getEffectiveUser ();

    try
    {
      if (currentUser != null)
      {
        buildProperties (result, currentUser, "USER: ");
      } // if
      if (effectiveUser != null)
      {
        buildProperties (result, effectiveUser, "EFFUSER: ");
      }
      else if (currentUser != null)
      {
        buildProperties (result, currentUser, "EFFUSER: ");
      } // if-else-if
    }
    catch (Exception ex)
    {
      ConfiguratorLogger.error (ConfigUtils.class, "error", ex);
    } // try/catch
    return result;
  } // getUserProperties
} // class ConfigUtils
