/*
 * STAND-IN of the outside order-management server, for development and tests only.
 *
 * A small working replacement of the server that the configurator's XAPI adapters call (catalog,
 * pricing, customer, currency and user sign-in). It answers exactly the API names the adapters
 * send: getItemListForOrdering, multiApi (with getCategoryDomainList, getCategoryList,
 * getItemList), getItemList, getItemAssociations, searchCatalogIndex, getCustomerDetails,
 * getItemPrice, getCurrencyList, login and getAccessTokenDetails. Every answer is computed from
 * the data file it is started with (stubs/data.xml: items, categories, prices, customers,
 * currencies, users, access tokens). Output templates are not applied, except that an item's
 * ChildItemList is answered only when the template asks for it (then its children are listed as
 * items too); the answers always hold the elements the adapters read.
 *
 * Wire format (the one XAPIHelper speaks): POST <base-url>/<ApiName>, input XML as the body,
 * output XML as the answer; the caller signs in with "Authorization: Basic base64(user:password)"
 * checked against the users of the data file. Failures answer a non-2xx status with
 * <Errors><Error ErrorCode ErrorDescription/></Errors>.
 *
 * Plain JDK, no dependencies:
 *   javac -d target/stubs stubs/StandInServer.java
 *   java -cp target/stubs StandInServer [port] [data file]
 * The port defaults to the system property outside.server.port, else 7070; the data file defaults
 * to stubs/data.xml.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StandInServer {

    /** An API failure answered with an HTTP status and an Errors document. */
    static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Document data;

    StandInServer(Document data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("outside.server.port", "7070"));
        HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/data.xml");
        System.out.println("Order-management stand-in listening on port " + server.getAddress().getPort());
    }

    /** Starts the server on the port (0: any free port) with the data file; returns it running. */
    public static HttpServer start(int port, String dataFile) throws Exception {
        final StandInServer stub = new StandInServer(newBuilder().parse(new File(dataFile)));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> stub.handle(ex));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "order-management-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        Document out;
        try {
            out = newBuilder().newDocument();
            try {
                authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                String path = ex.getRequestURI().getPath();
                String api = path.substring(path.lastIndexOf('/') + 1);
                String query = ex.getRequestURI().getRawQuery();
                boolean children = query != null && URLDecoder.decode(query, "UTF-8").contains("<ChildItemList");
                Document in = newBuilder().parse(ex.getRequestBody());
                out.appendChild(call(api, in.getDocumentElement(), children, out));
            } catch (ApiError e) {
                status = e.status;
                out = errors(e.code, e.getMessage());
            } catch (Exception e) {
                status = 500;
                out = errors("SERVER", String.valueOf(e));
            }
            byte[] body = toBytes(out);
            ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            ex.sendResponseHeaders(status, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** children: the output template asks for ChildItemList, which is then answered. */
    private Element call(String api, Element in, boolean children, Document out) throws Exception {
        switch (api) {
            case "multiApi": return multiApi(in, out);
            case "getCategoryDomainList": return getCategoryDomainList(in, out);
            case "getCategoryList": return getCategoryList(in, out);
            case "getItemList":
            case "getItemListForOrdering": return itemList(in, in, children, out);
            case "searchCatalogIndex": return searchCatalogIndex(in, out);
            case "getItemAssociations": return getItemAssociations(in, out);
            case "getCustomerDetails": return getCustomerDetails(in, out);
            case "getItemPrice": return getItemPrice(in, out);
            case "getCurrencyList": return copyAll("Currencies", "Currency", "CurrencyList", out);
            case "login": return login(in, out);
            case "getAccessTokenDetails": return getAccessTokenDetails(in, out);
            default: throw new ApiError(404, "UNKNOWN_API", "No API named " + api);
        }
    }

    // ---- sign-in of the caller ----

    private void authenticate(String header) throws ApiError {
        if (header != null && header.startsWith("Basic ")) {
            String cred = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int i = cred.indexOf(':');
            Element user = i < 0 ? null : find("Users", "User", "LoginID", cred.substring(0, i));
            if (user != null && user.getAttribute("Password").equals(cred.substring(i + 1))) {
                return;
            }
        }
        throw new ApiError(401, "AUTHENTICATION", "The caller could not be signed in");
    }

    // ---- APIs ----

    private Element multiApi(Element in, Document out) throws Exception {
        Element multi = out.createElement("MultiApi");
        for (Element api : children(in, "API")) {
            Element input = first(first(api, "Input"), null);
            if (input == null) {
                throw new ApiError(400, "INPUT", "API " + api.getAttribute("Name") + " has no Input");
            }
            Element apiOut = child(multi, "API");
            apiOut.setAttribute("Name", api.getAttribute("Name"));
            Element template = first(api, "Template");
            boolean children = template != null && template.getElementsByTagName("ChildItemList").getLength() > 0;
            child(apiOut, "Output").appendChild(call(api.getAttribute("Name"), input, children, out));
        }
        return multi;
    }

    private Element getCategoryDomainList(Element in, Document out) {
        Element list = out.createElement("CategoryDomainList");
        for (Element d : children(section("CategoryDomains"), "CategoryDomain")) {
            if (sameOrg(in.getAttribute("CallingOrganizationCode"), d)) {
                list.appendChild(copy(d, out));
            }
        }
        return list;
    }

    private Element getCategoryList(Element in, Document out) {
        Set<String> domains = complexQueryValues(in, "CategoryDomainKey");
        boolean topLevel = "VOID".equals(in.getAttribute("ParentCategoryKeyQryType"));
        Element list = out.createElement("CategoryList");
        for (Element c : children(section("Categories"), "Category")) {
            boolean parentOk = topLevel ? c.getAttribute("ParentCategoryKey").isEmpty()
                    : !in.hasAttribute("ParentCategoryKey") || in.getAttribute("ParentCategoryKey").equals(c.getAttribute("ParentCategoryKey"));
            if (parentOk && sameOrg(in.getAttribute("CallingOrganizationCode"), c)
                    && (domains == null || domains.contains(c.getAttribute("CategoryDomainKey")))) {
                list.appendChild(copy(c, out));
            }
        }
        return list;
    }

    /**
     * Items matching the filter element. With children, each item lists its ChildItemList and the
     * children are appended as items too (every ChildItem is then also an Item of the answer).
     */
    private Element itemList(Element in, Element filter, boolean children, Document out) {
        List<Element> found = new ArrayList<Element>();
        for (Element item : children(section("Items"), "Item")) {
            if (matches(item, in, filter)) {
                found.add(item);
            }
        }
        for (int i = 0; children && i < found.size(); i++) {
            for (Element ref : children(first(found.get(i), "ChildItemList"), "ChildItem")) {
                Element child = find("Items", "Item", "ItemID", ref.getAttribute("ItemID"));
                if (child != null && !found.contains(child)) {
                    found.add(child);
                }
            }
        }
        Element list = out.createElement("ItemList");
        for (Element item : found) {
            list.appendChild(item(item, out, "Item", children));
        }
        return list;
    }

    private Element searchCatalogIndex(Element in, Document out) {
        Element filter = first(in, "Item");
        Element search = out.createElement("CatalogSearch");
        search.appendChild(itemList(in, filter == null ? in.getOwnerDocument().createElement("Item") : filter, false, out));
        return search;
    }

    private Element getItemAssociations(Element in, Document out) throws ApiError {
        String itemId = firstAttribute(in, "ItemID");
        Element item = itemId == null ? null : find("Items", "Item", "ItemID", itemId);
        if (item == null) {
            throw new ApiError(400, "INVALID_ITEM", "No item " + itemId);
        }
        String type = firstAttribute(in, "AssociationType");
        Element list = out.createElement("AssociationList");
        for (Element a : children(first(item, "AssociationList"), "Association")) {
            Element target = find("Items", "Item", "ItemID", a.getAttribute("ItemID"));
            if (target != null && (type == null || type.equals(a.getAttribute("AssociationType")))) {
                Element assoc = child(list, "Association");
                assoc.setAttribute("AssociationType", a.getAttribute("AssociationType"));
                assoc.setAttribute("AssociatedQuantity", a.getAttribute("AssociatedQuantity"));
                assoc.appendChild(item(target, out, "Item", false));
            }
        }
        return list;
    }

    private Element getCustomerDetails(Element in, Document out) {
        Element c = find("Customers", "Customer", "CustomerID", in.getAttribute("CustomerID"));
        Element customer = out.createElement("Customer");
        if (c != null && sameOrg(in.getAttribute("OrganizationCode"), c)) {
            customer.setAttribute("CustomerID", c.getAttribute("CustomerID"));
            customer.setAttribute("CustomerKey", c.getAttribute("CustomerKey"));
        }
        return customer;
    }

    private Element getItemPrice(Element in, Document out) throws ApiError {
        String currency = in.getAttribute("Currency");
        if (find("Currencies", "Currency", "Currency", currency) == null) {
            throw new ApiError(400, "INVALID_CURRENCY", "No currency " + currency);
        }
        String customer = in.getAttribute("CustomerID");
        Element result = out.createElement("ItemPrice");
        result.setAttribute("Currency", currency);
        Element lines = child(result, "LineItems");
        for (Element li : children(first(in, "LineItems"), "LineItem")) {
            String itemId = li.getAttribute("ItemID");
            BigDecimal qty = new BigDecimal(li.getAttribute("Quantity"));
            Element line = child(lines, "LineItem");
            for (String a : new String[] {"ItemID", "UnitOfMeasure", "LineID", "Quantity"}) {
                line.setAttribute(a, li.getAttribute(a));
            }
            Element price = null;
            for (Element p : children(section("Prices"), "Price")) {
                if (p.getAttribute("ItemID").equals(itemId) && p.getAttribute("Currency").equals(currency)
                        && (p.getAttribute("CustomerID").isEmpty() || p.getAttribute("CustomerID").equals(customer))
                        && (price == null || price.getAttribute("CustomerID").isEmpty())) {
                    price = p;
                }
            }
            if (price == null) {
                continue;
            }
            BigDecimal unit = new BigDecimal(price.getAttribute("UnitPrice"));
            BigDecimal extended = unit.multiply(qty);
            BigDecimal lineTotal = extended;
            line.setAttribute("UnitPrice", unit.toPlainString());
            line.setAttribute("ExtendedPrice", extended.toPlainString());
            Element additional = child(line, "AdditionalLinePrices");
            for (Element ap : children(section("Prices"), "AdditionalPrice")) {
                if (ap.getAttribute("ItemID").equals(itemId) && ap.getAttribute("Currency").equals(currency)) {
                    BigDecimal total = new BigDecimal(ap.getAttribute("Price")).multiply(qty);
                    Element alp = copy(ap, out);
                    out.renameNode(alp, null, "AdditionalLinePrice");
                    alp.removeAttribute("ItemID");
                    alp.removeAttribute("Currency");
                    alp.setAttribute("LineTotal", total.toPlainString());
                    additional.appendChild(alp);
                    if (!"Y".equals(ap.getAttribute("IsPriceTypeForInformationOnly"))) {
                        lineTotal = lineTotal.add(total);
                    }
                }
            }
            line.setAttribute("LinePrice", lineTotal.toPlainString());
        }
        return result;
    }

    private Element login(Element in, Document out) throws ApiError {
        Element user = find("Users", "User", "LoginID", in.getAttribute("LoginID"));
        if (user == null || !user.getAttribute("Password").equals(in.getAttribute("Password"))
                || !sameOrg(in.getAttribute("EnterpriseCode"), user)) {
            throw new ApiError(401, "INVALID_LOGIN", "Invalid login");
        }
        Element login = out.createElement("Login");
        login.setAttribute("LoginID", user.getAttribute("LoginID"));
        login.setAttribute("EnterpriseCode", user.getAttribute("OrganizationCode"));
        return login;
    }

    private Element getAccessTokenDetails(Element in, Document out) {
        Element token = find("AccessTokens", "AccessToken", "TokenValue", in.getAttribute("TokenValue"));
        if (token != null) {
            return copy(token, out);
        }
        Element unknown = out.createElement("AccessToken");
        unknown.setAttribute("TokenValue", in.getAttribute("TokenValue"));
        unknown.setAttribute("IsValid", "N");
        unknown.setAttribute("ActiveFlag", "N");
        return unknown;
    }

    // ---- item filter and item answer ----

    /**
     * The root carries the organization and customer; the filter element (the root, or the Item
     * of a catalog search) carries ItemID, PrimaryInformation, CategoryFilter and ComplexQuery.
     */
    private boolean matches(Element item, Element root, Element filter) {
        Element info = first(item, "PrimaryInformation");
        if (!sameOrg(root.getAttribute("CallingOrganizationCode"), item)
                || !fieldMatches(filter, "ItemID", item.getAttribute("ItemID"))) {
            return false;
        }
        Element infoFilter = first(filter, "PrimaryInformation");
        if (infoFilter != null) {
            NamedNodeMap attrs = infoFilter.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                String name = attrs.item(i).getNodeName();
                if (!name.endsWith("QryType") && !fieldMatches(infoFilter, name, info == null ? "" : info.getAttribute(name))) {
                    return false;
                }
            }
        }
        Element category = first(filter, "CategoryFilter");
        if (category != null && !category.getAttribute("CategoryPath").equals(item.getAttribute("CategoryPath"))) {
            return false;
        }
        Set<String> ids = complexQueryValues(filter, "ItemID");
        if (ids != null && !ids.contains(item.getAttribute("ItemID"))) {
            return false;
        }
        // entitlement: a customer with an EntitledItems list may only order those items
        Element custInfo = first(filter, "CustomerInformation");
        if ("Y".equals(filter.getAttribute("IsForOrdering")) && custInfo != null) {
            Element customer = find("Customers", "Customer", "CustomerID", custInfo.getAttribute("CustomerID"));
            if (customer != null && !customer.getAttribute("EntitledItems").isEmpty()
                    && !Arrays.asList(customer.getAttribute("EntitledItems").split("\\s*,\\s*")).contains(item.getAttribute("ItemID"))) {
                return false;
            }
        }
        return true;
    }

    /** An empty or absent filter value matches; QryType LIKE: '%' wildcards, else contains. */
    private static boolean fieldMatches(Element filter, String name, String value) {
        String wanted = filter.getAttribute(name);
        if (wanted.isEmpty()) {
            return true;
        }
        if (!"LIKE".equalsIgnoreCase(filter.getAttribute(name + "QryType"))) {
            return wanted.equals(value);
        }
        String v = value.toLowerCase(Locale.ROOT), w = wanted.toLowerCase(Locale.ROOT);
        if (w.indexOf('%') < 0) {
            return v.contains(w);
        }
        List<String> parts = new ArrayList<String>();
        for (String part : w.split("%", -1)) {
            parts.add(Pattern.quote(part));
        }
        return v.matches(String.join(".*", parts));
    }

    /** The item as answered: attributes, PrimaryInformation (with the dates), attributes, UOMs, children. */
    private Element item(Element item, Document out, String tag, boolean children) {
        Element result = copyAttributes(item, out.createElement(tag));
        result.removeAttribute("CategoryPath");
        Element info = first(item, "PrimaryInformation");
        Element infoOut = info == null ? child(result, "PrimaryInformation") : (Element) result.appendChild(copy(info, out));
        for (String d : new String[] {"EffectiveStartDate", "EffectiveEndDate"}) {
            if (item.hasAttribute(d)) {
                infoOut.setAttribute(d, item.getAttribute(d));
            }
        }
        if (!"Item".equals(tag)) {
            return result;
        }
        for (String list : new String[] {"AdditionalAttributeList", "AlternateUOMList"}) {
            Element l = first(item, list);
            if (l != null) {
                result.appendChild(out.importNode(l, true));
            }
        }
        Element refs = children ? first(item, "ChildItemList") : null;
        if (refs != null) {
            Element childList = child(result, "ChildItemList");
            for (Element ref : children(refs, "ChildItem")) {
                Element child = find("Items", "Item", "ItemID", ref.getAttribute("ItemID"));
                if (child != null) {
                    childList.appendChild(item(child, out, "ChildItem", false));
                }
            }
        }
        return result;
    }

    // ---- data file and DOM helpers ----

    private Element section(String name) {
        return first(data.getDocumentElement(), name);
    }

    private Element find(String section, String tag, String attr, String value) {
        for (Element e : children(section(section), tag)) {
            if (e.getAttribute(attr).equals(value)) {
                return e;
            }
        }
        return null;
    }

    private Element copyAll(String section, String tag, String listTag, Document out) {
        Element list = out.createElement(listTag);
        for (Element e : children(section(section), tag)) {
            list.appendChild(copy(e, out));
        }
        return list;
    }

    /** An empty requested organization, or a record without one, matches. */
    private static boolean sameOrg(String org, Element record) {
        String own = record.getAttribute("OrganizationCode");
        return org.isEmpty() || own.isEmpty() || org.equals(own);
    }

    /** The values of ComplexQuery/Or/Exp[@Name=name], or null when there are none. */
    private static Set<String> complexQueryValues(Element in, String name) {
        Set<String> values = null;
        for (Element or : children(first(in, "ComplexQuery"), "Or")) {
            for (Element exp : children(or, "Exp")) {
                if (name.equals(exp.getAttribute("Name"))) {
                    if (values == null) {
                        values = new LinkedHashSet<String>();
                    }
                    values.add(exp.getAttribute("Value"));
                }
            }
        }
        return values;
    }

    private static String firstAttribute(Element e, String name) {
        if (!e.getAttribute(name).isEmpty()) {
            return e.getAttribute(name);
        }
        for (Element c : children(e, null)) {
            String v = firstAttribute(c, name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(n.getNodeName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element first(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element child(Element parent, String tag) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
    }

    private static Element copy(Element e, Document out) {
        return copyAttributes(e, out.createElement(e.getTagName()));
    }

    private static Element copyAttributes(Element from, Element to) {
        NamedNodeMap attrs = from.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            to.setAttribute(a.getName(), a.getValue());
        }
        return to;
    }

    private static Document errors(String code, String message) throws Exception {
        Document doc = newBuilder().newDocument();
        Element error = child((Element) doc.appendChild(doc.createElement("Errors")), "Error");
        error.setAttribute("ErrorCode", code);
        error.setAttribute("ErrorDescription", message);
        return doc;
    }

    private static javax.xml.parsers.DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder();
    }

    private static byte[] toBytes(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString().getBytes(StandardCharsets.UTF_8);
    }
}
