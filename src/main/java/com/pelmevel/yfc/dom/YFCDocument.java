package com.pelmevel.yfc.dom;

import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Yantra wrapper for a document.
 * 
 */
@SuppressWarnings("serial")
public class YFCDocument extends YFCNode {
	/**
	 * Per-thread parser instances, because DocumentBuilder is not thread-safe. Construction
	 * failures surface as RuntimeException on the first get() in a thread.
	 */
	private static ThreadLocal<DocumentBuilder> builders = new ThreadLocal<DocumentBuilder>(){
		protected DocumentBuilder initialValue() {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				disableExternalEntities(dbf);
				return dbf.newDocumentBuilder();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};

	/**
	 * Namespace-aware counterpart of builders, hardened the same way. A configuration failure
	 * surfaces as YFCException.
	 */
	private static ThreadLocal<DocumentBuilder> nsBuilders = new ThreadLocal<DocumentBuilder>(){
		protected DocumentBuilder initialValue() {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				disableExternalEntities(dbf);
				return dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				throw new YFCException(e);
			}
		}
	};
	
	/**
	 * Attribute name of the locale.
	 */
	public static final String YFC_LOCALE_ATTRIBUTE = "YFC_Locale_Code";
	
	private YFCLocale locale = null;
	Document target = null;
	
