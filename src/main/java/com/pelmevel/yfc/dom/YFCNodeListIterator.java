/*
 * Walks a DOM NodeList by index and returns each node as the document's cached wrapper; iterator()
 * starts a fresh cursor at index zero, so the same list can be looped again.
 */
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.core.YFCIterable;

import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of iterator for YFCNodeList
 * 
 */

class YFCNodeListIterator <T extends YFCNode> implements YFCIterable<T>{

	NodeList target = null;
	YFCDocument document = null;
	int currentIndex = 0;
	
	YFCNodeListIterator(YFCDocument doc, NodeList nodes) {
		document = doc;
		target = nodes;		
	}
	public boolean hasNext(){
		return currentIndex < target.getLength();
	}
	@SuppressWarnings("unchecked")
	private T cast(YFCNode n){
		return (T)n;
	}
	/**
	 * There is no bounds check here: past the end, item returns null and getYFCObject maps null to
	 * null.
	 */
	public T next() {
		Node node = target.item(currentIndex++);
		return this.cast(document.getYFCObject(node));
	}
	
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public Iterator<T> iterator(){
		return new YFCNodeListIterator<T>(document, target);
	}

}
