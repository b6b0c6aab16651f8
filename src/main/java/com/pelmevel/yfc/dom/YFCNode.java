package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Wrapper for DOM Node instance with some additional functionality.
 */
public class YFCNode extends YFCObject implements EventTarget, Serializable {
    public static final short ATTRIBUTE_NODE=2;
	public static final short CDATA_SECTION_NODE=4;
	public static final short COMMENT_NODE=8;
	public static final short DOCUMENT_FRAGMENT_NODE=11;
	public static final short DOCUMENT_NODE=9;
	public static final short DOCUMENT_TYPE_NODE=10;
	public static final short ELEMENT_NODE=1;
	public static final short ENTITY_NODE=6;
	public static final short ENTITY_REFERENCE_NODE=5;
	public static final short NOTATION_NODE=12;
	public static final short PROCESSING_INSTRUCTION_NODE=7;
	public static final short TEXT_NODE=3;
    
	YFCDocument document = null;
	private Node target;
	
	/**
	 * The document may be null only until YFCDocument's constructor assigns it; every wrapper
	 * lookup dereferences it.
	 */
	public YFCNode(YFCDocument doc,Node domNode) {
		target = domNode;
		document = doc;
	}
	
	/**
	 * Returns a read-only snapshot; later DOM changes do not show in it.
	 */
	public Map<String, String> getAttributes() {
		Map<String, String> map = new HashMap<String, String>();
		this.getAttributes(map);
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Gets all the attributes of this node into the map specified. Use {@link YFCNode#getAttributes(Map, boolean)}
	 * to get bIgnoreVoidAttribute's functionality 
	 *
	 * @param map the container to store the attributes.
	 */
	public void getAttributes(Map<String, String> map) {
		// Nodes without attributes, such as text nodes, return null here and add nothing to the
		// map.
		NamedNodeMap nnmap = target.getAttributes();
		if(nnmap == null)
			return;
		for(int i =0; i < nnmap.getLength(); i++) {
			org.w3c.dom.Node n = nnmap.item(i);
			map.put(n.getNodeName(), n.getNodeValue());
		}
	}

	/**
	 * Gets a read-only map of YFS object containing the attribute names and values, if the bIgnoreVoidAttribute is true then it 
	 * will ignore all the void or undefined attributes, else they are put into the map with their void values.
	 *
	 * @param bIgnoreVoidAttribute Ignores the attributes with values which are void.
	 * @return a map containing the attribute names and their values.
	 */
	public Map<String, String> getAttributes(boolean bIgnoreVoidAttribute) {
		Map<String, String> map = new HashMap<String, String>();
		this.getAttributes(map,bIgnoreVoidAttribute);
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Gets all the attributes of this node into the map specified.
	 *
	 * @param map the container to store the attributes.
	 * @param bIgnoreVoidAttribute Ignores the attributes with values which are void.
	 */
	public void getAttributes(Map<String,String> map,boolean bIgnoreVoidAttribute) {
		NamedNodeMap nnmap = target.getAttributes();
		if(nnmap == null)
			return;
		for(int i =0; i < nnmap.getLength(); i++) {
			org.w3c.dom.Node n = nnmap.item(i);
			
			// Both branches store the same value; the flag only decides whether void values are
			// skipped.
			if ( !isVoid ( n.getNodeValue()) ){
				map.put(n.getNodeName(), n.getNodeValue());
			} else if ( !bIgnoreVoidAttribute) {
				// we do not have a value for this attribute, put it in with its void value.
				map.put(n.getNodeName(), n.getNodeValue());
			}
		}
	}

	/**
	 * Appends the child node to the current element.
	 *
	 * @param newChild a newly created node belonging to the same document node.
	 */
	public YFCNode appendChild(YFCNode newChild) {
		// The child must belong to this document, or the DOM rejects the append.
		return getYFCObject1(target.appendChild(getDOMObject1(newChild)));
	}
	
	/**
	 * Removes the child element.
	 *
	 * @param child the child element to remove.
	 * @return the removed element.
	 */
	public YFCNode removeChild(YFCNode child) {
		// Drops the cache entries for the removed subtree so that a later lookup makes new
		// wrappers.
		Node domNode = getDOMObject1(child);
		YFCNode yfcNode = getYFCObject1(target.removeChild(domNode));
		cleanDOMObject1(domNode);
		return yfcNode;
	}
	
	
	/**
	 * Clones the object, with or without its children.
	 * @param deep if true, all children are cloned too.
	 * @return clone of the node with optionally all children.
	 */
	public YFCNode cloneNode(boolean deep) {
		// The clone has no parent yet but is cached at once.
		return getYFCObject1(target.cloneNode(deep));
	}
	
	/**
	 * Gets the dom child nodes which are wrapped in the yfs nodes. Subsequent to any modifications done on the
	 * document, such as addition or removal of element nodes, any previously retrieved instance of the list
	 * must be refreshed by calling this method again.
	 *
	 * @return the children of this node in a node list.
	 */
	public YFCNodeList<YFCNode> getChildNodes() {
		return new YFCNodeList<YFCNode>(document, target.getChildNodes());
	}
	
	/**
	 * Retrieves the iterable that can be used to iterate over all the children nodes
	 */
	public YFCIterable<? extends YFCNode> getChildren() {
		return new YFCNodeListIterator<YFCNode>(document, target.getChildNodes());
	}
	
	/**
	 * Gets the first child. After any document modifications, this method needs to be invoked again.
	 *
	 * @return the first child.
	 * @see #getChildNodes()
	 */
	public YFCNode getFirstChild() {
		return getYFCObject1(target.getFirstChild());
	}
	
	/**
	 * Gets the last child. After any document modifications, this method needs to be invoked again.
	 *
	 * @return the last child.
	 * @see #getChildNodes()
	 */
	public YFCNode getLastChild() {
		return getYFCObject1(target.getLastChild());
	}
	
	/**
	 * Gets the local name
	 *
	 * @return the local name
	 */
	public String getLocalName() {
		return target.getLocalName();
	}
	
	/**
	 * Gets the next sibling. After any document modifications, this method needs to be invoked again.
	 *
	 * @return the next sibling.
	 */
	public YFCNode getNextSibling() {
		Node n = target.getNextSibling();
		if ( n == null ){
			// there is no more siblings.
			return null;
		}
		return getYFCObject1(n);
	}
	
	/**
	 * Gets the node name.
	 *
	 * @return the name of the node.
	 */
	public String getNodeName() {
		return target.getNodeName();
	}
	
	/**
	 * Gets the type of the node.
	 *
	 * @return the type of the node.
	 */
	public short getNodeType() {
		return target.getNodeType();
	}
	
	/**
	 * Gets the value of the node.
	 *
	 * @return the value of the node. In case of an element node, it will return null. In case of Text node, it will
	 * return the string contained in the text node.
	 */
	public String getNodeValue() {
		return target.getNodeValue();
	}
	/**
	 * Gets the document to which this node belongs.
	 *
	 * @return the YFS representation of the document.
	 */
	public YFCDocument getOwnerDocument() {
		return document;
	}
	
	/**
	 * Gets the parent node. After any changes to the document, this method may not return a valid result and it needs to
	 * be invoked again.
	 */
	public YFCNode getParentNode() {
		return getYFCObject1(target.getParentNode());
	}
	
	/**
	 * Gets the namespace prefix
	 *
	 * @return the namespace prefix
	 */
	public String getPrefix() {
		return target.getPrefix();
	}
	
	/**
	 * Gets the previous sibling.
	 *
	 * @return the previous sibling.
	 */
	public YFCNode getPreviousSibling() {
		return getYFCObject1(target.getPreviousSibling());
	}
	
	/**
	 * Tests to see if the current element has children elements.
	 *
	 * @return true if the current element has one or more children.
	 */
	public boolean hasChildNodes() {
		return target.hasChildNodes();
	}
	
	/**
	 * Inserts the newly created node in front of the existing child.
	 *
	 * @param newChild the newly created child element (from the current document context).
	 * @param refChild the existing child element, before which the newly created node should be inserted in the tree. If
	 *                 a null is supplied, the new node will be added as the last child.
	 * @return the added node.
	 */
	public YFCNode insertBefore(YFCNode newChild,YFCNode refChild) {
		// A null refChild maps to a null DOM node, which appends at the end.
		return getYFCObject1(target.insertBefore(getDOMObject1(newChild), getDOMObject1(refChild)));
	}
	
	/**
	 * Removes a child node.
	 *
	 * @param child the child.
	 * @return the removed node. Subsequent operations on the removed node will still work, but any operations on the
	 * node's parent may not work.
	 */
	public YFCNode removeChild(Node child) {
		// Unlike the YFCNode overload, this leaves the removed subtree's cache entries in place.
		return getYFCObject1(target.removeChild(child));
	}
	
	/**
	 * Replaces the oldChild with the newChild.
	 *
	 * @param newChild a new node that will replace the old one.
	 * @param oldChild old child that needs to be replaced.
	 * @return the replaced node.
	 */
	public YFCNode replaceChild(Node newChild,Node oldChild) {
		return getYFCObject1(target.replaceChild(newChild, oldChild));
	}
	
	/**
	 * Sets the node value.
	 *
	 * @param value the value to set.
	 */
	public void setNodeValue(String value) {
		target.setNodeValue(value);
	}
	
	/**
	 * Sets the namespace prefix for an element node.
	 *
	 * @param prefix the namespace prefix.
	 */
	public void setPrefix(String prefix) {
		target.setPrefix(prefix);
	}
	
	/**
	 * This method tests if the DOM implementation implements a specific feature, reporting whether the requested feature
	 * is supported by the underlying implementation.
	 *
	 * @param feature the feature.
	 * @param version the version code.
	 * @return true if the feature is supported by this implementation, false otherwise.
	 */
	public boolean supports(String feature, String version) {
		return target.isSupported(feature, version);
	}
	
	final YFCNode getYFCObject1(Node node) {
		return document.getYFCObject(node);
	}
	final Node getDOMObject1(YFCNode node) {
		return document.getDOMObject(node);
	}
	final void cleanDOMObject1(Node node) {
		document.cleanDOMObject(node);
	}
	
	/**
	 * Works only when the DOM implementation's nodes implement EventTarget; otherwise a
	 * ClassCastException is thrown.
	 */
	public void removeEventListener(String eventType, EventListener listener, boolean useCapture) {
		EventTarget et = (EventTarget) target;
		et.removeEventListener(eventType, listener, useCapture);
	}
	
	public void addEventListener(String eventType, EventListener listener, boolean useCapture) {
		EventTarget et = (EventTarget) target;
		et.addEventListener(eventType, listener, useCapture);
	}
	
	public boolean dispatchEvent(Event event) throws EventException{
		EventTarget et = (EventTarget) target;
		return et.dispatchEvent(event);
	}
	
	public Node getDOMNode() {
		return target;
	}
}
