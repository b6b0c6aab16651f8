/*
 * Turns a selection criteria XML string into a list of dated option items by calling a named
 * remote API. getData fills defaults into the XML input by API name through updateApiInput and its
 * two attribute helpers, then calls XAPIHelper.invokeAPI with the URL, credentials and an output
 * template from getAPITemplate. prepareOptions then reads the reply, walking to the item elements
 * along the path from getExpression. The endpoint, organization and credentials come from the map
 * stored by init, so init must run before getData.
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
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SterlingCatalogDataSourceAdapter extends AbstractDataSource {

	public static final String DATA_SOURCE_API_NAME_PROPERTY = "DDM DS: API NAME";

	@Override
	public List<Option> getData(String itemFullName, String selectionCriteria,
			IPropertyList ironScripterPropertyList, 
			Map<String, String> dataSourceProperties, String selectedLocale,
			Timestamp configTimestamp, String customerId, String buyerUserId,
			boolean ignoreCustomerEntitlements,
			Map<String, String> dsConfigurationProperties) throws Exception {

		// Returns null, rather than an empty list, when the criteria are void, when init stored no
		// map, or when the URL, user name or password is blank.
		if (!YFCObject.isVoid(selectionCriteria)) {
			Map<String, String> dsConfigProp = this.getDataSourceConfigurationProperties();
			String apiName = dataSourceProperties
					.get(DATA_SOURCE_API_NAME_PROPERTY);
			ConfiguratorLogger.debug(this.getClass(), "API Name = " + apiName, null);

			if (dsConfigProp != null) {
				String orgCode = dsConfigProp.get("organization");
				String url = dsConfigProp.get("url");
				String uname = dsConfigProp.get("username");
				String password = dsConfigProp.get("password");

				// This runs before the credential check, so malformed criteria XML throws a
				// ConfiguratorException even when the URL or credentials are blank.
				selectionCriteria = updateApiInput(apiName, selectionCriteria,
						orgCode, selectedLocale, configTimestamp, customerId,
						buyerUserId, ignoreCustomerEntitlements);

				if (url != null && url.trim().length() > 0 && uname != null
						&& uname.trim().length() > 0 && password != null
						&& password.trim().length() > 0) {

					Document outDoc = XAPIHelper.invokeAPI(url, apiName,
							selectionCriteria, getAPITemplate(apiName), null,
							uname, password);
					if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
						String output = null;
						if (outDoc != null) {
							YFCDocument yDoc = YFCDocument.getDocumentFor(outDoc);
							output = yDoc.toString();
						}
						ConfiguratorLogger.debug(this.getClass(), "API output = " + output, null);
					}
					// prepareOptions calls getDocumentElement on outDoc, so the reply must not be
					// null here.
					return prepareOptions(apiName, outDoc);
				}
			}
		}
		return null;
	}

	/**
	 * Adds defaults only where the caller's XML leaves an attribute void, so values already in the
	 * criteria always win. Any failure is wrapped in a ConfiguratorException. That includes bad
	 * XML, a null apiName on equals, or a null configurationDate on getTime. For example,
	 * getItemAssociations gets EffectiveDate and OrganizationCode on the root, and every other API
	 * gets CallingOrganizationCode instead.
	 */
	private String updateApiInput(String apiName, String apiInput,
			String orgCode, String localeCode, Timestamp configurationDate,
			String customerId, String buyerUserId,
			boolean ignoreCustomerEntitlments) throws ConfiguratorException {
		YFCDocument doc = null;
		try {
			doc = YFCDocument.getDocumentFor(apiInput);
			YFCElement elem = doc.getDocumentElement();

			if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
				ConfiguratorLogger.debug(this.getClass(), "API input = " + elem.getString(), null);
			}
			if (YFCObject.isVoid(elem.getAttribute("DisplayLocalizedFieldInLocale"))) {
				elem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
			}
			if (apiName.equals("getItemAssociations")) {
				if (YFCObject.isVoid(elem.getAttribute("EffectiveDate"))) {
					elem.setDateAttribute("EffectiveDate",
							YDate.newDate(configurationDate.getTime()));
				}
				if (YFCObject.isVoid(elem.getAttribute("OrganizationCode"))) {
					elem.setAttribute("OrganizationCode", orgCode);
				}
			} else {
				if (YFCObject.isVoid(elem.getAttribute("CallingOrganizationCode"))) {
					elem.setAttribute("CallingOrganizationCode", orgCode);
				}

				if (apiName.equals("getItemListForOrdering")
						|| apiName.equals("getItemList")) {
					updateItemAttributes(elem, ignoreCustomerEntitlments, true);
					if (!YFCObject.isVoid(customerId)) {
						// checkIfVoid becomes false when the child was just created, because a new
						// element has no attributes and the void check can be skipped.
						boolean checkIfVoid = true;
						YFCElement customerInfoElem = elem
								.getChildElement("CustomerInformation");
						if (customerInfoElem == null) {
							customerInfoElem = elem
									.createChild("CustomerInformation");
							checkIfVoid = false;
						}
						if (!checkIfVoid
								|| YFCObject.isVoid(customerInfoElem
										.getAttribute("CustomerID"))) {
							customerInfoElem.setAttribute("CustomerID",
									customerId);
						}
					}

					if (apiName.equals("getItemListForOrdering")) {
						updateItemAttributesWithDate(elem, configurationDate, true);
						if (!YFCObject.isVoid(buyerUserId)) {
							boolean checkIfVoid = true;
							YFCElement customerInfoElem = elem
									.getChildElement("CustomerInformation");
							if (customerInfoElem == null) {
								customerInfoElem = elem
										.createChild("CustomerInformation");
								checkIfVoid = false;
							}
							if (!checkIfVoid
									|| YFCObject.isVoid(customerInfoElem
											.getAttribute("BuyerUserId"))) {
								customerInfoElem.setAttribute("BuyerUserId",
										buyerUserId);
							}
						}
					}
				} else if (apiName.equals("searchCatalogIndex")) {
					boolean checkIfVoid = true;
					YFCElement itemElem = elem.getChildElement("Item");
					if (itemElem == null) {
						itemElem = elem.createChild("Item");
						checkIfVoid = false;
					}
					updateItemAttributesWithDate(itemElem, configurationDate, checkIfVoid);
					updateItemAttributes(itemElem, ignoreCustomerEntitlments, checkIfVoid);
					// CustomerInformation is created only when at least one of the two IDs is
					// present, and each ID is written only if it is itself non-void.
					if (!YFCObject.isVoid(customerId)
							|| !YFCObject.isVoid(buyerUserId)) {
						checkIfVoid = true;
						YFCElement customerInfoElem = itemElem
								.getChildElement("CustomerInformation");
						if (customerInfoElem == null) {
							customerInfoElem = itemElem
									.createChild("CustomerInformation");
							checkIfVoid = false;
						}
						if (!YFCObject.isVoid(customerId)
								&& (!checkIfVoid || YFCObject
										.isVoid(customerInfoElem
												.getAttribute("CustomerID")))) {
							customerInfoElem.setAttribute("CustomerID",
									customerId);
						}
						if (!YFCObject.isVoid(buyerUserId)
								&& (!checkIfVoid || YFCObject
										.isVoid(customerInfoElem
												.getAttribute("BuyerUserId")))) {
							customerInfoElem.setAttribute("BuyerUserId",
									buyerUserId);
						}
					}
				}
			}
			if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
				ConfiguratorLogger.debug(this.getClass(), "Updated API input = " + elem.getString(), null);
			}
			return elem.getString();
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new ConfiguratorException(e1);
		}
	}

	/**
	 * EntitlementDate is written as a date and PricingDate as a date-time, both from the same
	 * configuration timestamp. With checkIfVoid false, both are overwritten unconditionally.
	 */
	private void updateItemAttributesWithDate(YFCElement element, Timestamp configurationDate,
			boolean checkIfVoid) {
		if (!checkIfVoid
				|| YFCObject.isVoid(element.getAttribute("EntitlementDate"))) {
			element.setDateAttribute("EntitlementDate",
					YDate.newDate(configurationDate.getTime()));
		}

		if (!checkIfVoid
				|| YFCObject.isVoid(element.getAttribute("PricingDate"))) {
			element.setDateTimeAttribute("PricingDate",
					YDate.newDate(configurationDate.getTime()));
		}
	}

	/**
	 * IsForOrdering is the inverse of the flag: ignoreCustomerEntitlments true gives "N", and
	 * false gives "Y". IgnoreInvalidItems always defaults to "N".
	 */
	private void updateItemAttributes(YFCElement element,
			boolean ignoreCustomerEntitlments, boolean checkIfVoid) {
		if (!checkIfVoid
				|| YFCObject.isVoid(element.getAttribute("IgnoreInvalidItems"))) {
			element.setAttribute("IgnoreInvalidItems", "N");
		}
		if (!checkIfVoid
				|| YFCObject.isVoid(element.getAttribute("IsForOrdering"))) {
			element.setAttribute("IsForOrdering",
					ignoreCustomerEntitlments ? "N" : "Y");
		}
	}

	/**
	 * Output templates that list which attributes the call should return. An API name not handled
	 * here gives null, which is passed as the template as is.
	 */
	public String getAPITemplate(String apiName) {

		StringBuilder template = null;

		switch (apiName) {
		case "getItemListForOrdering":
		case "getItemList":
			template = new StringBuilder();
			template.append("<ItemList LastItemKey=\"\" LastRecordSet=\"\" TotalItemList=\"\" >");
			template.append("<Item ItemID=\"\" ItemKey=\"\" ItemGroupCode=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\" GlobalItemID=\"\">");
			template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" EffectiveEndDate=\"\" EffectiveStartDate=\"\" ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" ManufacturerItemDesc=\" \" ManufacturerName=\" \"  MasterCatalogID=\" \" MaxOrderQuantity=\" \"  MinOrderQuantity=\" \"  PricingUOM=\" \" PrimaryEnterpriseCode=\" \" ProductLine=\" \" ShortDescription=\" \" Status=\" \" UnitCost=\" \" />");
			template.append("</Item></ItemList>");
			break;
		case "getItemAssociations":
			template = new StringBuilder();
			template.append("<AssociationList>");
			template.append("<Association AssociatedQuantity=\"\" AssociationType=\"\" AssociatedKey=\"\" EffectiveFrom=\"\" EffectiveTo=\"\" Priority=\"\">");
			template.append("<Item Description=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" ShortDescription=\"\" UnitOfMeasure=\"\">");
			template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" EffectiveEndDate=\"\" EffectiveStartDate=\"\" ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" ManufacturerItemDesc=\" \" ManufacturerName=\" \"  MasterCatalogID=\" \" MaxOrderQuantity=\" \"  MinOrderQuantity=\" \"  PricingUOM=\" \" PrimaryEnterpriseCode=\" \" ProductLine=\" \" ShortDescription=\" \" Status=\" \" UnitCost=\" \" />");
			template.append("</Item></Association></AssociationList>");
			break;
		case "searchCatalogIndex":
			template = new StringBuilder();
			template.append("<CatalogSearch CallingOrganizationCode=\"\" CategoryDepth=\"\" PageNumber=\"\" PageSize=\"\" TotalHits=\"\" TotalPages=\"\">");
			template.append("<ItemList>");
			template.append("<Item ItemID=\"\" ItemKey=\"\" ItemGroupCode=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\" GlobalItemID=\"\">");
			template.append("<PrimaryInformation Description=\" \" ExtendedDescription=\" \" EffectiveEndDate=\"\" EffectiveStartDate=\"\" ItemType=\" \" KitCode=\" \" ManufacturerItem=\" \" ManufacturerItemDesc=\" \" ManufacturerName=\" \"  MasterCatalogID=\" \" MaxOrderQuantity=\" \"  MinOrderQuantity=\" \"  PricingUOM=\" \" PrimaryEnterpriseCode=\" \" ProductLine=\" \" ShortDescription=\" \" Status=\" \" UnitCost=\" \" />");
			template.append("</Item></ItemList></CatalogSearch>");
			break;
		default:
			break;
		}
		return template == null ? null : template.toString();
	}

	/**
	 * Path of the repeating element, relative to the reply's root element. For example,
	 * searchCatalogIndex yields "ItemList/Item" under the CatalogSearch root. Any unlisted API
	 * uses its own name as the child tag.
	 */
	private String getExpression(String apiName)
	{
		String expression = null;
		switch (apiName) {
		case "searchCatalogIndex":
			expression = "ItemList/Item";
			break;
		case "getItemAssociations":
			expression = "Association";
			break;
		case "getItemListForOrdering":
		case "getItemList":
			expression = "Item";
			break;
		default:
			expression = apiName;
			break;
		}
		return expression;
	}

	/**
	 * Builds one option per matched element, in document order, using ItemID for both SKU and
	 * name.
	 */
	public List<Option> prepareOptions(String apiName, Document outDoc) throws ConfiguratorException {
		List<Option> optionsList = new ArrayList<Option>();
		String expression = getExpression(apiName);
		List<Element> listOfItems = getElements(outDoc.getDocumentElement(), expression);
		String unitOfMeasure;

		for (Element item : listOfItems) {
			if (item.getTagName().equals("Association"))//for getItemAssociations api
			{
				// Each Association is swapped for its first Item child. An Association without
				// one, or an item without PrimaryInformation, throws IndexOutOfBoundsException
				// from get(0).
				item = getElements(item, "Item").get(0);
			}

			String itemID = getAttribute(item, "ItemID");
			List<Element> primaryInformation = getElements(item, "PrimaryInformation");
			String shortDescription = getAttribute(primaryInformation.get(0), "ShortDescription");
			unitOfMeasure = getAttribute(item, "UnitOfMeasure");
			// The effective dates are read from PrimaryInformation, not from the item element
			// itself.
			String startDateStr = getAttribute(primaryInformation.get(0), "EffectiveStartDate");
			String endDateStr = getAttribute(primaryInformation.get(0), "EffectiveEndDate");

			DefaultOptionItem optionItem = new DefaultOptionItem();
			Long startDate = null;
			Long endDate = null;
			// When both dates are void, start is the calendar day fixed in the code, keeping the
			// current time of day, and end is 100 years later. When only one is present, the other
			// stays null.
			if (YFCObject.isVoid(startDateStr) && YFCObject.isVoid(endDateStr)) {
				Calendar cal = Calendar.getInstance();

				cal.set(2000, Calendar.JANUARY, 1);
				startDate = new Long(cal.getTimeInMillis());
				cal.add(Calendar.YEAR, 100);
				endDate = new Long(cal.getTimeInMillis());
			} else {
				// Parsed in the default time zone. DateFormat.parse reads only the leading date,
				// so a value with a trailing time part still parses to midnight of that day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					if (!YFCObject.isVoid(startDateStr)) {
						Date date = sdf.parse(startDateStr);
						startDate = new Long((date).getTime());
					}
					if (!YFCObject.isVoid(endDateStr)) {
						Date date = sdf.parse(endDateStr);
						endDate = new Long((date).getTime());
					}
				} catch (ParseException e) {
					e.printStackTrace();
					throw new ConfiguratorException(e);
				}
			}
			optionItem.setStartDate(startDate);
			optionItem.setEndDate(endDate);

			optionItem.setSku(itemID);//SKU is maped to ItemID
			optionItem.setDescription(shortDescription);
			optionItem.setName(itemID);//name is maped to ItemID
			optionItem.setViewable(new Boolean(true));
			optionItem.setUom(unitOfMeasure);

			optionsList.add(optionItem);
		}
		return optionsList;
	}
	
	/**
	 * Walks a slash path: every step but the last takes the first matching child, and the last
	 * step collects all matching children. For example, "ItemList/Item" finds the first ItemList,
	 * then all of its Item children. Empty segments from doubled or leading slashes are skipped.
	 * The result is null when an intermediate step is missing or the final segment is empty.
	 */
	private static ArrayList<Element> getElements(Element element,String expression)
	{
		if(Utils.isVoid(expression)) { return null; }
		ArrayList<Element> list = null;
		int stindex = 0;
		//if ':'(colon) is present, keep the string from the ':'(colon) on.
		expression = (stindex = expression.indexOf(':'))>-1?expression.substring(stindex):expression;
		String[] expr = expression.split("/");
		int j;
		int len = expr.length;
		for(j=0; j<len; j++)
		{
			if(Utils.isVoid(expr[j])) continue;
			if(element == null) break;
			if( j < len-1) //means that haven't reached last node
			{
				element = getChildElement(element, expr[j]); //Get the child element and continue looping
			}
			else 
				list = getChildren(element, expr[j]); //if end then get children in the container
		}
		return list;
	}
	
	private static Element getChildElement(Element parentEle, String childName) {
		return getChildElement(parentEle, childName, false);
	}
	
	/**
	 * Matches direct element children only, by their full node name, and returns the first one
	 * found. A missing child is created only when createIfNotExists is true.
	 */
	private static Element getChildElement(Element parentEle, String childName, boolean createIfNotExists) {
		
		Element child = null;
		
		if (parentEle == null || Utils.isVoid(childName)) {
			return null;
		}

		for (Node n = parentEle.getFirstChild(); n != null; n = n
				.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& n.getNodeName().equals(childName)) {
				return (Element) n;
			}
		}

		if (createIfNotExists) {
			child = createChild(parentEle, childName);
		}

		return child;
	}
	
	private static Element createChild(Element parentElement, String childName) {
		Element child = null;

		if (parentElement != null && !Utils.isVoid(childName)) {
			// The element is created through the parent's owner document, so it can be appended to
			// the parent without an import step.
			child = parentElement.getOwnerDocument().createElement(childName);
			parentElement.appendChild(child);
		}

		return child;
	}
	
	/**
	 * Returns an empty list, not null, when the element is null or has no matching direct
	 * children. Grandchildren are never included.
	 */
	private static ArrayList<Element> getChildren(Element element, String childName) {
		
		if (Utils.isVoid(childName)) {
			return null;
		}
		
		ArrayList<Element> list = new ArrayList<Element>();
		
		if ( element != null ) { 
			
			if ( element.hasChildNodes() ) { 

				NodeList childList = element.getChildNodes();
				for ( int i =0; i < childList.getLength(); i++ ) {
					if (childList.item(i) instanceof Element
							&& childName.equals(childList.item(i).getNodeName())) {
						list.add((Element) childList.item(i));
					}
				}
			}
		}
		
		return list;
	}
	
	private static String getAttribute(Element element, String attributeName) {
		// DOM getAttribute returns an empty string for an absent attribute, which the isVoid
		// checks treat the same as a missing one.
		return element == null ? null : element.getAttribute(attributeName);
	}
}
