/*
 * Fetches item prices and checks currencies through a remote XAPI service that is configured per
 * tenant. getItemPrices builds an ItemPrice XML request from the caller's PriceItem list and pairs
 * it with an output template. It sends both through invokeAPI, which reads the tenant's provider
 * URL, user and password or private key from tenant properties and hands the call to XAPIHelper.
 * prepareItemPrices then turns each returned LineItem, with its AdditionalLinePrice children, into
 * new PriceItem objects. validateCurrency follows the same path with the getCurrencyList API and
 * looks for an exact match among the returned Currency elements.
 */
package com.ibm.configurator.sterling.pricing.adapter.impl;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.pricing.adapter.AdditionalLinePrice;
import com.ibm.configurator.pricing.adapter.PriceItem;
import com.ibm.configurator.pricing.adapter.PricingAdapter;
import com.ibm.configurator.property.adapter.PropertyHelper;
import com.ibm.configurator.sterling.adapter.utils.XAPIHelper;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XAPIPricingAdapter implements PricingAdapter {

    /**
     * Header attributes come from the arguments, and each PriceItem becomes one LineItem with its
     * path as LineID, the value prepareItemPrices later reads back into setPath. pricingDate and
     * every item's quantity must be non-null, since getTime and toString are called on them;
     * localeCode and extraParams are not read here.
     */
    protected String createGetItemPriceAPIInput(List<PriceItem> inpPriceItem, String orgCode, String localeCode, Timestamp pricingDate, String currency, String customerId, String buyerUserId, Map<String, String> extraParams) {

        YFCDocument inDoc = YFCDocument.createDocument("ItemPrice");
        YFCElement apiElement = inDoc.getDocumentElement();
        apiElement.setAttribute("Currency", currency);
        apiElement.setAttribute("CustomerID", customerId);
        apiElement.setAttribute("BuyerUserId", buyerUserId);
        apiElement.setAttribute("OrganizationCode", orgCode);
        apiElement.setDateTimeAttribute("PricingDate", YDate.newDate(pricingDate.getTime()));
        YFCElement lineItemsElement = apiElement.createChild("LineItems");
        
        
        Iterator<PriceItem> iter = inpPriceItem.iterator();
    
        while(iter.hasNext()){
            PriceItem pi = iter.next();
            YFCElement lineItemElement = lineItemsElement.createChild("LineItem");
            lineItemElement.setAttribute("ItemID", pi.getSku());
            lineItemElement.setAttribute("Quantity", pi.getQuantity().toString());
            lineItemElement.setAttribute("UnitOfMeasure", pi.getUom());
            lineItemElement.setAttribute("LineID", pi.getPath());
            lineItemsElement.appendChild(lineItemElement);
        }
        
        // Returns the XML text of the root element, so the string holds the whole request
        // including LineItems.
        return apiElement.getString();
    }

    /**
     * Returns null without calling the service when the tenant's URL, user name, or the secret
     * needed for the auth type is missing or blank.
     */
    private Document invokeAPI(String api, String apiInput, String apiTemplate, String localeCode, String tenantId) throws Exception{
        
        Document apiOutput = null;
        
        Properties props=PropertyHelper.getTenantProperties(tenantId);
        // Each key template has its literal TENANTID swapped for the tenant id, e.g. tenant acme
        // reads cnfg.acme.pricing.provider.url. replaceFirst treats the tenant id as a regex
        // replacement string, so a dollar sign or backslash in it is interpreted rather than
        // copied.
        String url = props.getProperty("cnfg.TENANTID.pricing.provider.url".replaceFirst("TENANTID", tenantId));
        String uname = props.getProperty("cnfg.TENANTID.pricing.provider.username".replaceFirst("TENANTID", tenantId));
        String passwd = props.getProperty("cnfg.TENANTID.pricing.provider.password".replaceFirst("TENANTID", tenantId));
        String authType = props.getProperty("cnfg.TENANTID.pricing.provider.authtype".replaceFirst("TENANTID", tenantId));
        String privateKey = props.getProperty("cnfg.TENANTID.pricing.provider.privateKey".replaceFirst("TENANTID", tenantId));
        
        // The auth type and key are passed to XAPIHelper before the call is chosen; they apply to
        // the next call of this thread only, and are cleared below when the call is skipped.
        XAPIHelper.setAuthType(authType , privateKey);

        // The auth type is matched ignoring case; JWT sends the private key as the secret, and any
        // other value, null included, sends the password.
        if("JWT".equalsIgnoreCase(authType)){
            if(url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && privateKey != null && privateKey.trim().length() > 0)
                apiOutput = XAPIHelper.invokeAPI(url, api, apiInput, apiTemplate, localeCode, uname, privateKey);
        } else {
            if(url != null && url.trim().length() > 0 && uname != null && uname.trim().length() > 0 && passwd != null && passwd.trim().length() > 0)
                apiOutput = XAPIHelper.invokeAPI(url, api, apiInput, apiTemplate, localeCode, uname, passwd);
        }
        // Covers both a skipped call and a call that returned null, so XAPIHelper does not keep
        // this tenant's auth settings.
        if (apiOutput == null)
            XAPIHelper.setAuthType(null, null);

        return apiOutput;
    }

    /**
     * Returns null when the tenant has no orgcode property.
     */
    private String getOrgCode(String tenantId){

        Properties props=PropertyHelper.getTenantProperties(tenantId);
        String orgCode = props.getProperty("cnfg.TENANTID.pricing.provider.orgcode".replaceFirst("TENANTID", tenantId));
        
        return orgCode;
    }

    @Override
    public List<PriceItem> getItemPrices(List<PriceItem> inpPriceItem, String tenantId, String localeCode, Timestamp pricingDate, String currency, String customerId, String buyerUserId, Map<String, String> extraParams) throws Exception {
        List<PriceItem> priceItems = null;

        // A null input list gives null, not an empty list; an empty list still makes a service
        // call.
        if(inpPriceItem != null){
            String apiInput = createGetItemPriceAPIInput(inpPriceItem, getOrgCode(tenantId), localeCode, pricingDate, currency, customerId, buyerUserId, extraParams);
            String apiTemplate = createGetItemPriceAPIInputTemplate();

            // prepareItemPrices dereferences the document it is given, so this relies on invokeAPI
            // having returned a response.
            priceItems = prepareItemPrices(invokeAPI("getItemPrice", apiInput, apiTemplate, localeCode, tenantId));
        }

        return priceItems;
    }
    
    /**
     * Builds one AdditionalLinePrice per node, in node order, and returns null rather than an
     * empty list when the NodeList is null. DOM getAttribute returns an empty string for a missing
     * attribute, so an absent flag attribute yields false.
     */
    protected List<AdditionalLinePrice> getAdditionalLinePrices(NodeList lineItemList, PriceItem p){
        List<AdditionalLinePrice> addnlPrices = null;
        
        if(lineItemList != null){
            addnlPrices = new ArrayList<AdditionalLinePrice>();

            for(int i=0; i<lineItemList.getLength(); i++){
                Element addnlPriceElement = (Element) lineItemList.item(i);
                AdditionalLinePrice alp = (AdditionalLinePrice)OMWrapper.getObject(AdditionalLinePrice.class);
                // Flags are true only for Y in either case; N, empty, or anything else gives
                // false.
                alp.setPriceForInfo("Y".equalsIgnoreCase(addnlPriceElement.getAttribute("IsPriceTypeForInformationOnly")));
                // The price is taken from LineTotal, not from the Price attribute that the
                // template also requests.
                alp.setPrice(Utils.doublefromString(addnlPriceElement.getAttribute("LineTotal")));
                alp.setPriceLocked("Y".equalsIgnoreCase(addnlPriceElement.getAttribute("IsPriceLocked")));
                alp.setPriceTypeName(addnlPriceElement.getAttribute("PriceTypeName"));
                alp.setReccurringType(addnlPriceElement.getAttribute("RecurringType"));
                addnlPrices.add(alp);
            }

        }

        return addnlPrices;
    }

    /**
     * Requires a non-null document. Output order follows the document order of LineItem elements,
     * and a response with none gives an empty list rather than null.
     */
    protected List<PriceItem> prepareItemPrices(Document apiOutput){

        List<PriceItem> priceItemList = new ArrayList<PriceItem>();

        NodeList itemList = apiOutput.getElementsByTagName("LineItem");

        if(itemList != null){
            for(int i=0; i<itemList.getLength(); i++){
                Element lineItemElement = (Element) itemList.item(i);
                String lineId = lineItemElement.getAttribute("LineID");
                String itemId = lineItemElement.getAttribute("ItemID");
                String uom = lineItemElement.getAttribute("UnitOfMeasure");
                Double qty = Utils.doublefromString(lineItemElement.getAttribute("Quantity"));
                
                Double linePrice = null;
                // LinePrice stays null when Utils.isVoid reports the attribute as void, whereas
                // the other numeric attributes always go through Utils.doublefromString.
                if(!Utils.isVoid(lineItemElement.getAttribute("LinePrice")))
                    linePrice = Utils.doublefromString(lineItemElement.getAttribute("LinePrice"));
                
                Double extendedPrice = Utils.doublefromString(lineItemElement.getAttribute("ExtendedPrice"));
                Double unitPrice = Utils.doublefromString(lineItemElement.getAttribute("UnitPrice"));

                PriceItem p = (PriceItem)OMWrapper.getObject(PriceItem.class);
                p.setPath(lineId);
                p.setSku(itemId);
                p.setUom(uom);
                p.setQuantity(qty);
                // The BigDecimal is built from the double's canonical string form, so it carries
                // the decimal value, e.g. 0.1 stays 0.1.
                p.setPrice(BigDecimal.valueOf(extendedPrice.doubleValue()));
                p.setUnitPrice(unitPrice);
                p.setLinePrice(linePrice);

                // Calling getElementsByTagName on the line element limits the search to that
                // line's descendants, so another line's additional prices are not mixed in.
                p.setAdditionalLinePrices(getAdditionalLinePrices(lineItemElement.getElementsByTagName("AdditionalLinePrice"), p));
                priceItemList.add(p);
            }
        }

        return priceItemList;
    }

    /**
     * Lists the attributes the service is asked to return; prepareItemPrices and
     * getAdditionalLinePrices read from these, so an attribute used there must also appear here.
     */
    protected String createGetItemPriceAPIInputTemplate(){
        
        String templ = "<ItemPrice Currency=''><LineItems><LineItem ItemID='' UnitOfMeasure='' LineID='' LinePrice='' Quantity='' UnitPrice='' ExtendedPrice=''>"+
                       "<AdditionalLinePrices><AdditionalLinePrice PriceTypeName='' IsPriceLocked='' RecurringType='' IsPriceTypeForInformationOnly='' Price='' LineAdjustment='' LineTotal=''>"+
                       "</AdditionalLinePrice></AdditionalLinePrices></LineItem></LineItems></ItemPrice>";

        return templ;
    }

	@Override
	public boolean validateCurrency(String currency, String tenantId)
			throws Exception {
		
		boolean valid = false;
		String apiInput = getValidateCurrencyAPIInput();
        String apiTemplate = getValidateCurrencyAPIInputTemplate();

        valid = validateCurrency(invokeAPI("getCurrencyList", apiInput, apiTemplate, null, tenantId),currency);
        return valid;
	}	
		
	
	
	
	/**
	 * Stops at the first Currency element whose Currency attribute equals the argument exactly,
	 * case included; a null argument never matches and gives false.
	 */
	private  boolean validateCurrency(Document apiOutput, String currency){
        boolean valid = false;
        NodeList itemList = apiOutput.getElementsByTagName("Currency");
        if(itemList != null){
            for(int i=0; i<itemList.getLength(); i++){ 
                Element lineItemElement = (Element) itemList.item(i);
                String currencyOut = lineItemElement.getAttribute("Currency");
                if(currencyOut.equals(currency)){
                	valid = true;
                	break;
                }
            }
        }
		return valid;
		
	}	
	private String getValidateCurrencyAPIInput() {
		return "<Currency />";
		
	}
    private String getValidateCurrencyAPIInputTemplate(){
        String templ = "<CurrencyList><Currency Currency=\"\"/></CurrencyList>";
        return templ;
   }

}