	/**
	 * Builds a fresh factory and parser on every call, so each parse pays the setup cost but no
	 * parser state is shared between calls or threads.
	 */
	private static DocumentBuilder getDocumentBuilder(boolean namespaceAware) throws ParserConfigurationException {
		if(namespaceAware) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			disableExternalEntities(dbf);
			return dbf.newDocumentBuilder();
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbf);
		return dbf.newDocumentBuilder();
	}
	
	/**
	 * Applied to every factory before a builder is created, so that parsed input cannot pull in
	 * external entities, external DTDs or XInclude content.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
	}
	
	/**
	 * A parser that rejects a feature keeps its default setting for it instead of failing, so
	 * builder creation still succeeds on parsers without these features.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature; keep its default
		}
	}
	
	/**
	 * Takes the locale from the root's YFC_Locale_Code attribute when present and non-empty;
	 * otherwise locale stays null. It never writes to the DOM.
	 */
	YFCDocument(Document domDocument){
		// The superclass constructor stores a null owner, so document must be pointed at this
		// instance before any wrapper lookup runs.
		super(null, domDocument); //sets the document to null, but we will set it later
		document = this; //set it.
		target = domDocument;
		if (target.getDocumentElement() != null) {
			Element root = target.getDocumentElement();
			String localeCode = root.getAttribute(YFC_LOCALE_ATTRIBUTE);
			if (localeCode != null && !"".equals(localeCode)) {
				this.locale = YFCLocale.getYFCLocale(localeCode);
			}
		}
	}
	/**
	 * Unlike the single-argument constructor, this ignores any locale attribute already in the
	 * DOM. setLocale writes aLocale onto the root when both the root and aLocale are non-null.
	 */
	YFCDocument(Document domDocument, YFCLocale aLocale){
		super(null, domDocument); //sets the document to null, but we will set it later
		document = this; //set it.
		target = domDocument;
		setLocale(aLocale);
	}
	//Maps DOM nodes to their YFC wrappers so that the same wrapper is returned for a given node.
	Map<Node, YFCNode> domMap = Collections.synchronizedMap(new HashMap<Node,YFCNode>());
	/**
	 * Warns on each add once the map holds over 1,000,000 entries, but still stores the entry. The
	 * map has no size bound and is trimmed only by cleanDOMObject.
	 */
	private void add(YFCNode yfc, Node dom) {
		if(domMap.size() > 1000000) {
			ConfiguratorLogger.warn(getClass(), "Found a document with more than one million nodes.");
		}
		domMap.put(dom, yfc);
	}
	/**
	 * Returns the cached wrapper for node, creating and caching one on first sight, so repeated
	 * lookups of one DOM node give the same object. Element nodes get a YFCElement, and all other
	 * node types get a plain YFCNode.
	 */
	public YFCNode getYFCObject(Node node) {
		if(node == null)
			return null;
		YFCNode retVal = domMap.get(node);
		if(retVal == null) {
			if(node.getNodeType() == Node.ELEMENT_NODE)
				retVal = new YFCElement(this, (Element)node);
			else
				retVal = new YFCNode(this, node);
			add(retVal,node);
		}
		return retVal;
	}
	
	public Node getDOMObject(YFCNode node) {
		if(node == null)
			return null;
		return node.getDOMNode();
	}
	
	/**
	 * Releases the YFC object corresponding to the DOM node and all its children. Used
	 * by YFC elements when an element is removed so that future YFC objects in other
	 * contexts can be created anew.
	 *
	 * @param node
	 */
	void cleanDOMObject(Node node){
		if(node == null)
			return;
		domMap.remove(node);
		NodeList list = node.getChildNodes();
		for(int i = 0;i < list.getLength(); i ++){
			cleanDOMObject(list.item(i));
		}
	}
	/**
	 * Writes the locale code onto the root before handing out the DOM, so callers see the current
	 * locale even if the root was added after setLocale.
	 */
	public Document getDocument(){
		setLocaleCodeInDoc();
		return target;
	}
	
	/**
	 * The new element is registered in the cache at creation, although it is not attached to the
	 * tree until appended.
	 */
	public YFCElement createElement(String tagName) {
		Element el = target.createElement(tagName);
		YFCElement retVal = new YFCElement(this, el);
		add(retVal, el);
		return retVal;
	}
	
	public YFCNode createTextNode(String text) {
		Node el = target.createTextNode(text);
		YFCNode retVal = new YFCNode(this, el);
		add(retVal, el);
		return retVal;
	}
	
	public YFCNode createProcessingInstruction(String piTarget, String data) {
		Node el = target.createProcessingInstruction(piTarget, data);
		YFCNode retVal = new YFCNode(this, el);
		add(retVal, el);
		return retVal;
	}
	public YFCNode createDocumentFragment() {
		Node fragment = target.createDocumentFragment();
		YFCNode retVal = new YFCNode(this, fragment);
		add(retVal, fragment);
		return retVal;
	}
	
	public YFCElement getDocumentElement() {
		Element el = target.getDocumentElement();
		return (YFCElement) this.getYFCObject(el);
	}
	
	public YFCElement getElementById(String elementId) {
		Element el = target.getElementById(elementId);
		return (YFCElement) this.getYFCObject(el);
	}
	
	public YFCNodeList<YFCElement> getElementsByTagName(String tagName) {
		return new YFCNodeList<YFCElement>(this, target.getElementsByTagName(tagName));
	}
	/**
	 * Imports the node from another document into this document.
	 *
	 * @param node a node from another document.
	 * @param deep if <code>true</code> imports no only the node, but all its children too.
	 */
	public YFCNode importNode(YFCNode node, boolean deep) {
		// The source node's own document resolves its DOM node, since this document's cache holds
		// no entry for a foreign node.
		YFCDocument doc = node.getOwnerDocument();
		Node domNode = doc.getDOMObject1(node);
		// The DOM returns a new node owned by target. It is wrapped and cached here, and the
		// source node is left unchanged.
		Node tmpNode = target.importNode(domNode,deep);
		return this.getYFCObject(tmpNode);
	}
	/**
	 * Imports the node from another document into this document.
	 *
	 * @param node a node from another document.
	 * @param deep if <code>true</code> imports no only the node, but all its children too.
	 */
	public YFCElement importNode(YFCElement node, boolean deep) {
		YFCDocument doc = node.getOwnerDocument();
		Node domNode = doc.getDOMObject1(node);
		Node tmpNode = target.importNode(domNode,deep);
		return (YFCElement) this.getYFCObject(tmpNode);
	}
	public void serialize(Writer wr) throws IOException {
		serialize(wr, false);
	}
	public void serialize(Writer wr, boolean indent) throws IOException {
		OutputFormat format = new OutputFormat();
		format.setIndenting(indent);
		XMLSerializer serializer = new XMLSerializer(wr, format);
		serializer.serialize(this.target);
	}
	
	/**
	 * Serializes the document with indenting to the given stream.
	 *
	 * @param out the stream to write to.
	 * @throws IOException
	 */
	public void serialize(OutputStream out) throws IOException {
		// Unlike the Writer overloads, this one always indents.
		OutputFormat format = new OutputFormat();
		format.setIndenting(true);
		XMLSerializer serializer = new XMLSerializer(out, format);
		serializer.serialize(this.target);
	}
	
	/**
	 * Always indented output, so getString and toString include added whitespace.
	 */
	public String serializeToString() throws IOException {
		StringWriter swr = new StringWriter();
		this.serialize(swr, true);
		swr.close();
		return swr.toString();
	}
	
	/**
	 * Non-namespace-aware builder, with no root element and no locale.
	 */
	public static YFCDocument createDocument() {
		try {
			return new YFCDocument(getDocumentBuilder(false).newDocument());
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
	}
	
	public static YFCDocument createDocument(YFCLocale locale) {
		YFCDocument doc = createDocument();
		doc.setLocale(locale);
		return doc;
	}
	
	/**
	 * The root is appended through the document wrapper, so it becomes the DOM document element.
	 */
	public static YFCDocument createDocument(String rootElementName) {
		YFCDocument retVal = YFCDocument.createDocument();
		YFCElement root = retVal.createElement(rootElementName);
		retVal.appendChild(root);
		return retVal;
	}
	
	public static YFCDocument createDocument(String rootElementName, YFCLocale locale) {
		YFCDocument retVal = createDocument(rootElementName);
		retVal.setLocale(locale);
		return retVal;
	}
	
	/* Used for creating a wrapper YFCDocument from a DOM Document object */
	public static YFCDocument getDocumentFor(Document doc) {
		return new YFCDocument(doc);
	}
	
	/* Used for creating a wrapper YFCDocument from a DOM Document object */
	public static YFCDocument getDocumentFor(Document doc, YFCLocale locale) {
		YFCDocument yfcDoc = getDocumentFor(doc);
		yfcDoc.setLocale(locale);
		return yfcDoc;
	}
	
	/**
	 * Gets a YFCNode wrapper for DOM Node.
	 * 
	 * @param node
	 * @return
	 */
	public static YFCNode getNodeFor(Node node) {
		Document doc = node.getOwnerDocument();
		YFCDocument yfcDoc = new YFCDocument(doc);
		YFCNode retVal = null;
		if(node.getNodeType() == Node.ELEMENT_NODE)
			retVal = new YFCElement(yfcDoc, (Element) node);
		else
			retVal = new YFCNode(yfcDoc, node);
		
		return retVal;
	}
	
	@SuppressWarnings("sync-override")
	public static YFCDocument parse(InputSource inSource) throws Exception {
		DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
		return YFCDocument.getDocumentFor(builder.parse(inSource));
	}
	
	/**
	 * Parses the content of the reader as an XML document.
	 *
	 * @param reader the {@link Reader} that feeds xml content.
	 * @return the newly formed {@link YFCDocument}
	 * @throws SAXException if any parse errors occur.
	 */
	@Deprecated
	public static YFCDocument parse(Reader reader) throws SAXException, IOException {
		Document outDoc = null;
		try {
			DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
			InputSource source = new InputSource(reader);
			
			outDoc = builder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}
		return YFCDocument.getDocumentFor(outDoc);
	}
	
	@Deprecated
	public static YFCDocument parse(Reader reader, YFCLocale locale) throws SAXException, IOException {
		YFCDocument aDoc = parse(reader);
		aDoc.setLocale(locale);
		return aDoc;
	}
	
	/**
	 * Parses the given input stream as an xml document.
	 *
	 * @param in the stream that produces the xml content.
	 * @return the parsed document.
	 * @throws SAXException if any parse errors occur.
	 * @throws IOException 
	 *
	 */
	public static YFCDocument parse(InputStream in) throws SAXException, IOException {
		// The stream is closed here even on a parse failure; a close failure becomes a
		// YFCException and replaces any parse exception already in flight.
		BufferedInputStream bis = null;
		Document outDoc = null;
		try {
			DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
			bis = new BufferedInputStream(in);
			
			outDoc = builder.parse(bis);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new YFCException(e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new YFCException (e);
			}		
		}
		
		return YFCDocument.getDocumentFor (outDoc);
	}
	
	/**
	 * Parses the given input stream as an xml document.
	 *
	 * @param in the stream that produces the xml content.
	 * @param locale the {@link YFCLocale} to use.
	 * @return the newly formed {@link YFCDocument}
	 * @throws SAXException if any parse errors occur.
	 * @throws IOException 
	 */
	
	public static YFCDocument parse(InputStream in, YFCLocale locale) throws SAXException, IOException {
		YFCDocument aDoc = parse(in);
		aDoc.setLocale(locale);
		return aDoc;
	}
	
	/**
	 * Parses the string argument as an XML document, without escaping special characters.
	 *
	 * @param xml the string to parse as document.
	 * @return the newly formed {@link YFCDocument}
	 * @throws SAXException if any parse errors occur.
	 */
	public static YFCDocument parse(String xml) throws SAXException, IOException {
		return parse(xml,false);
	}
	
	/**
	 * Parses the string argument as an XML document.
	 *
	 * @param xml the string to parse as document.
	 * @param handleSpecialCharacters if true, every '&amp;' is escaped before parsing
	 * @return the newly formed {@link YFCDocument}
	 * @throws SAXException if any parse errors occur.
	 */
	@SuppressWarnings("sync-override")
	public static YFCDocument parse(String xml, boolean handleSpecialCharacters) throws SAXException, IOException {
		Document outDoc = null;
		try {
			DocumentBuilder builder = getDocumentBuilder(isNamespaceAware());
			// Replaces every '&' with "&amp;", including ones already starting an entity or
			// character reference. For example, "&lt;" becomes "&amp;lt;" and is parsed as the
			// literal text "&lt;".
			if(handleSpecialCharacters) {
				xml = xml.replaceAll("&", "&amp;");
			}
			InputSource source = new InputSource(new StringReader(xml));
			
			outDoc = builder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new YFCException(e);
		}

		return YFCDocument.getDocumentFor(outDoc);
	}
	/**
	 * Parses the string argument as an XML document, creating a new Document used to build a YFCDocument
	 *
	 * @param xml the string to parse as document.
	 * @param locale the {@link YFCLocale} to be set with the document.
	 * @return the newly formed {@link YFCDocument}
	 * @throws SAXException if any parse errors occur.
	 */
	
	public static YFCDocument parse(String xml, YFCLocale locale) throws SAXException, IOException {
		YFCDocument aDoc = YFCDocument.parse(xml);
		aDoc.setLocale(locale);
		return aDoc;
	}
	
	/**
	 * Creates a document instance from sgml/xml.
	 *
	 * @param xml the xml/sgml content in string format.
	 * @return the corresponding document, or an empty document if the content is null or blank.
	 * @throws YFCException if any parse exception occurs.
	 */
	public static YFCDocument getDocumentFor(String xml) throws YFCException {
		// Null or whitespace-only input gives an empty document with no root, not an error. Parse
		// failures are wrapped in YFCException.
		if(xml == null || xml.trim().length() == 0) {
			return YFCDocument.createDocument();
		} else{
			try {
				return YFCDocument.parse(xml);
			} catch (Exception ex) {
				throw new YFCException(ex);
			}
		}
	}
	
	public static YFCDocument getDocumentFor(String xml, YFCLocale locale) throws YFCException {
		YFCDocument aDoc = getDocumentFor(xml);
		aDoc.setLocale(locale);
		return aDoc;
	}
	public static YFCDocument getDocumentForXMLFile(String fileName) throws YFCException {
		YFCDocument adoc = null;
		try {
			// The stream is closed by parse itself; the later close is repeated on success and
			// skipped on failure.
			FileInputStream in = new FileInputStream(fileName);
			adoc = YFCDocument.parse(in);
			in.close();
			return adoc;
		} catch ( Exception ex) {
			// Records the file name on the exception so the failing file can be identified.
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FileName", fileName);
			throw yex;
		}
	}

	/**
	 * Parses the given file as an xml document.
	 *
	 * @param file the file which will be parsed as content for the xml.
	 * @throws YFCException if any error occurs while parsing the document.
	 */
	public final static YFCDocument getDocumentFor(File file) throws YFCException {
		return getDocumentForXMLFile(file.getAbsolutePath());
	}
	
	public static YFCDocument getDocumentForXMLFile(String fileName, YFCLocale locale) {
		YFCDocument adoc = getDocumentForXMLFile(fileName);
		adoc.setLocale(locale);
		return adoc;
	}
	public String getString() throws YFCException {
		try {
			return this.serializeToString();
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}
	
	public String toString() {
		return getString();
	}
	
	public YFCLocale getLocale() {
		return locale;
	}
	public void setLocale(YFCLocale locale) {
		this.locale = locale;
		setLocaleCodeInDoc();
	}
	
	/**
	 * A no-op while there is no root or no locale, and clearing the locale to null leaves any
	 * existing attribute in place. Only this path writes the attribute.
	 */
	private void setLocaleCodeInDoc() {
		if (target != null) {
			Element root = target.getDocumentElement();
			if (root != null) {
				if (this.locale != null) {
					root.setAttribute(YFC_LOCALE_ATTRIBUTE, this.locale.getLocaleCode());
				}
			}
		}
	}
	
	/**
	 * A process-wide static flag shared by all threads and documents, and not synchronized.
	 */
	private static boolean doubleQuantities = false;
	public static boolean isDoubleQuantity() {
		return doubleQuantities;
	}
	public static void setDoubleQuantity(boolean enabled) {
		doubleQuantities = enabled;
	}
	/**
	 * True only if the text is non-void and parses; every failure maps to false.
	 */
	public static boolean isValidDocument(String xml) {

		try{
			if(Utils.isVoid(xml))
				return false;
			YFCDocument.getDocumentFor(xml);
			return true;
		} catch(Exception ex){
			return false;
		}
	}

	@SuppressWarnings("cast")
	private  static boolean isNamespaceAware() {
		return false;
	}
	
	/**
	 * Deep-imports each top-level child in order into a fresh document; the locale field is not
	 * copied, but a locale attribute on the root survives the import.
	 */
	public YFCDocument getCopy(){
		YFCDocument ret = YFCDocument.createDocument();
		YFCNode child = getFirstChild();
		while(child != null){
			ret.appendChild(ret.importNode(child, true));
			child = child.getNextSibling();
		}
		return ret;
	}
}
