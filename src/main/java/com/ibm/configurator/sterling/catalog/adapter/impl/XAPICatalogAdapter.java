/*
 * Implements the catalog adapter by building XML requests, sending them through
 * XAPIHelper.invokeAPI to a remote API endpoint, and turning the XML replies into entitlement
 * flags, category domain keys, CatalogItem lists or a customer check. Each public method first
 * reads the tenant's organization code, URL, user name and password from PropertyHelper, putting
 * the tenant id into keys such as cnfg.TENANTID.catalog.provider.url. It calls out only when the
 * URL, user name and password are all non-blank. Each operation has its own request builder and
 * reply parser, and the protected builders and extractors can be reused or overridden by
 * subclasses. The class has no fields, so nothing is kept between calls.
 */
package com.ibm.configurator.sterling.catalog.adapter.impl;

import com.selnolia.api.exception.ICCException;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDateUtils;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XAPICatalogAdapter implements CatalogAdapter {
	/**
	 * Returns a map from "ItemID:UnitOfMeasure" to whether that item is entitled on
	 * entitlementDate, built from one getItemListForOrdering call filtered to the SKUs in skuList.
	 * The map is empty when the URL, user name or password is missing or blank. A SKU the API does
	 * not return gets no key at all, so callers must treat a missing key differently from false.
	 * extraParams is not read here.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map<String, Boolean> getEntitlements(List<String> skuList, String tenantId, String localeCode, Timestamp entitlementDate, String customerId, String buyerUserId, boolean ignoreCustomerEntitlments, Map<String, String> extraParams) throws Exception {
		HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		// With tenant id "acme" this key becomes cnfg.acme.catalog.provider.orgcode. replaceFirst
		// replaces only the first TENANTID, and each key holds exactly one.
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String apiInput = createGetEntitlementAPIInput(skuList, orgCode, localeCode, entitlementDate, customerId, buyerUserId, ignoreCustomerEntitlments);
		String apiTemplate = createGetEntitlementAPIInputTemplate();
		//Make getItemList call 
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		// All three settings must be non-null and contain a non-whitespace character. Otherwise no
		// call is made and the empty map created above is returned.
		if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
			// The template limits the reply to the item id, the unit of measure and the
			// PrimaryInformation dates and descriptions that prepareEntitlementMap reads back.
			Document apiOutput = XAPIHelper.invokeAPI(url, "getItemListForOrdering", apiInput, apiTemplate, localeCode, uname, passwd);		
			entitlementMap = prepareEntitlementMap(apiOutput, entitlementDate);
		}
		return entitlementMap;
	}

	/**
	 * Walks every Item element in the reply, at any depth and in document order, and decides for
	 * each item id and unit of measure whether configDate falls inside the item's effective
	 * period.
	 */
	private HashMap<String, Boolean> prepareEntitlementMap(Document apiOutput, Timestamp configDate) {
		HashMap<String, Boolean> entitlementMap = new HashMap<String, Boolean>();
		
	    NodeList itemList = apiOutput.getElementsByTagName("Item");
	    if(itemList != null)
	    {
	    	//Entitled items
		    for(int i=0; i<itemList.getLength(); i++ ){
		    	Element itemElement=(Element)itemList.item(i);
		    	String itemId=itemElement.getAttribute("ItemID");
		    	String uom=itemElement.getAttribute("UnitOfMeasure");
		    	YDate startDate = null;
		    	YDate endDate = null;
		    	// configDate is converted to a YDate once for each item. It must not be null, or
		    	// getTime throws before any entry is made.
		    	YDate cDate = YDate.newDate(configDate.getTime());
		    	// Items with an empty ItemID get no entry. getAttribute returns an empty string,
		    	// not null, for a missing attribute.
		    	if(itemId != null && itemId.length() > 0){
		    		// The unit of measure is part of the key, so the same SKU returned with two
		    		// units, for example SKU1:EACH and SKU1:BOX, produces two separate entries.
		    		String key = itemId + ":" + uom;
		    		//Only the first occurrence of each item and UOM is considered
		    		if(entitlementMap.get(key) == null) {
				    	Element childElem = null;
					    try { 
					    	childElem = Utils.getChildElement(itemElement, 	"PrimaryInformation");
					    	
					    	if(childElem != null){
						    	String startDateStr = childElem.getAttribute("EffectiveStartDate");
						    	String endDateStr = childElem.getAttribute("EffectiveEndDate");
						    	
						    	// If either date is blank the item counts as entitled on any date.
						    	// So an item with only a start date is still entitled before that
						    	// start date.
						    	if(YFCObject.isVoid(startDateStr) || YFCObject.isVoid(endDateStr)) {
						    		entitlementMap.put(key, new Boolean(true));
						    	}
						    	else {
							    	startDate = YDate.newDate(startDateStr);
							    	endDate = YDate.newDate(endDateStr);
		
							    	// Entitled only when cDate is not after endDate and not before
							    	// startDate, as YFCDateUtils compares them. Every other date
							    	// stores false.
							    	if (YFCDateUtils.LTE(cDate, endDate, false) && YFCDateUtils.GTE(cDate, startDate, false)) {
								    	entitlementMap.put(key, new Boolean(true));
							    	} else {
								    	entitlementMap.put(key, new Boolean(false));
							    	}
						    	}
					    	}
					    	else{
						    	// An item returned without a PrimaryInformation child is recorded
						    	// as not entitled. An item whose dates are merely blank is
						    	// recorded as entitled.
						    	entitlementMap.put(key, new Boolean(false));
					    	}
					    }catch(Exception e) {
					    	e.printStackTrace();
					    }
		    		}
		    	}
		    }
	    }
		
		return entitlementMap;
	}

	/**
	 * Lists the elements and attributes wanted in the getItemListForOrdering reply, each with an
	 * empty value. These are the attributes prepareEntitlementMap reads.
	 */
	private String createGetEntitlementAPIInputTemplate() {
		String template = "<ItemList CallingOrganizationCode='' ><Item ItemID='' UnitOfMeasure=''><PrimaryInformation EffectiveEndDate='' EffectiveStartDate='' ExtendedDescription='' ShortDescription='' /></Item></ItemList>";
		return template;
	}

	/**
	 * Builds the getItemListForOrdering input as an XML string. It holds an Item element with the
	 * organization, locale and dates, optional customer details, and an OR query with one ItemID
	 * expression for each SKU.
	 */
	private String createGetEntitlementAPIInput(List<String> skuList, String orgCode, String localeCode, Timestamp entitlementDate, String userId, String buyerUserId, boolean ignoreCustomerEntitlments) {
		YFCDocument inDoc = YFCDocument.createDocument("Item");
		YFCElement itemElem = inDoc.getDocumentElement();
		itemElem.setAttribute("CallingOrganizationCode", orgCode);
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("IgnoreInvalidItems", "N");
		itemElem.setAttribute("IsForOrdering", ignoreCustomerEntitlments ? "N" : "Y");
		// One timestamp feeds both attributes. EntitlementDate is written as a date only, while
		// PricingDate keeps the time of day.
		itemElem.setDateAttribute("EntitlementDate", YDate.newDate(entitlementDate.getTime()));
		itemElem.setDateTimeAttribute("PricingDate", YDate.newDate(entitlementDate.getTime()));
		
		//Customer Elem
		String customerid = userId;
		String buyeruserid = buyerUserId;
		// CustomerInformation is added only if at least one of the two ids is non-void, and then
		// it carries only the ids that are present.
		if(!YFCObject.isVoid(customerid) || !YFCObject.isVoid(buyeruserid)){
			YFCElement customerInfoElem = itemElem.createChild("CustomerInformation");
			if(!YFCObject.isVoid(customerid)){
				customerInfoElem.setAttribute("CustomerID", customerid);
			}
			if(!YFCObject.isVoid(buyeruserid)){
				customerInfoElem.setAttribute("BuyerUserId", buyeruserid);
			}
		}		
		
		// The ComplexQuery/Or pair matches an item whose ItemID equals any of the SKUs. For
		// skuList [A, B] it holds Exp Name=ItemID Value=A and Exp Name=ItemID Value=B.
		YFCElement complexQueryElem = itemElem.createChild("ComplexQuery");
		//Complex query	
		YFCElement nodeORNodeElem = complexQueryElem.createChild("Or");
		itemElem.appendChild(complexQueryElem);
		complexQueryElem.appendChild(nodeORNodeElem);
		
		// skuList must not be null. A SKU listed twice produces two identical Exp elements.
		Iterator<String> skuIter = skuList.iterator();
		while(skuIter.hasNext()){
			String sku = skuIter.next();
			YFCElement expressionElem = nodeORNodeElem.createChild("Exp");
			expressionElem.setAttribute("Name", "ItemID");
			expressionElem.setAttribute("Value", sku);				
		}
		
		// Only the root element's XML text is returned, and getEntitlements passes that string to
		// invokeAPI.
		return itemElem.getString();
	}
	
	/**
	 * Fetches the category domain keys of the tenant's organization through a MultiApi request
	 * that wraps one getCategoryDomainList call with IsClassification=N. It returns null, not an
	 * empty list, when no call was made. It returns an empty list when the reply has no
	 * CategoryDomain element.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List<String> getCategoryDomainList(String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document inDoc = docBuilder.newDocument();
		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);
		
		Element apiElem = inDoc.createElement("API");
		multiApiElem.appendChild(apiElem);
		apiElem.setAttribute("Name", "getCategoryDomainList");
		Element apiInputElem = inDoc.createElement("Input");
		apiElem.appendChild(apiInputElem);
		
		Element categoryDomElem = inDoc.createElement("CategoryDomainList");
		apiInputElem.appendChild(categoryDomElem);
		categoryDomElem.setAttribute("CallingOrganizationCode", orgCode);
		categoryDomElem.setAttribute("IsClassification", "N");
		
		// The template is parsed into its own document and a deep copy is imported into inDoc,
		// because DOM does not allow a node from one document to be appended to another. The
		// parsed template document is also passed to invokeAPI on its own.
		Document templateDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Template><CategoryDomainList><CategoryDomain CategoryDomainKey=\"\" /></CategoryDomainList></Template>")));
		Node templateElem = inDoc.importNode(templateDoc.getDocumentElement(), true);
		apiElem.appendChild(templateElem);

		Document apiOutput = null;
		// Without all three settings apiOutput stays null, and the method returns null.
		if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
			apiOutput = XAPIHelper.invokeAPI(url, "multiApi", inDoc, templateDoc, null, uname, passwd);		
		}
		
		List<String> categoryDomainList = null;
		if(apiOutput != null) {
		    // getElementsByTagName searches all descendants in document order, so CategoryDomain
		    // elements are collected wherever they sit under the reply root.
		    NodeList nodeElemList = apiOutput.getDocumentElement().getElementsByTagName("CategoryDomain");
		    categoryDomainList = new ArrayList<String>(nodeElemList.getLength());
		    for(int i=0; i<nodeElemList.getLength(); i++) { 
		    	Element categoryElem = (Element)nodeElemList.item(i);
		    	// A CategoryDomain element without this attribute adds an empty string to the
		    	// list, not null.
		    	String categoryDomainKey = categoryElem.getAttribute("CategoryDomainKey");
		    	categoryDomainList.add(categoryDomainKey);
		    }
		}
				
		return categoryDomainList;
	}
	
	/**
	 * Returns the categories under a parent category plus the items filed under a category path,
	 * as CatalogItems of type 1 and type 2. It makes two remote calls: first getCategoryDomainList
	 * for the domain keys, then one MultiApi carrying getCategoryList and getItemList. It returns
	 * null when getCategoryDomainList returns null or an empty list.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List<CatalogItem> getProductCategoryAndProduct(String key, String parentCategoryKey, String categoryPath, String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		
		// A key of the form "parentCategoryKey:categoryPath" supplies both values
		if (categoryPath == null && key != null) {
			// Example: key "CAT10:/Root/Shoes" gives parentCategoryKey "CAT10" and categoryPath
			// "/Root/Shoes". The split is at the first colon, so the path may contain more colons.
			// A key with no colon, or one that starts with a colon, leaves both values as they
			// were passed.
			int i = key.indexOf(":");
			if (i > 0) {
				categoryPath = key.substring(i + 1);
			    parentCategoryKey = key.substring(0, i);
			}
		}
		
		List<String> categoryDomainList = getCategoryDomainList(tenantId);
		if(categoryDomainList != null && categoryDomainList.size() > 0) {
			// The locale is fixed to en_US here rather than taken from the caller.
			Document inDoc = getProductCategoryAndProductAPIInput(parentCategoryKey, categoryPath, categoryDomainList, orgCode, "en_US");
			Document outDoc= null;
			if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
				outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);
			}
			
			return extractProductCategoryAndProductAPIOutput(outDoc);
		}
		
		return null;
	}

	/**
	 * Builds one MultiApi document with two API calls, each with its Input and an embedded
	 * Template. getCategoryList asks for the children of parentCategoryKey in the given domains,
	 * and getItemList asks for items under categoryPath with GetUnpublishedItems=N.
	 */
	protected Document getProductCategoryAndProductAPIInput(String parentCategoryKey, String categoryPath, List<String> categoryDomainList, String orgId, String localeCode) throws Exception {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document inDoc = docBuilder.newDocument();
		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);
		Element apiElem = inDoc.createElement("API");
		multiApiElem.appendChild(apiElem);
		apiElem.setAttribute("Name", "getCategoryList");
		Element apiInputElem = inDoc.createElement("Input");
		apiElem.appendChild(apiInputElem);
		
		Element categoryElem = inDoc.createElement("Category");
		categoryElem.setAttribute("CallingOrganizationCode", orgId);
		categoryElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		// The two attributes exclude each other. A parent key is sent as a value, and a null key
		// is sent as a VOID query type instead of being left out.
		if (parentCategoryKey == null)
			categoryElem.setAttribute("ParentCategoryKeyQryType", "VOID");
		else
			categoryElem.setAttribute("ParentCategoryKey", parentCategoryKey);
		apiInputElem.appendChild(categoryElem);
		Element cmplxQryElem = inDoc.createElement("ComplexQuery");
		categoryElem.appendChild(cmplxQryElem);
		Element orElem = inDoc.createElement("Or");
		cmplxQryElem.appendChild(orElem);
		// Each domain key becomes one Exp under Or, so a category in any listed domain matches.
		// For domains [D1, D2], two Exp elements are written.
		Iterator<String> iter = categoryDomainList.iterator();
		while(iter.hasNext()) {
			Element expElem = inDoc.createElement("Exp");
			expElem.setAttribute("Name", "CategoryDomainKey");
			expElem.setAttribute("Value", iter.next());
			orElem.appendChild(expElem);
		}
		// The category template names the eight attributes that extractCategoryDetails reads back.
		Document templateDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Template><CategoryList><Category CategoryDomainKey=\"\" CategoryID=\"\" CategoryKey=\"\" CategoryPath=\"\" Description=\"\" OrganizationCode=\"\" ParentCategoryKey=\"\" ShortDescription=\"\" /></CategoryList></Template>")));
		Node templateElem = inDoc.importNode(templateDoc.getDocumentElement(), true);
		apiElem.appendChild(templateElem);
		
		Element api2Elem = inDoc.createElement("API");
		multiApiElem.appendChild(api2Elem);
		api2Elem.setAttribute("Name", "getItemList");
		Element api2InputElem = inDoc.createElement("Input");
		api2Elem.appendChild(api2InputElem);
		
		Element itemElem = inDoc.createElement("Item");
		itemElem.setAttribute("CallingOrganizationCode", orgId);
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("GetUnpublishedItems", "N");
		Element categoryFilterElem = inDoc.createElement("CategoryFilter");
		categoryFilterElem.setAttribute("CategoryPath", categoryPath);

		api2InputElem.appendChild(itemElem);
		itemElem.appendChild(categoryFilterElem);
		
		// This item template also asks for ChildItemList entries, whose ItemKey values
		// extractItemDetails uses to link child products to their parents.
		Document template2Doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Template><ItemList CallingOrganizationCode=\"\" ><Item ItemID=\"\" ItemKey=\"\" UnitOfMeasure=\"\"><PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /><ChildItemList><ChildItem ItemGroupCode=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\"/></ChildItemList></Item></ItemList></Template>")));

		Node template2Elem = inDoc.importNode(template2Doc.getDocumentElement(), true);
		api2Elem.appendChild(template2Elem);
		
		return inDoc;
	}
	
	/**
	 * Categories are added before items, so the returned list starts with all type-1 entries in
	 * document order. The type-2 entries follow in the order extractItemDetails gives them.
	 */
	protected List<CatalogItem> extractProductCategoryAndProductAPIOutput(Document outDoc) throws ICCException {
		ConfiguratorLogger.entryTrace(getClass(), "extractProductCategoryAndProductAPIOutput", new Object[] { outDoc });
		List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
		
		extractCategoryDetails(catalogItems, outDoc);
		extractItemDetails(catalogItems, outDoc);
	    
		ConfiguratorLogger.exitTrace(getClass(),"extractProductCategoryAndProductAPIOutput", catalogItems);
		return catalogItems;
	}

	/**
	 * Reads only item entries, with no categories. getProducts uses it for its search replies.
	 */
	protected List<CatalogItem> extractProductAPIOutput(Document outDoc) throws ICCException {
		ConfiguratorLogger.entryTrace(getClass(), "extractProductAPIOutput", new Object[] { outDoc });
		List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();

		extractItemDetails(catalogItems, outDoc);
		
		ConfiguratorLogger.exitTrace(getClass(),"extractProductAPIOutput", catalogItems);
		return catalogItems;
	}

	/**
	 * Turns each Category element found anywhere under the reply root into a type-1 CatalogItem,
	 * in document order. Each one is a new instance from OMWrapper.getObject. Missing attributes
	 * arrive as empty strings.
	 */
	private void extractCategoryDetails(List<CatalogItem> catalogItems, Document outDoc)throws ICCException {
		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName("Category");
		for(int i=0; i<nodeElemList.getLength(); i++) {
			Element categoryElem = (Element)nodeElemList.item(i);
			String categoryDomainKey = categoryElem.getAttribute("CategoryDomainKey");
			String categoryID = categoryElem.getAttribute("CategoryID");
			String categoryKey = categoryElem.getAttribute("CategoryKey");
			String categoryPath = categoryElem.getAttribute("CategoryPath");
			String description = categoryElem.getAttribute("Description");
			String organizationCode = categoryElem.getAttribute("OrganizationCode");
			String parentCategoryKey = categoryElem.getAttribute("ParentCategoryKey");
			String shortDescription = categoryElem.getAttribute("ShortDescription");
			
			CatalogItem categoryItem = (CatalogItem)OMWrapper.getObject(CatalogItem.class);
			categoryItem.setCategoryDomainKey(categoryDomainKey);
			categoryItem.setCategoryID(categoryID);
			categoryItem.setCategoryKey(categoryKey);
			categoryItem.setCategoryPath(categoryPath);
			categoryItem.setDescription(description);
			categoryItem.setOrganizationCode(organizationCode);
			categoryItem.setParentCategoryKey(parentCategoryKey);
			categoryItem.setShortDescription(shortDescription);
			// 1 = category
			categoryItem.setType(1);
			catalogItems.add(categoryItem);
		}
	}
	
	/**
	 * Builds one type-2 CatalogItem for each Item element and indexes them by ItemKey, while
	 * recording the ChildItem keys each item lists. It then links children to parents with
	 * mapItemHierarchy and finally appends every indexed item to catalogItems.
	 */
	private void extractItemDetails(List<CatalogItem> catalogItems, Document outDoc)throws ICCException {
		Map<String,ArrayList<String>> childMap = new HashMap<String,ArrayList<String>>();
		Map<String,CatalogItem> itemMap = new HashMap<String,CatalogItem>();
		
		// extract item details here
		
		String itemId,itemKey,uom,name = null,description = null,kitCode = null,isModelItem = null,
		isConfigurable = null;
		ArrayList<String> childKeysList=null;
		// Tag matching is exact, so ChildItem elements are not picked up here. They are read only
		// through their ChildItemList parent below.
		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName("Item");
		for(int i=0; i<nodeElemList.getLength(); i++) {
			Element itemElem = (Element)nodeElemList.item(i);
			itemId = itemElem.getAttribute("ItemID");
			uom = itemElem.getAttribute("UnitOfMeasure");
			itemKey = itemElem.getAttribute("ItemKey");
			// Reset for each item so that an item without a ChildItemList does not inherit the
			// previous item's children.
			childKeysList = null;
			NodeList childnodes = itemElem.getChildNodes();
			// Only direct children are examined. Text nodes, such as whitespace between tags, fail
			// the instanceof check and are skipped.
			for(int j=0;j<childnodes.getLength();j++){
				Node childNode = childnodes.item(j);
				if(childNode instanceof Element){
					Element childElem = (Element) childNode;
					if("PrimaryInformation".equals(childElem.getTagName())){
						name = childElem.getAttribute("ShortDescription");
						description = childElem.getAttribute("ExtendedDescription");
						kitCode = childElem.getAttribute("KitCode");
						isModelItem = childElem.getAttribute("IsModelItem");
						isConfigurable = childElem.getAttribute("IsConfigurable");
					}
					if("ChildItemList".equals(childElem.getTagName())){
						childKeysList = new ArrayList<String>();
						// ChildItem elements are taken from all descendants of the ChildItemList,
						// and only their ItemKey values are kept.
						NodeList childItemElemList = childElem.getElementsByTagName("ChildItem");
						for(int k=0; k<childItemElemList.getLength(); k++) {
							Element childItemElem = (Element)childItemElemList.item(k);
							String childKey = childItemElem.getAttribute("ItemKey");
							if(childKey != null)
								childKeysList.add(childKey);
						}
					}
				}
			}
			
			CatalogItem catalogItem = (CatalogItem)OMWrapper.getObject(CatalogItem.class);
			// 2 = product
			catalogItem.setType(2);
			catalogItem.setSku(itemId);
			catalogItem.setName(name);
			catalogItem.setDescription(description);
			catalogItem.setUOM(uom);
			catalogItem.setIsConfigurable(isConfigurable);
			catalogItem.setKitCode(kitCode);
			catalogItem.setIsModelItem(isModelItem);
			catalogItem.setItemKey(itemKey);
			// Only items with at least one child key are entered in childMap.
			if(childKeysList != null && childKeysList.size() > 0)	childMap.put(itemKey, childKeysList);
			// The map is keyed by ItemKey, so a later Item with the same key replaces the earlier
			// one and only one entry survives.
			itemMap.put(itemKey, catalogItem);
		}
		
		mapItemHierarchy(childMap, itemMap);
		// HashMap iteration order is undefined, so items are appended in no fixed order relative
		// to the reply.
		Iterator<CatalogItem> iter = itemMap.values().iterator();
		while(iter.hasNext()) {
			catalogItems.add(iter.next());
		}
	}	
	
	/**
	 * Sets each child's parent product id to the ItemKey of the item that lists it. Example: if K1
	 * lists K2 and K3 but only K2 was returned as an Item, K2 gets parent K1 and K3 is skipped. A
	 * child listed under several parents keeps whichever parent comes last in childMap's unordered
	 * iteration.
	 */
	private void mapItemHierarchy(Map<String,ArrayList<String>> childMap, Map<String,CatalogItem> itemMap){
		Iterator<String> iter = childMap.keySet().iterator();
		while(iter.hasNext()){
			String parentKey = iter.next();
			ArrayList<String> childkeys = null;	
			if((childkeys = childMap.get(parentKey)) != null && childkeys.size() > 0){
				for(int idx=0;idx < childkeys.size();idx++){
					String childKey = childkeys.get(idx);
					CatalogItem childItem = itemMap.get(childKey);
					if (childItem != null)
						childItem.setParentProductId(parentKey);
				}
			}
		}
	}
	
	/**
	 * Looks up one item by exact ItemID and returns the items in its ChildItemList as type-2
	 * CatalogItems. The request is the one getProducts sends with no criteria, whose template asks
	 * for each ChildItem's own PrimaryInformation.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List<CatalogItem> getChildProducts(String sku, String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		// construct document
		Document inDoc = getProductAPIInput(sku, null, orgCode, "en_US");
		// The input document is converted to a string only when debug logging is enabled for this
		// class.
		if (ConfiguratorLogger.isDebugEnabled(getClass())) {
			ConfiguratorLogger.debug(getClass(), "sku = " + sku, null);
			ConfiguratorLogger.debug(getClass(), "tenantId = " + tenantId, null);
			ConfiguratorLogger.debug(getClass(), "DOCXML = " + Utils.getXMLDocString(inDoc), null);
		}
		
		Document outDoc = null;
		if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
			outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);
		}
		ConfiguratorLogger.debug(getClass(), "OutDoc = " + Utils.getXMLDocString(outDoc), null);
		
		return extractChildProductAPIOutput(outDoc);
	}
	
	/**
	 * Builds a CatalogItem for each ChildItem element anywhere in the reply, in document order,
	 * reading the child's own PrimaryInformation. It returns null rather than an empty list when
	 * there is no ChildItem, because the list is created only on the first match.
	 */
	protected List<CatalogItem> extractChildProductAPIOutput(Document outDoc) {
		List<CatalogItem> itemList = null;	
		
		String itemId,itemKey,uom,name = null,description = null,kitCode = null,isModelItem = null,
		isConfigurable = null;
		NodeList nodeElemList = outDoc.getDocumentElement().getElementsByTagName("ChildItem");
		for(int i=0; i<nodeElemList.getLength(); i++) {
			Element itemElem = (Element)nodeElemList.item(i);
			itemId = itemElem.getAttribute("ItemID");
			uom = itemElem.getAttribute("UnitOfMeasure");
			itemKey = itemElem.getAttribute("ItemKey");

			NodeList childnodes = itemElem.getChildNodes();
			for(int j=0;j<childnodes.getLength();j++){
				Node childNode = childnodes.item(j);
				if(childNode instanceof Element){
					Element childElem = (Element) childNode;
					if("PrimaryInformation".equals(childElem.getTagName())){
						name = childElem.getAttribute("ShortDescription");
						description = childElem.getAttribute("ExtendedDescription");
						kitCode = childElem.getAttribute("KitCode");
						isModelItem = childElem.getAttribute("IsModelItem");
						isConfigurable = childElem.getAttribute("IsConfigurable");
					}
				}
			}
			CatalogItem catalogItem = (CatalogItem)OMWrapper.getObject(CatalogItem.class);
			// 2 = product
			catalogItem.setType(2);
			catalogItem.setSku(itemId);
			catalogItem.setName(name);
			catalogItem.setDescription(name);
			catalogItem.setUOM(uom);
			catalogItem.setIsConfigurable(isConfigurable);
			catalogItem.setKitCode(kitCode);
			catalogItem.setIsModelItem(isModelItem);
			catalogItem.setItemKey(itemKey);
			
			if(itemList == null) itemList = new ArrayList<CatalogItem>();			
			itemList.add(catalogItem);
		}
		
		return itemList;
	}
	
	/**
	 * Searches items by SKU, name or description, depending on criteria. It returns them as type-2
	 * CatalogItems, with parent links set by extractItemDetails for children that also appear as
	 * items.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List<CatalogItem> getProducts(String sku, String criteria, String tenantId) throws Exception {
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));

		// construct document
		Document inDoc = getProductAPIInput(sku, criteria, orgCode, "en_US");
		if (ConfiguratorLogger.isDebugEnabled(getClass())) {
			ConfiguratorLogger.debug(getClass(), "sku = " + sku, null);
			ConfiguratorLogger.debug(getClass(), "criteria = " + criteria, null);
			ConfiguratorLogger.debug(getClass(), "tenantId = " + tenantId, null);
			ConfiguratorLogger.debug(getClass(), "DOCXML = " + Utils.getXMLDocString(inDoc), null);
		}
		
		Document outDoc = null;
		if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
			outDoc = XAPIHelper.invokeAPI(url, "multiApi", inDoc, null, null, uname, passwd);
		}
		ConfiguratorLogger.debug(getClass(), "OutDoc = " + Utils.getXMLDocString(outDoc), null);
		
		return extractProductAPIOutput(outDoc);
	}

	/**
	 * Builds a MultiApi document holding one getItemList call. searchType picks the filter: null
	 * matches ItemID exactly, byId matches ItemID with LIKE, and byDescription or byName match
	 * Description or ShortDescription with LIKE inside a PrimaryInformation element.
	 */
	protected Document getProductAPIInput(String searchValue, String searchType, String orgCode, String localeCode) throws Exception {
		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		Document inDoc = docBuilder.newDocument();
		Element multiApiElem = inDoc.createElement("MultiApi");
		inDoc.appendChild(multiApiElem);
		Element api2Elem = inDoc.createElement("API");
		multiApiElem.appendChild(api2Elem);
		api2Elem.setAttribute("Name", "getItemList");
		Element api2InputElem = inDoc.createElement("Input");
		api2Elem.appendChild(api2InputElem);
		
		Element itemElem = inDoc.createElement("Item");
		itemElem.setAttribute("CallingOrganizationCode", orgCode);
		itemElem.setAttribute("DisplayLocalizedFieldInLocale", localeCode);
		itemElem.setAttribute("GetUnpublishedItems", "N");
		if(searchType == null) {
			itemElem.setAttribute("ItemID", searchValue);
		} else if(searchType.equals("byId")) {
			itemElem.setAttribute("ItemID", searchValue);
			itemElem.setAttribute("ItemIDQryType", "LIKE");
		} else {
			// Any other non-null searchType still appends a PrimaryInformation element, but with
			// no attributes, so searchValue is not sent at all.
			Element primaryDescElem = inDoc.createElement("PrimaryInformation");
			if(searchType.equals("byDescription")) {
				primaryDescElem.setAttribute("Description", searchValue);
				primaryDescElem.setAttribute("DescriptionQryType", "LIKE");
			} else if(searchType.equals("byName")) {
				primaryDescElem.setAttribute("ShortDescription", searchValue);
				primaryDescElem.setAttribute("ShortDescriptionQryType", "LIKE");
			}
			itemElem.appendChild(primaryDescElem);
		}
		api2InputElem.appendChild(itemElem);
		
		// The template asks for PrimaryInformation on both Item and ChildItem, which lets
		// extractChildProductAPIOutput fill in details for child items.
		Document template2Doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader("<Template><ItemList CallingOrganizationCode=\"\" ><Item ItemID=\"\" ItemKey=\"\" UnitOfMeasure=\"\"><PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /><ChildItemList><ChildItem ItemGroupCode=\"\" ItemID=\"\" ItemKey=\"\" OrganizationCode=\"\" UnitOfMeasure=\"\"><PrimaryInformation ExtendedDescription=\"\" ShortDescription=\"\" KitCode=\"\" IsModelItem=\"\" IsConfigurable=\"\" /></ChildItem></ChildItemList></Item></ItemList></Template>")));
		Node template2Elem = inDoc.importNode(template2Doc.getDocumentElement(), true);
		api2Elem.appendChild(template2Elem);
		
		return inDoc;
	}
		
	/**
	 * Returns true only when credentials are configured and getCustomerDetails returns a Customer
	 * whose CustomerID equals customerId. In every other case it returns false.
	 */
	@Override
	public boolean validateCustomer(String customerId, String tenantId) throws Exception {
		boolean valid =false;
		Properties props = PropertyHelper.getTenantProperties(tenantId);
		String orgCode = props.getProperty("cnfg.TENANTID.catalog.provider.orgcode".replaceFirst("TENANTID", tenantId));
		String apiInput = getValidateCustomerAPIInput(customerId, orgCode);
		String apiTemplate = getValidateCustomerAPIInputTemplate();
		//Make getCustomerDetails call 
		String url = props.getProperty("cnfg.TENANTID.catalog.provider.url".replaceFirst("TENANTID", tenantId));
		String uname = props.getProperty("cnfg.TENANTID.catalog.provider.username".replaceFirst("TENANTID", tenantId));
		String passwd = props.getProperty("cnfg.TENANTID.catalog.provider.password".replaceFirst("TENANTID", tenantId));
		if (url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0) {
			Document apiOutput = XAPIHelper.invokeAPI(url, "getCustomerDetails", apiInput, apiTemplate, null, uname, passwd);		
			valid = processGetCustomerDetailsOutput(apiOutput,customerId);
		}
		
		return valid;
	}
	
	/**
	 * Checks only the first Customer element in document order. The comparison is exact and
	 * case-sensitive, so "c100" does not match "C100".
	 */
	private boolean processGetCustomerDetailsOutput(Document apiOutput,String customerId) {
		boolean valid =false;
	    NodeList itemList = apiOutput.getElementsByTagName("Customer");
	    if(itemList != null)
	    {
		    	Element itemElement= (Element) itemList.item(0);
		    	if(itemElement != null){
		    		String custId = itemElement.getAttribute("CustomerID");
		    		if(customerId.equals(custId))
		    			valid = true;
		    	}
	    }
		
		return valid;
	}

	private String getValidateCustomerAPIInputTemplate() {
		String template = "<Customer CustomerID=\"\" CustomerKey=\"\"></Customer>";
		return template;
	}

	/**
	 * Both values are escaped before they go into double-quoted attributes. For example, customer
	 * id A&B is sent as CustomerID="A&amp;B" and does not break the XML.
	 */
	private String getValidateCustomerAPIInput(String customerId,String orgCode) throws Exception
	{
		String apiInpString = "<Customer CustomerID=\""+escapeXmlAttribute(customerId)+"\" OrganizationCode=\""+escapeXmlAttribute(orgCode)+"\"></Customer>";
		
		return apiInpString;
	}

	// Escapes a value for use inside a double-quoted XML attribute
	private static String escapeXmlAttribute(String value) {
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped a second time. For example, a"b&c becomes a&quot;b&amp;c. A null value becomes
		// the text "null" because of String.valueOf.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
