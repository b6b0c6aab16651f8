/*
 * Prepares the configurator context that the configurator services read. It points the context at
 * the model, property and rule repositories, optionally loads configurator.properties, stores
 * caller details and client properties, and publishes it through ContextHolder before fetching
 * ConfiguratorServices from OMWrapper. Selected attributes kept in saveAttributes by
 * saveContextAttributes are copied back by resetContextAttributes, so the save must run first.
 */
package com.pelmevel.yic.business;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.ibm.configurator.dataobjects.ClientProperty;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.ibm.configurator.rest.utils.RestUtils;
import com.pelmevel.shared.yic.YICErrorCodes;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class YICConfiguratorInitHelper {

	public YICConfiguratorInitHelper() {

	}

	/**
	 * Sets the three repository location attributes; only when forCreate is true is
	 * configurator.properties also loaded into the context, and a read failure then throws.
	 */
	public void initRules(ConfiguratorContext context,boolean forCreate) {
		
		
	
		String modelsDirectory = RepositoryHelper.getModelRepoPath();
		String propertiesDirectory = RepositoryHelper.getPropertyRepoPath();
		String rulesDirectory =	RepositoryHelper.getRuleRepoPath();

		context.setContextAttribute("YIC_PROPERTY_FILES", propertiesDirectory);
		context.setContextAttribute("MODEL_REPOSITORY", modelsDirectory);
		context.setContextAttribute("RULE_LOCATION", rulesDirectory);

		if (forCreate) {
			getPropertiesFromPropertiesFolder(propertiesDirectory, context);
		}
	}

	private void getPropertiesFromPropertiesFolder(String propertyFilesLoc, ConfiguratorContext context) {
		File configProps = new File(propertyFilesLoc, "configurator.properties");
		Properties ret = new Properties();
		InputStream is = null;
		try {
			// A missing file throws the YIC10016 exception here, which the catch below wraps
			// again, so callers always see a YIC10016 exception whose cause is the original error.
			if (configProps.exists() == false || ((is = new FileInputStream(configProps)) == null)) {
				YFCException exception = new YFCException(YICErrorCodes.YIC_COULD_NOT_READ_PROPS);
				exception.setAttribute("fileDir", propertyFilesLoc);
				exception.setAttribute("fileName", "configurator.properties");
				throw exception;
			}
			ret.load(is);
			is.close();
		} catch (Exception ex) {
			YFCException exception = new YFCException(ex, YICErrorCodes.YIC_COULD_NOT_READ_PROPS);
			exception.setAttribute("fileDir", propertyFilesLoc);
			exception.setAttribute("fileName", "configurator.properties");
			throw exception;
		}
		context.setProperties(ret);
	}

	public ConfiguratorServices createConfiguratorContext(ConfiguratorContext configContext, Locale locale, String orgCode,
			String enterpriseCode, String currency, String customerId, String buyerUserId,List<ClientProperty> clientProperties) {

		ConfiguratorServices m_services = null;
		try {
			Object fHandler = null;

			// A new context is built from the locale alone and made current through ContextHolder
			// before repository setup, so it stays installed even if a later step throws.
			ConfiguratorContext context = new ConfiguratorContext(null, null, locale, null);

			context.setAttribute("orgCode", orgCode);
			ContextHolder.set(context);

			initRules(context,true);

			// Null buyer, currency and customer values are stored as empty strings.
			context.setAttribute("YIC_BUYER_USER_ID", (buyerUserId == null) ? "" : buyerUserId);
			context.setAttribute("currency", (currency == null) ? "" : currency);
			context.setAttribute("customerId", (customerId == null) ? "" : customerId);
			fHandler = context.getContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers");

			// Function handlers from ConfiguratorInitManager are installed only when the context
			// has none yet.
			if (fHandler == null) {
				context.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers", ConfiguratorInitManager.getInstance()
						.getFunctionHandlerGetter());
			}

			if (context.getContextAttribute("YIC_PRICING_CACHE_PARAMS") == null) {
				context.setAttribute("YIC_PRICING_CACHE_PARAMS", ConfiguratorUtils.getParamNamesClientCacheKey());

			}

			Map<String, String> aClientPropertyMap = RestUtils.buildClientPropertyMap(clientProperties);
			context.setAttribute("CLIENT_PROPERTIES", aClientPropertyMap);
			// The cached parameter names select which client property values form the pricing
			// cache key values; the map must be a HashMap for the cast to succeed.
			List<String> cacheParamValues = ConfiguratorUtils.getClientCacheParameters(
					(List<String>) context.getAttribute("YIC_PRICING_CACHE_PARAMS"), (HashMap<String, String>) aClientPropertyMap);
			context.setAttribute("YIC_PRICING_CACHE_PARAM_VALUES", cacheParamValues);

			m_services = (ConfiguratorServices) OMWrapper.getObject(ConfiguratorServices.class);

			return m_services;
		} catch (Exception e) {
			throw new YFCException(e, YICErrorCodes.YIC_INSTANTIATION_EXCEPTION);
		}

	}

	public void removeContext() {
		ContextHolder.set(null);
	}

	/**
	 * Does nothing when no context is current; otherwise writes back the saved values and clears
	 * YFSContext.
	 */
	public void resetContextAttributes() {
		ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
		if (configContext == null)
			return;
		Iterator<Map.Entry<String, Object>> iter = saveAttributes.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> anEntry = iter.next();
			configContext.setAttribute(anEntry.getKey(), anEntry.getValue());
		}
		configContext.setAttribute("YFSContext", null);
	}

	/**
	 * Only non-null values are saved, so a name whose value is now null keeps any earlier saved
	 * value.
	 */
	protected void saveContextAttributes(ConfiguratorContext configContext) {
		if (configContext == null)
			return;
		for (String attrName : saveAttributeNames) {
			Object attrValue = configContext.getAttribute(attrName);
			if (attrValue != null) {
				saveAttributes.put(attrName, attrValue);
			}
		}
	}

	protected static List<String> saveAttributeNames = Arrays.asList("IPricingAdapter", "YIC_BUYER_USER_ID");

	/**
	 * Per-instance store filled by saveContextAttributes and read by resetContextAttributes.
	 */
	protected Map<String, Object> saveAttributes = new HashMap<String, Object>();
}
