/*
 * Fetches catalog items from a remote order-management API and turns each returned item into a
 * DefaultOptionItem for the configurator. getData reads connection settings from the data source
 * configuration. It has updateApiInput fill in missing default attributes in the caller's XML
 * input, based on the API name, and then invokes the API with the response template from
 * getAPITemplate. prepareOptions uses getExpression to find the item elements in the response and
 * reads from each one its ID, description, unit of measure, effective dates, selected additional
 * attributes and alternate units. The static DOM helpers walk child elements along a
 * slash-separated path.
 */
package com.ibm.configurator.ddm.datasource.impl;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.ddm.dataobjects.Option;
import com.ibm.configurator.ddm.dataobjects.impl.DefaultOptionItem;
import com.ibm.configurator.ddm.datasource.AbstractDataSource;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Connection settings come from getDataSourceConfigurationProperties in AbstractDataSource, under
 * the keys organization, url, username and password.
 */
public class SterlingCatalogDataSourceAdapter extends AbstractDataSource {
	
	/**
	 * Key in dsProperties that holds the API name. That name picks the input defaults, the
	 * response template and the element path, and the switches here handle searchCatalogIndex,
	 * getItemList, getItemListForOrdering and getItemAssociations.
	 */
	public static final String DATA_SOURCE_API_NAME_PROPERTY = "DDM DS: API NAME";
	/*
	 * Default constructor
	 *
	 */
	public SterlingCatalogDataSourceAdapter() {
		
	}

