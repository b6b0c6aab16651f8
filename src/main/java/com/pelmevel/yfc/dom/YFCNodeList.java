/*
 * Wraps a DOM NodeList so that each item comes back as the owning document's wrapper for that
 * node.
 */
package com.pelmevel.yfc.dom;

import java.util.Iterator;

import org.w3c.dom.NodeList;

public class YFCNodeList<T extends YFCNode> implements Iterable<T>{
    YFCDocument document = null;
	NodeList target;
	
	public YFCNodeList(YFCDocument doc, NodeList nodes) {
		document = doc;
		target = nodes;		
	}
	
	public int getLength() {
		return target.getLength();
	}
	@SuppressWarnings("unchecked")
	private T cast(YFCNode n){
		return (T)n;
	}
	/**
	 * getYFCObject returns the cached wrapper for the node, creating and caching one on first
	 * access.
	 */
	public T item(int index) {
		return this.cast(document.getYFCObject(target.item(index)));
	}
	public Iterator<T> iterator(){
		return new YFCNodeListIterator<T>(document, target);
	}
}
