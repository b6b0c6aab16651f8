package com.selnolia.api.apps.util;

import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.selnolia.api.apps.configurator.IPresItemBean;

/**
 * Static helpers shared by the configurator, the configuration services and the REST layer.
 */
public class ConfiguratorUtils {

	/** Tenant property naming the client properties that take part in the pricing cache key. */
	private static final String PRICING_CACHE_PARAMS_PROPERTY = "cnfg.TENANTID.priceandentitlement.cache.additional.param.name";

	/**
	 * No instances; all members are static.
	 */
	private ConfiguratorUtils() {
	}

	/**
	 * A state holding the given entries, or null when there are none.
	 */
	public static IState buildState(List<IStateEntry> entries) {
		// Callers must handle null for both a null and an empty list.
		if (entries == null || entries.isEmpty()) {
			return null;
		}
		ConfigState state = new ConfigState();
		for (IStateEntry entry : entries) {
			state.add(entry.getPath(), entry.getProperty(), 1);
		}
		return state;
	}

	/**
	 * Puts the entries into the state, each replacing an entry of the same path and name. Returns
	 * the same state.
	 */
	public static IState updateState(IState state, List<IStateEntry> entries) {
		if (entries != null) {
			// The cast fails with a ClassCastException for a state that is not a ConfigState, even
			// with an empty list; a null list skips it.
			ConfigState configState = (ConfigState) state;
			for (IStateEntry entry : entries) {
				// The key joins path and name with a dot: path "Model.Item" and name "COLOR" give
				// "Model.Item.COLOR".
				configState.remove(entry.getPath() + "." + entry.getName());
				configState.add(entry.getPath(), entry.getProperty(), 1);
			}
		}
		return state;
	}

	/**
	 * The ConfiguratorBOM document of a BOM. Like every BOM serialisation this compresses the
	 * container.
	 */
	public static YFCDocument convertLineItemContainerToXML(ILineItemContainer container) {
		// The IConfiguredItem implementation comes from the object map.
		IConfiguredItem writer = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
		try {
			return YFCDocument.getDocumentFor(writer.toXMLElement(container));
		} catch (Exception ex) {
			// Any failure, checked or not, leaves as an unchecked YFCException that wraps it.
			throw new YFCException(ex);
		}
	}

	/**
	 * The spelling of response element names: TitleCase, as the REST data objects use.
	 */
	public static ResponseXMLConstants.Option getResponseOption() {
		// Fixed whatever the request: every response built with this option uses TitleCase names.
		return ResponseXMLConstants.Option.TITLECASE;
	}

	/**
	 * True for an option item that was added at run time under an option class holding a sub-model
	 * (property "CONFIG: SUBMODEL NAME").
	 */
	public static boolean isDynamicItem(IModelBean model, IItemBean item) {
		// Only option items qualify; any other type returns false without the parent lookup.
		if (item.getType() != IPresItemBean.OPTION_ITEM) {
			return false;
		}
		try {
			IItemBean parent = model.getParentObject(item.getId());
			if (parent == null || parent.getType() != IPresItemBean.OPTION_CLASS) {
				return false;
			}
			String subModel = parent.getStringProperty("CONFIG: SUBMODEL NAME");
			// A name of only spaces counts as no sub-model.
			return subModel != null && subModel.trim().length() > 0;
		} catch (Exception ex) {
			// A failing parent lookup is logged and treated as not dynamic.
			ConfiguratorLogger.error(ConfiguratorUtils.class, "Cannot read the parent of " + item.getFullName(), ex);
		}
		return false;
	}

	/**
	 * The currency to price in: the given one, else the currency of the request context.
	 */
	public static String resolveCurrency(String currency) {
		// Null and whitespace count alike as blank. When the context has no usable value, the
		// given blank value itself comes back, so "  " stays "  ".
		return isBlank(currency) ? contextValue("currency", currency) : currency;
	}

	/**
	 * The customer to price for: the given one, else the customer of the request context.
	 */
	public static String resolveCustomerId(String customerId) {
		return isBlank(customerId) ? contextValue("customerId", customerId) : customerId;
	}

	/**
	 * The organization to price in: the given one, else the organization of the request context.
	 */
	public static String resolveOrganizationCode(String organizationCode) {
		return isBlank(organizationCode) ? contextValue("orgCode", organizationCode) : organizationCode;
	}

	/**
	 * The names of the client properties that are part of the pricing cache key, from the
	 * comma-separated tenant property of the context's organization. Empty when none are set.
	 */
	public static List<String> getParamNamesClientCacheKey() {
		List<String> ret = new ArrayList<String>();
		// Without an organization in the context, no tenant property is read and the list is
		// empty.
		String org = contextValue("orgCode", null);
		if (org == null) {
			return ret;
		}
		String names = PropertyHelper.getTenantPropertyValue(org, PRICING_CACHE_PARAMS_PROPERTY);
		if (names != null) {
			// Names are trimmed and empty ones dropped: " a, ,b " gives [a, b].
			for (String name : names.split(",")) {
				if (name.trim().length() > 0) {
					ret.add(name.trim());
				}
			}
		}
		return ret;
	}

	/**
	 * The values of the named client properties, in the order of the names (null for a property
	 * the client did not send).
	 */
	public static List<String> getClientCacheParameters(List<String> paramNames, HashMap<String, String> clientProperties) {
		List<String> ret = new ArrayList<String>();
		if (paramNames != null) {
			for (String name : paramNames) {
				// One slot per name, so the result lines up with paramNames even when
				// clientProperties is null.
				ret.add(clientProperties == null ? null : clientProperties.get(name));
			}
		}
		return ret;
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static String contextValue(String attribute, String fallback) {
		// The cast fails if the holder carries a context of another class.
		ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();
		Object value = (context == null) ? null : context.getAttribute(attribute);
		// An attribute that is not a String, or is blank, counts as absent.
		return (value instanceof String && !isBlank((String) value)) ? (String) value : fallback;
	}
}