	/**
	 * Returns null when selectionCriteria is void, when the configuration map is null, or when
	 * url, username or password is null or blank. Otherwise it returns the list built from the API
	 * response.
	 */
	@Override
	public List<Option> getData(String itemFullName, String selectionCriteria,
			IPropertyList propertyList, Map<String, String> dsProperties, String localeCode, Timestamp configurationDate,
			String customerId, String buyerUserId, boolean ignoreCustomerEntitlments, Map<String, String> extraParams) throws Exception {
		// Based on the Data source name, invoke the appropriate API and populate the Data Objects as per the API output.
		String ddmAttributeSelection;
		String selectedUOM;
		List<Option> listOfOptions;
		if (!YFCObject.isVoid(selectionCriteria)) {
			// Comma-separated names of additional attributes to copy onto each option; see
			// getAdditionalAttributes for how a backslash escapes a comma.
			ddmAttributeSelection = dsProperties.get("DDM_ATTRIBUTE_SELECTION"); // which additional attributes to be displayed
			// Unit the caller has chosen; getAlternateUOMs reports it as the product unit only
			// when an item lists it among its alternates.
			selectedUOM = dsProperties.get("DDM_SELECTED_UOM");
			Map<String,String> dsConfigProp = getDataSourceConfigurationProperties();
			String apiName = dsProperties.get(DATA_SOURCE_API_NAME_PROPERTY);
			ConfiguratorLogger.debug(getClass(), "API Name = "+apiName, null);
			if (dsConfigProp != null) {
				String orgCode = dsConfigProp.get("organization");
				String url = dsConfigProp.get("url"); 
				String uname = dsConfigProp.get("username");
				String password = dsConfigProp.get("password");
				// The input is rewritten before the credentials are checked, so unparseable input
				// throws ConfiguratorException even when the call would otherwise be skipped.
				selectionCriteria = updateApiInput(apiName, selectionCriteria, orgCode, localeCode, configurationDate, customerId, buyerUserId, ignoreCustomerEntitlments);
				if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && password != null && password.trim().length() > 0) {
					// For an API name outside the four handled, getAPITemplate gives null and that
					// null is passed on as the template.
					Document outDoc = XAPIHelper.invokeAPI(url, apiName, selectionCriteria, getAPITemplate(apiName), null, uname, password);
					// The response is turned into a string only when debug logging is on, so large
					// documents are not serialised for nothing.
					if (ConfiguratorLogger.isDebugEnabled(getClass())) {
						String output = null;
						if (outDoc != null) {
							YFCDocument yDoc = YFCDocument.getDocumentFor(outDoc);
							output = yDoc.toString();
						}
						ConfiguratorLogger.debug(getClass(), "API output = "+output, null);
					}
					listOfOptions = prepareOptions(apiName, outDoc, ddmAttributeSelection, selectedUOM);
					return listOfOptions;
				}
			}
		}
		return null;
	}
	
	/**
	 * Parses the input XML, sets defaults only where an attribute is void, and returns the
	 * serialised root. For getItemList with an input of just an Item root and
	 * ignoreCustomerEntitlments false, the result gains DisplayLocalizedFieldInLocale,
	 * CallingOrganizationCode, IgnoreInvalidItems="N" and IsForOrdering="Y". Any failure,
	 * including a null configurationDate on a path that uses it, comes out as
	 * ConfiguratorException.
	 */
	private String updateApiInput(String apiName, String apiInput, String orgCode, String localeCode, Timestamp configurationDate, 
								String customerId, String buyerUserId, boolean ignoreCustomerEntitlments) throws ConfiguratorException {
		YFCDocument doc = null;
		try {
			doc = YFCDocument.getDocumentFor(apiInput);
			YFCElement elem = doc.getDocumentElement(); 
			if (ConfiguratorLogger.isDebugEnabled(getClass())) {
				ConfiguratorLogger.debug(getClass(), "API input = "+elem.getString(), null);
			}
			// The locale default applies to every API name, before the per-API branches.
			if (YFCObject.isVoid(elem.getAttribute("DisplayLocalizedFieldInLocale"))) {
				elem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
			}
			// Associations take OrganizationCode and EffectiveDate; every other API takes
			// CallingOrganizationCode instead.
			if (apiName.equals("getItemAssociations")) {
				if (YFCObject.isVoid(elem.getAttribute("EffectiveDate"))) {
					elem.setDateAttribute("EffectiveDate", YDate.newDate(configurationDate.getTime()));
				}
				if (YFCObject.isVoid(elem.getAttribute("OrganizationCode"))) {
					elem.setAttribute("OrganizationCode", orgCode);
				}
			} else {
				if (YFCObject.isVoid(elem.getAttribute("CallingOrganizationCode"))) {
					elem.setAttribute("CallingOrganizationCode", orgCode);
				}
				if (apiName.equals("getItemListForOrdering") || apiName.equals("getItemList")) {
					updateItemAttributes(elem, ignoreCustomerEntitlments, true);
					if (!YFCObject.isVoid(customerId)) {
						// A freshly created child has no attributes, so setting unconditionally
						// (checkIfVoid false) gives the same result as the void check would; the
						// flag only skips the lookup.
						boolean checkIfVoid = true;
						YFCElement customerInfoElem = elem.getChildElement("CustomerInformation");
						if (customerInfoElem == null) {
							customerInfoElem = elem.createChild("CustomerInformation");
							checkIfVoid = false;
						}
						if (!checkIfVoid || YFCObject.isVoid(customerInfoElem.getAttribute("CustomerID"))) {
							customerInfoElem.setAttribute("CustomerID", customerId);
						}
					}
					// Only getItemListForOrdering also gets entitlement and pricing dates and the
					// buyer user ID; getItemList stops at the customer ID.
					if (apiName.equals("getItemListForOrdering")) {
						updateItemAttributesWithDate(elem, configurationDate, true);
						if (!YFCObject.isVoid(buyerUserId)) {
							boolean checkIfVoid = true;
							// This may find the CustomerInformation child created just above for
							// the customer ID, so both IDs land on the same element.
							YFCElement customerInfoElem = elem.getChildElement("CustomerInformation");
							if (customerInfoElem == null) {
								customerInfoElem = elem.createChild("CustomerInformation");
								checkIfVoid = false;
							}
							if (!checkIfVoid || YFCObject.isVoid(customerInfoElem.getAttribute("BuyerUserId"))) {
								customerInfoElem.setAttribute("BuyerUserId", buyerUserId);
							}
						}
					}
				} else {
					// searchCatalogIndex puts its defaults on an Item child instead of the root,
					// and creates that child when the input has none.
					if (apiName.equals("searchCatalogIndex")) {
						boolean checkIfVoid = true;
						YFCElement itemElem = elem.getChildElement("Item");
						if (itemElem == null) {
							itemElem = elem.createChild("Item");
							checkIfVoid = false;
						}
						// When Item was just created, checkIfVoid is false, so the dates and flags
						// are written without checking for existing values.
						updateItemAttributesWithDate(itemElem, configurationDate, checkIfVoid);
						updateItemAttributes(itemElem, ignoreCustomerEntitlments, checkIfVoid);
						if (!YFCObject.isVoid(customerId) || !YFCObject.isVoid(buyerUserId)) {
							// Reset so that whether Item was created does not decide how
							// CustomerInformation is treated.
							checkIfVoid = true;
							YFCElement customerInfoElem = itemElem.getChildElement("CustomerInformation");
							if (customerInfoElem == null) {
								customerInfoElem = itemElem.createChild("CustomerInformation");
								checkIfVoid = false;
							}
							if (!YFCObject.isVoid(customerId)) {
								if (!checkIfVoid || YFCObject.isVoid(customerInfoElem.getAttribute("CustomerID"))) {
									customerInfoElem.setAttribute("CustomerID", customerId);
								}
							}
							if (!YFCObject.isVoid(buyerUserId)) {
								if (!checkIfVoid || YFCObject.isVoid(customerInfoElem.getAttribute("BuyerUserId"))) {
									customerInfoElem.setAttribute("BuyerUserId", buyerUserId);
								}
							}
						}
					}
				}
			}
			if (ConfiguratorLogger.isDebugEnabled(getClass())) {
				ConfiguratorLogger.debug(getClass(), "Updated API input = "+elem.getString(), null);
			}
			// Only the root element is serialised and returned, not the whole document.
			return elem.getString();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new ConfiguratorException(e1);
		}
	}

	/**
	 * Both dates come from the configuration timestamp's milliseconds. EntitlementDate is written
	 * as a date and PricingDate as a date-time. With checkIfVoid false, existing values are
	 * overwritten.
	 */
	private void updateItemAttributesWithDate(YFCElement element, Timestamp configurationDate, boolean checkIfVoid) {
		if (!checkIfVoid || YFCObject.isVoid(element.getAttribute("EntitlementDate"))) {
			element.setDateAttribute("EntitlementDate", YDate.newDate(configurationDate.getTime()));
		}
		if (!checkIfVoid || YFCObject.isVoid(element.getAttribute("PricingDate"))) {
			element.setDateTimeAttribute("PricingDate", YDate.newDate(configurationDate.getTime()));
		}
	}
	/**
	 * IgnoreInvalidItems is always "N". IsForOrdering is the inverse of the flag: true gives "N"
	 * and false gives "Y".
	 */
	private void updateItemAttributes(YFCElement element, boolean ignoreCustomerEntitlments, boolean checkIfVoid) {
		if (!checkIfVoid || YFCObject.isVoid(element.getAttribute("IgnoreInvalidItems"))) 
			element.setAttribute("IgnoreInvalidItems", "N"); // ignoreCustomerEntitlments condition to be checked
		if (!checkIfVoid || YFCObject.isVoid(element.getAttribute("IsForOrdering")))
			element.setAttribute("IsForOrdering", ignoreCustomerEntitlments? "N" : "Y"); // ignoreCustomerEntitlments condition to be checked
	}
	
	/**
	 * Builds the output template that limits what the API returns. All three shapes include the
	 * PrimaryInformation, AdditionalAttributeList and AlternateUOMList blocks that prepareOptions
	 * reads. An unmatched name leaves template null, and a null name makes the string switch throw
	 * NullPointerException.
	 */
	public String getAPITemplate(String apiName) {
		StringBuilder template = null;
		switch(apiName) {
			case "searchCatalogIndex" :
				template = new StringBuilder();
				template.append("<CatalogSearch CallingOrganizationCode=\"\" CategoryDepth=\"\" PageNumber=\"\" PageSize=\"\" TotalHits=\"\" TotalPages=\"\">");
				template.append("<ItemList>");
				template.append("<Item ItemID=\"\" ItemKey=\"\" ItemGroupCode=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\" GlobalItemID=\"\">");
				template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" "
						+ "EffectiveEndDate=\"\" "
						+ "EffectiveStartDate=\"\" "
						+ "ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" "
						+ "ManufacturerItemDesc=\" \" "
						+ "ManufacturerName=\" \"  "
						+ "MasterCatalogID=\" \" MaxOrderQuantity=\" \"  "
						+ "MinOrderQuantity=\" \"  "
						+ "PricingUOM=\" \" PrimaryEnterpriseCode=\" \" "
						+ "ProductLine=\" \" ShortDescription=\" \" "
						+ "Status=\" \" UnitCost=\" \" />");
				// These two lists are what getAdditionalAttributes and getAlternateUOMs read for
				// each item.
				template.append("<AdditionalAttributeList><AdditionalAttribute DoubleValue=\"\" IntegerValue=\"\" Name=\"\" Value=\"\"/></AdditionalAttributeList>"
						+ "<AlternateUOMList><AlternateUOM UnitOfMeasure=\"\"/></AlternateUOMList>"
						+ "</Item>"
						+ "</ItemList>"
						+ "</CatalogSearch>");
				break;
				
			case "getItemListForOrdering" :
			case "getItemList" :
				template = new StringBuilder();
				template.append("<ItemList LastItemKey=\"\" LastRecordSet=\"\" TotalItemList=\"\" >");
				template.append("<Item ItemID=\"\" ItemKey=\"\" ItemGroupCode=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\" GlobalItemID=\"\">");
				template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" "
						+ "EffectiveEndDate=\"\" "
						+ "EffectiveStartDate=\"\" "
						+ "ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" "
						+ "ManufacturerItemDesc=\" \" "
						+ "ManufacturerName=\" \"  "
						+ "MasterCatalogID=\" \" MaxOrderQuantity=\" \"  "
						+ "MinOrderQuantity=\" \"  "
						+ "PricingUOM=\" \" PrimaryEnterpriseCode=\" \" "
						+ "ProductLine=\" \" ShortDescription=\" \" "
						+ "Status=\" \" UnitCost=\" \" />");
				template.append("<AdditionalAttributeList><AdditionalAttribute DoubleValue=\"\" IntegerValue=\"\" Name=\"\" Value=\"\"/></AdditionalAttributeList>"
						+ "<AlternateUOMList><AlternateUOM UnitOfMeasure=\"\"/></AlternateUOMList>"
						+ "</Item>"
						+ "</ItemList>");
				break;	
				
			// Associations wrap each Item inside an Association element, which prepareOptions
			// unwraps.
			case "getItemAssociations" :
				template = new StringBuilder();
				template.append("<AssociationList>");
				template.append("<Association AssociatedQuantity=\"\" AssociationType=\"\" AssociatedKey=\"\" EffectiveFrom=\"\" EffectiveTo=\"\" Priority=\"\">");
				template.append("<Item Description=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" ShortDescription=\"\" UnitOfMeasure=\"\">");
				template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" "
						+ "EffectiveEndDate=\"\" "
						+ "EffectiveStartDate=\"\" "
						+ "ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" "
						+ "ManufacturerItemDesc=\" \" "
						+ "ManufacturerName=\" \"  "
						+ "MasterCatalogID=\" \" MaxOrderQuantity=\" \"  "
						+ "MinOrderQuantity=\" \"  "
						+ "PricingUOM=\" \" PrimaryEnterpriseCode=\" \" "
						+ "ProductLine=\" \" ShortDescription=\" \" "
						+ "Status=\" \" UnitCost=\" \" />");
				template.append("<AdditionalAttributeList><AdditionalAttribute DoubleValue=\"\" IntegerValue=\"\" Name=\"\" Value=\"\"/></AdditionalAttributeList>"
						+ "<AlternateUOMList><AlternateUOM UnitOfMeasure=\"\"/></AlternateUOMList>"
						+ "</Item>");
				template.append("</Association></AssociationList>");
				break;
		}
		return template== null? null : template.toString();
	}
	
	/**
	 * Path to the item elements, relative to the response root. For searchCatalogIndex the root is
	 * CatalogSearch, so "ItemList/Item" descends to the first ItemList and then collects its Item
	 * children. Any other name is used as the path itself.
	 */
	private String getExpression(String apiName) {
		switch(apiName) {
		case "getItemListForOrdering" :
		case "getItemList" :
			return "Item";
		case "getItemAssociations" :
			return "Association";
		case "searchCatalogIndex" :
			return "ItemList/Item";
		default:
			return apiName;
		}
	}
	
	/**
	 * Builds one option per matched element, in document order; an empty match gives an empty
	 * list.
	 */
	public List<Option> prepareOptions(String apiName, Document outDoc, String ddmAttributeSelection, String selectedUOM) throws ConfiguratorException {
		List<Option> optionsList = new ArrayList<Option>();
		List<Element> listOfItems = getElements(outDoc.getDocumentElement(),getExpression(apiName));
		for(Element item : listOfItems) {
			if (item.getTagName().equals("Association")) {
				// Each Association is expected to hold an Item child; only the first one is used.
				item = getElements(item, "Item").get(0);
			}
			String itemID = getAttribute(item, "ItemID");
			List<Element> primaryInformation = getElements(item, "PrimaryInformation");   
			// PrimaryInformation is expected on every item, since the first match is read without
			// a check.
			String shortDescription = getAttribute(primaryInformation.get(0), "ShortDescription");
			String unitOfMeasure = getAttribute(item, "UnitOfMeasure");
			// These dates are read from PrimaryInformation, where the template asks for
			// EffectiveStartDate and EffectiveEndDate.
			String startDateStr = getAttribute(primaryInformation.get(0), "EffectiveStartDate");
			String endDateStr = getAttribute(primaryInformation.get(0), "EffectiveEndDate");
			
			// Only the attributes named in the selection end up in the option's properties.
			Map<String, String> additionalAttributes= getAdditionalAttributes(item,ddmAttributeSelection);
			
			DefaultOptionItem optionItem= new DefaultOptionItem();
			if(additionalAttributes != null){
				optionItem.setProperties(additionalAttributes);
			}
			
			//Logic for uom selection
			Map<String, String> alternateAndPrimaryUOM= getAlternateUOMs(item,selectedUOM,unitOfMeasure);
			String primaryUOM = alternateAndPrimaryUOM.get("PRIMARY_UOM");
			String uomlist = alternateAndPrimaryUOM.get("UOM_LIST");
			// "_uomlist" and "UI: PRODUCT UOM" are added to the same properties map that
			// setProperties filled above.
			if (uomlist != null) {
				optionItem.getProperties().put("_uomlist", uomlist);
			}
			if (primaryUOM != null) {
				optionItem.getProperties().put("UI: PRODUCT UOM", primaryUOM);
			}
			
			Long startDate = null;
			Long endDate = null;
			// With both dates void, the window is 100 years long. Month index 0 in cal.set is
			// January, and because set(year, month, day) leaves the time fields alone, the current
			// time of day carries over.
			if (YFCObject.isVoid(startDateStr) && YFCObject.isVoid(endDateStr)) {
				Calendar cal = Calendar.getInstance();
				cal.set(2000,0,1);
				startDate = new Long(cal.getTimeInMillis());
				cal.add(Calendar.YEAR, 100);
				endDate = new Long(cal.getTimeInMillis());
			} else {
				// parse reads only the leading yyyy-MM-dd part in the default time zone, so a
				// value with a trailing time part still parses. When only one date is present, the
				// other stays null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				try {
					if (!YFCObject.isVoid(startDateStr)) {
						Date date = sdf.parse(startDateStr);
						startDate = new Long(date.getTime());
					}
					if (!YFCObject.isVoid(endDateStr)) {
						Date date = sdf.parse(endDateStr);
						endDate = new Long(date.getTime());
					}
				} catch (ParseException e) {
					e.printStackTrace();
					throw new ConfiguratorException(e);
				}
			}
			optionItem.setStartDate(startDate );
			optionItem.setEndDate(endDate);
				
			// The item ID serves as both the SKU and the option name.
			optionItem.setSku(itemID); 
			optionItem.setDescription(shortDescription); 
			optionItem.setName(itemID); 
			optionItem.setViewable(new Boolean(true)); //To be set based on metadata
			optionItem.setUom(unitOfMeasure);
			optionsList.add(optionItem);
		}
		return optionsList;
	}
	
	/**
	 * Splits the path on "/" and skips empty segments. Each segment before the last moves to the
	 * first child with that name, and the last segment collects every direct child with that name.
	 * A void path, or a missing intermediate child, gives null; a present parent with no matches
	 * gives an empty list.
	 */
	private static ArrayList<Element> getElements(Element element, String expression ){
		if (Utils.isVoid(expression)) {
			return null;
		}
		ArrayList<Element> list = null;

		// Remove Namespace from root element if it exists.
		int stindex;
		expression = ((stindex = expression.indexOf(':')) > -1 ? expression
				.substring(stindex) : expression);

		// Split the expression after removing all slashes.
		String[] expr = expression.split("/");

		// Traverse to the end of the expression.
		for (int j = 0, len = expr.length; j < len; j++) {
			if (!Utils.isVoid(expr[j])) {
				if (element == null)
					return list;
				if (j < len - 1) { // Element cannot be an array
					element = getChildElement(element, expr[j]);
				} else
					// must be last element, therefore multiple occurrences are
					// allowed.
					list = getChildren(element, expr[j]);
			}
		}

		return list;
	}
	
	private static Element getChildElement(Element parentEle, String childName) {
		return getChildElement(parentEle, childName, false);
	}

	/**
	 * Returns the first direct element child with the given name. When there is none and
	 * createIfNotExists is true, it appends a new one through createChild.
	 */
	private static Element getChildElement(Element parentEle, String childName,
			boolean createIfNotExists) {
		Element child = null;
		if (parentEle != null && !Utils.isVoid(childName)) {
			for (Node n = parentEle.getFirstChild(); n != null; n = n
					.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE
						&& n.getNodeName().equals(childName)) {
					child = (Element) n;
					return child;
				}
			}
			if (createIfNotExists) {
				child = createChild(parentEle, childName);
			}
		}
		return child;
	}

	/**
	 * The new element comes from the parent's owner document and goes after the existing children.
	 */
	private static Element createChild(Element parentElement, String childName) {
		Element child = null;
		if (parentElement != null && !Utils.isVoid(childName)) {
			child = parentElement.getOwnerDocument().createElement(childName);
			parentElement.appendChild(child);
		}
		return child;
	}

	/**
	 * Looks only at direct children, not descendants, and keeps document order. A null element or
	 * one with no children gives an empty list.
	 */
	private static ArrayList<Element> getChildren(Element element,
			String childName) {
		if (Utils.isVoid(childName)) {
			return null;
		}
		ArrayList<Element> list = new ArrayList<Element>();
		if (element != null && element.hasChildNodes()) {
			NodeList childList = element.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				if (childList.item(i) instanceof Element
						&& childName.equals(childList.item(i).getNodeName())) {
					list.add((Element) childList.item(i));
				}
			}
		}
		return list;
	}

	private static String getAttribute(Element element, String attributeName) {
		// DOM getAttribute gives an empty string for an absent attribute, so callers test for
		// length as well as null.
		return (element == null ? null : element.getAttribute(attributeName));
	}
	 
	/**
	 * Splits the selection on commas that are not preceded by a backslash, then turns each "\,"
	 * into a plain comma. So "Color,Size\,Metric" selects "Color" and "Size,Metric". Only the
	 * first AdditionalAttributeList is read, and a repeated name keeps the last value.
	 */
	private Map<String, String> getAdditionalAttributes(Element item, String ddmAttributeSelection){
		List<Element> additionalAttrList= getElements(item,"AdditionalAttributeList");
		Map<String, String> additionalAttributesMap= new HashMap<String, String>() ;
		Set<String> attributeSet = new HashSet<String>();
		String[] split = ddmAttributeSelection.split("(?<!\\\\)(\\,)");
		for (int i=0; i<split.length; i++) {
			split[i] = split[i].replaceAll("(\\\\\\,)", "\\,");
			attributeSet.add(split[i]);
		}
		if(additionalAttrList.size() >= 1){
			List<Element> additionalAttributes= getElements(additionalAttrList.get(0),"AdditionalAttribute");
			Iterator iterator = additionalAttributes.iterator();
			while(iterator.hasNext()){
				Element element = (Element) iterator.next();
				String name = getAttribute(element, "Name");
				if (!attributeSet.contains(name)) {
					continue;
				}
				// The value falls back from Value to IntegerValue to DoubleValue, taking the first
				// non-empty one. DoubleValue is used even when it is empty.
				String value = getAttribute(element, "Value");
				if (value != null && value.length() > 0) { // positive outcome
				} else {
					value = getAttribute(element, "IntegerValue");
					if (value != null && value.length() > 0) { // positive outcome
					} else {
						value = getAttribute(element, "DoubleValue"); //if value is not present in 'value' field of SterlingOms attr, move to DoubleValue
					}
				}
				additionalAttributesMap.put(name, value);
			}
		}
		return additionalAttributesMap;
	}
	
	/**
	 * Builds a comma-joined list that starts with the item's own unit and then adds each
	 * alternate. Primary "EA" with alternates "BOX" and "CASE" gives "EA,BOX,CASE". PRIMARY_UOM is
	 * set, in the caller's casing, only when selectedUOM matches an alternate ignoring case;
	 * matching the item's own unit alone does not set it.
	 */
	private Map<String, String> getAlternateUOMs(Element item, String selectedUOM, String primaryUOM){
		List<Element> alternateUOMList= getElements(item,"AlternateUOMList");
		Map<String, String> alternateAndPrimaryUOM= new HashMap<String, String>();
		String uomlist = primaryUOM;
		if(alternateUOMList.size() >= 1){
			List<Element> alternateUOMs= getElements(alternateUOMList.get(0),"AlternateUOM");
			Iterator iterator = alternateUOMs.iterator();
			while(iterator.hasNext()){
				Element element = (Element) iterator.next();
				String uom = getAttribute(element, "UnitOfMeasure");
				uomlist = uomlist+","+uom;
				if(selectedUOM!=null && selectedUOM.equalsIgnoreCase(uom))
					alternateAndPrimaryUOM.put("PRIMARY_UOM", selectedUOM);      
			}
		}
		// UOM_LIST is always present, so with no alternates it is just the item's own unit.
		alternateAndPrimaryUOM.put("UOM_LIST", uomlist);  
		return alternateAndPrimaryUOM;
	}

}
