/*
 * Turns configurator input properties, given either as an XML element or as a list of
 * InputProperty objects, into state entries split under a "parent" key and an "external" key, and
 * can turn such a map back into an InputProperties XML document. Each property's Type string picks
 * a value class and a numeric type code, and getNodeType maps that code back to the same name.
 * Currency and customer checks read tenant properties to decide whether validation is on, look in
 * a named cache of known-valid values first, call a pricing or catalog adapter only on a cache
 * miss, and cache each adapter success. The remaining helpers build a BOM output object from a
 * line item container and read the organization code from the current context.
 */
package com.ibm.configurator.rest.utils;

import com.selnolia.api.apps.configurator.IConfiguratorXMLValidator;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.main.ConfigStateEntry;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.appservices.configuredItem.Message;
import com.selnolia.appservices.rulesEngine.ListType;
import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.cache.CurrencyCacheId;
import com.ibm.configurator.cache.CustomerCacheId;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.dataobjects.ConfiguratorBOMOut;
import com.ibm.configurator.dataobjects.InputProperty;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RESTConfiguratorUtils {
	
	/**
	 * Reads only direct children tagged "Property" and skips any other tag; a missing External
	 * attribute counts as false. When propertyElem is void the returned map has neither key,
	 * unlike the list overload, which always puts both.
	 */
	public static Map<String,List> getPropertyList(YFCElement propertyElem,IConfiguratorXMLValidator aConfiguratorXMLValidator)  {
		
		List parentPropertyPoolList = new ArrayList();
		List externalPropertyList = new ArrayList();
		
		
		Map<String,List> inputPropertiesMap = new HashMap<String,List>(2);

		if ( !YFCObject.isVoid(propertyElem)  ) {
			YFCIterable<YFCElement> iter = propertyElem.getChildren();
			while (iter.hasNext()) {
				YFCElement child = iter.next();

				if ( YFCObject.equals(child.getTagName(), "Property") ) {

						String name = child.getAttribute("Name");
						String path = child.getAttribute("Path");
						String typeString = child.getAttribute("Type");
						String valueString = child.getAttribute("Value");

						boolean isExternal = child.getBooleanAttribute("External", false);

						addToList(parentPropertyPoolList,externalPropertyList,name,path,typeString,valueString,isExternal,aConfiguratorXMLValidator);

				}
			}

			inputPropertiesMap.put("parent", parentPropertyPoolList);
			inputPropertiesMap.put("external", externalPropertyList);
		}
		
		return inputPropertiesMap;
		
	}
	
	/**
	 * Does the same split for a list of InputProperty objects; a null isExternal counts as false,
	 * and a null list still yields both keys, each with an empty list.
	 */
	public static Map<String,List> getPropertyList(List<InputProperty> aInputPropertyList,IConfiguratorXMLValidator aConfiguratorXMLValidator)  {
		
		List parentPropertyPoolList = new ArrayList();
		List externalPropertyList = new ArrayList();
		
		Map<String,List> inputPropertiesMap = new HashMap<String,List>(2);
		
		if (aInputPropertyList != null){
			
			
			for (InputProperty aInputProperty : aInputPropertyList){
				String name = aInputProperty.getName();
				String path = aInputProperty.getPath();
				String typeString = aInputProperty.getType();
				String valueString = aInputProperty.getValue();

				boolean isExternal = false;
			    if (aInputProperty.isExternal() != null){
			    	isExternal = aInputProperty.isExternal();
			    }
				addToList(parentPropertyPoolList,externalPropertyList,name,path,typeString,valueString,isExternal,aConfiguratorXMLValidator);
			}
		}
		
	    inputPropertiesMap.put("parent", parentPropertyPoolList);
		inputPropertiesMap.put("external", externalPropertyList);
		
		return inputPropertiesMap;
		
	}
	
	/**
	 * External properties go through the validator before any value is built. typeString must be
	 * non-null, and names match case-insensitively. The type codes passed to ConfigProperty are
	 * the ones getNodeType decodes: String 0, Double 1, List 2, Integer 3, and Date 6 stored as a
	 * Long. A value that does not parse as a number throws NumberFormatException out of this
	 * method, and any other type name is handed to handleInvalidInputPropertyType.
	 */
	private static void addToList(List<IStateEntry> parentPropertyPoolList,List<IStateEntry> externalPropertyList,String name,String path,String typeString,String valueString,boolean isExternal,IConfiguratorXMLValidator aConfiguratorXMLValidator){
		
		
		// Validate input properties that implement external type
		if(isExternal) {
			aConfiguratorXMLValidator.validateInputProperties(path, name, typeString);
		}
		
		IProperty prop = null;
		if (typeString.equalsIgnoreCase("String"))
			prop = new ConfigProperty(name, new String(valueString), 0);
		else if (typeString.equalsIgnoreCase("Double"))
			prop = new ConfigProperty(name, new Double(valueString), 1);
		else if (typeString.equalsIgnoreCase("List"))
		{
			// unescape newline and backslash sequences in list values
			valueString=valueString.replace("\\n", "\n");
			// Newline sequences are replaced before doubled backslashes, so the three characters
			// backslash, backslash, n come out as a backslash followed by a newline rather than a
			// plain newline.
			valueString=valueString.replace("\\\\", "\\");
			prop = new ConfigProperty(name, new ListType(name, valueString), 2);
		}
		else if (typeString.equalsIgnoreCase("Integer"))
			prop = new ConfigProperty(name, new Integer(valueString), 3);
		else if (typeString.equalsIgnoreCase("Date"))
			prop = new ConfigProperty(name, new Long(valueString), 6);
		else
			aConfiguratorXMLValidator.handleInvalidInputPropertyType(typeString);
		
		// The entry pairs the property with its Path. Only external entries are debug-logged, with
		// the type code shown by name through getNodeType.
		IStateEntry se = new ConfigStateEntry(path, prop);
		if(isExternal)  {
			externalPropertyList.add(se);
			if ( ConfiguratorLogger.isDebugEnabled(RESTConfiguratorUtils.class) ) {
				ConfiguratorLogger.debug(RESTConfiguratorUtils.class, "External input properties... path: "+se.getPath()+", name: "+se.getProperty().getName()+", type: "+getNodeType(se.getProperty().getType())+", value: "+se.getProperty().getValue());
			}
		} else {
			parentPropertyPoolList.add(se);
		}
	}
	
	/**
	 * Returns null when the map is null or empty; otherwise it writes one Property element under
	 * the root for each entry that has a non-null value. Element order across keys follows the
	 * map's key iteration order. Type is written through getNodeType, so it is one of the names
	 * addToList accepts on input, and entries under a key equal to "external" in any case also get
	 * External="Y".
	 */
	public static YFCDocument buildInputPropertiesXML(Map<String,List> 	inputPropertiesMap)  {
		YFCDocument doc = null;
		
		if (inputPropertiesMap != null && inputPropertiesMap.size() > 0) {
			doc = YFCDocument.createDocument(ResponseXMLConstants.INPUTPROPERTIES.getValue(ResponseXMLConstants.Option.TITLECASE));

			Iterator<String> itr = inputPropertiesMap.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				List aInputProperties = inputPropertiesMap.get(key);

				for (Object obj : aInputProperties) {
					IStateEntry se = (IStateEntry) obj;
					IProperty prop = se.getProperty();

					// Entries with a null value are left out, since their value is written with
					// toString below.
					if(prop.getValue()!= null) {
						YFCElement propNode = doc.createElement(ResponseXMLConstants.PROPERTY.getValue(ResponseXMLConstants.Option.TITLECASE));
						propNode.setAttribute(ResponseXMLConstants.NAME.getValue(ResponseXMLConstants.Option.TITLECASE), prop.getName());
						propNode.setAttribute(ResponseXMLConstants.PATH.getValue(ResponseXMLConstants.Option.TITLECASE), se.getPath());
						propNode.setAttribute(ResponseXMLConstants.TYPE.getValue(ResponseXMLConstants.Option.TITLECASE),getNodeType(prop.getType()));
						propNode.setAttribute(ResponseXMLConstants.VALUE.getValue(ResponseXMLConstants.Option.TITLECASE), prop.getValue().toString());
						if(key.equalsIgnoreCase("external")) {
							propNode.setAttribute(ResponseXMLConstants.EXTERNAL.getValue(ResponseXMLConstants.Option.TITLECASE), "Y");
						}

						doc.getDocumentElement().appendChild(propNode);
					}
				}
			}
		}
		return doc;
	}
	
	/**
	 * Reverses the codes set in addToList. Code 4 maps to Long, which addToList never produces,
	 * and any other code, 5 included, returns null.
	 */
	public static String getNodeType(int type){
		switch(type){
		case 0:
			return "String";
		case 1:
			return "Double";
		case 2:
			return "List";
		case 3:
			return "Integer";
		case 4:
			return "Long";
		case 6:
			return "Date";
		default:
			return null;
		}
	}
	
	 private static final Class THIS_CLASS = RESTConfiguratorUtils.class;

	/**
	 * Defaults to allowing guests: access is refused only when the tenant property is present and
	 * Utils.isTrue rejects it, so an unset property means guests are allowed.
	 */
	public static boolean isGuestCustomerAccessAllowed(String organizationCode) {

		final String THIS_METHOD = "isGuestCustomerAccessAllowed";
		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.entryTrace(THIS_CLASS,THIS_METHOD,new Object[] {organizationCode});
		}

		boolean allowGuestAccess = true;

		String valReq = PropertyHelper.getTenantPropertyValue(organizationCode, "cnfg.TENANTID.validation.allowguestcustomer.enabled");

		if (valReq == null || Utils.isTrue(valReq)) {
			allowGuestAccess = true;
		}else {
			allowGuestAccess = false;
		}


		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.exitTrace(THIS_CLASS,THIS_METHOD, Boolean.valueOf(allowGuestAccess));
		}

		return allowGuestAccess;
	}

	/**
	 * Here the default is the opposite of guest access: an unset or non-true tenant property means
	 * no customer validation.
	 */
	private static boolean isCustomerValidationRequired(String organizationCode) {

		final String THIS_METHOD = "isCustomerValidationRequired";
		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.entryTrace(THIS_CLASS,THIS_METHOD,new Object[] {organizationCode});
		}

		boolean validationReq = false;


		String valReq = PropertyHelper.getTenantPropertyValue(organizationCode, "cnfg.TENANTID.validation.customer.enabled");

		if(Utils.isTrue(valReq))
			validationReq = true;

		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.exitTrace(THIS_CLASS,THIS_METHOD, Boolean.valueOf(validationReq));
		}

		return validationReq;
	}

	/**
	 * As for customers, currency validation is off unless the tenant property is present and true.
	 */
	private static boolean isCurrencyValidationRequired(String organizationCode) {

		final String THIS_METHOD = "isCurrencyValidationRequired";
		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.entryTrace(THIS_CLASS,THIS_METHOD,new Object[] {organizationCode});
		}

		boolean validationReq = false;


		String valReq = PropertyHelper.getTenantPropertyValue(organizationCode, "cnfg.TENANTID.validation.currency.enabled");

		if(Utils.isTrue(valReq))

			validationReq = true;

		if ( ConfiguratorLogger.isDebugEnabled(THIS_CLASS) ) {
			ConfiguratorLogger.exitTrace(THIS_CLASS,THIS_METHOD, Boolean.valueOf(validationReq));
		}

		return validationReq;
	}

	
	/**
	 * Returns true straight away when validation is off. Otherwise a cache hit is enough; on a
	 * miss the pricing adapter is asked only when organizationCode is non-null, so a null
	 * organization with a miss gives false. Any exception also gives false. Only successful
	 * answers are cached, so a rejected currency goes to the adapter again on every call.
	 */
	public static boolean validCurrency(String currency, String organizationCode){

		boolean valid = true;

		try{
			if (isCurrencyValidationRequired(organizationCode)){
				valid = checkValidCurrencyFromCache(organizationCode, currency);
				if (!valid && organizationCode != null){
					valid = AdapterFactoryHelper.getPricingAdapter(organizationCode).validateCurrency(currency, organizationCode);
					if (valid)
						addToValidCurrencyCache(organizationCode, currency);
				}
			}
		}catch (Exception e1) {
			ConfiguratorLogger.error(THIS_CLASS, "Exception while validating currency: " + e1.getMessage(), e1);
			valid = false;
		}

		return valid;
	}


	/**
	 * A null or blank customerId skips validation entirely and the result is the tenant's
	 * guest-access setting. Otherwise it follows the same cache-then-adapter order as
	 * validCurrency, using the catalog adapter and the customer cache.
	 */
	public static boolean validCustomer(String customerId, String organizationCode){

		boolean valid = true;


		if (customerId != null && customerId.trim().length() > 0){

			try{
				if (isCustomerValidationRequired(organizationCode)){
					valid = checkValidCustomerFromCache(organizationCode, customerId);
					if (!valid && organizationCode != null){
						valid = AdapterFactoryHelper.getCatalogAdapter(organizationCode).validateCustomer(customerId, organizationCode);
						if (valid)
							addToValidCustomerCache(organizationCode, customerId);
					}
				}
			}catch (Exception e1) {
				ConfiguratorLogger.error(THIS_CLASS, "Exception while validating customer: " + e1.getMessage(), e1);
				valid = false;
			}
		}else{
			valid = isGuestCustomerAccessAllowed(organizationCode);
		}

		return valid;
	}
	

	/**
	 * The cache key combines currency and organization, so the same currency is tracked separately
	 * per organization; any non-null cached object counts as valid.
	 */
	public static boolean checkValidCurrencyFromCache(String orgCode, String currency) {
		boolean valid = false;

		ISelnoliaCache cache = CacheFactory.getCache("validCurrencyCache");
		CurrencyCacheId cacheId = new CurrencyCacheId(currency, orgCode);
		Object ret = cache.getObject(cacheId);
		if (ret != null)
			valid = true;

		return valid;
	}

	/**
	 * Stores the currency itself as the value, which is all checkValidCurrencyFromCache needs,
	 * since it tests only for non-null.
	 */
	public static void addToValidCurrencyCache(String orgCode, String currency) {
		ISelnoliaCache cache = CacheFactory.getCache("validCurrencyCache");
		CurrencyCacheId cacheId = new CurrencyCacheId(currency, orgCode);
		cache.setObject(cacheId, currency);
	}

	public static void addToValidCustomerCache(String orgCode, String customer) {
		ISelnoliaCache cache = CacheFactory.getCache("validCustomerCache");
		CustomerCacheId cacheId = new CustomerCacheId(customer, orgCode);
		cache.setObject(cacheId, customer);
	}

	public static boolean checkValidCustomerFromCache(String orgCode, String customer) {
		boolean valid = false;

		ISelnoliaCache cache = CacheFactory.getCache("validCustomerCache");
		CustomerCacheId cacheId = new CustomerCacheId(customer, orgCode);
		Object ret = cache.getObject(cacheId);
		if (ret != null)
			valid = true;

		return valid;
	}
	
	/**
	 * Copies the model name, version, container-only flag, error flag and line items across;
	 * ignoreErrors comes from the allowConfigErrorsInCart setting and is false when that setting
	 * is absent.
	 */
	public static ConfiguratorBOMOut lineItemContainerToConfiguratorBOM(ILineItemContainer container){

		ConfiguratorBOMOut bom = new ConfiguratorBOMOut();

		bom.setModelName(container.getModelName());

		bom.setVersion(container.getVersionNumber());

		bom.setContainerOnly(container.getIsContainerOnly());

		bom.setErrors(container.getHasErrors());

		// whether configurations with errors may be added to the cart
		boolean ignoreErrors = Boolean.parseBoolean(ConfigUtils.getProperty("allowConfigErrorsInCart", "false"));

		bom.setIgnoreErrors(ignoreErrors);

		ArrayList msgList = container.getMessages();

		ArrayList<Message> retMessageList = new ArrayList<Message>();

		// A null message list gives an empty list on the BOM; each IMessage is copied into a new
		// Message with its text, name and type.
		for(int i = 0; msgList != null && i < msgList.size(); i++){
			IMessage im = (IMessage)container.getMessages().get(i);
			Message message = new Message();
			message.setMessage(im.getMessage());
			message.setName(im.getName());
			message.setType(im.getType());
			
			retMessageList.add(message);
		}

		bom.setMessage(retMessageList);

		bom.setLineItem(container.getLineItems());

		return bom;
	}
	
	/**
	 * Returns null when no context is bound or it has no orgCode attribute.
	 */
	public static String getOrgCodeFromContext() {
		String orgCode = null;
		if(ContextHolder.get() != null) {
			orgCode=(String)ContextHolder.get().getAttribute("orgCode");
		}
		return orgCode;
	}
}
