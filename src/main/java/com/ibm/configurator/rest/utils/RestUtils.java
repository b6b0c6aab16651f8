/*
 * Looks up localized error messages from a resource bundle, optionally filling in parameters,
 * finds a Jackson bean property's external name from its internal name, and turns client
 * properties into a name-to-value map.
 */
package com.ibm.configurator.rest.utils;

import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.dataobjects.ClientProperty;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class RestUtils {
	
	public static String getErrorMessage(String messageKey, String language, String country) {
		ResourceBundle resourceBundle = getResourceBundle("errorMessages", language, country);
		
		return resourceBundle.getString(messageKey);
	}
	
	/**
	 * MessageFormat fills placeholders by position: a message "Invalid {0}" with params "currency"
	 * gives "Invalid currency". An unknown key throws MissingResourceException.
	 */
	public static String getErrorMessage(String messageKey, String language, String country, String... params) {
		ResourceBundle resourceBundle = getResourceBundle("errorMessages", language, country);
		
		return MessageFormat.format(resourceBundle.getString(messageKey), (Object[])params);
	}
	
	/**
	 * The locale is used only when both language and country are given; otherwise the bundle for
	 * the default locale is loaded.
	 */
	public static ResourceBundle getResourceBundle(String baseName, String language, String country) {
		ResourceBundle resourceBundle = null;
		if (language != null && country != null) {
			resourceBundle = ResourceBundle.getBundle("errorMessages",
					new Locale(language, country));
		} else {
			resourceBundle = ResourceBundle.getBundle("errorMessages");
		}
		
		return resourceBundle;
	}
	
	/**
	 * Returns the external name of the first definition whose internal name matches, or null when
	 * none does.
	 */
	public static String resolvePropertyName(String internalName,
			List<BeanPropertyDefinition> aBeanPropertyList) {
		String externalName = null;

		for (BeanPropertyDefinition aBeanPropertyDefinition : aBeanPropertyList) {
			if (aBeanPropertyDefinition.getInternalName()
					.equals(internalName)) {
				externalName = aBeanPropertyDefinition.getName();
				break;
			}
		}
		return externalName;
	}
	
	/**
	 * A void list gives an empty map; when two properties share a name, the later value overwrites
	 * the earlier one.
	 */
	public static Map<String, String> buildClientPropertyMap(List<ClientProperty> aClientProperties) {
		Map<String, String> propertyMap = new HashMap<String, String>();

		if (!Utils.isVoid(aClientProperties)) {
			for (ClientProperty aClientProperty : aClientProperties) {
				propertyMap.put(aClientProperty.getName(), aClientProperty
						.getValue());
			}
		}

		return propertyMap;
	}
	

	
}
