package com.selnolia.api.apps.configService;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * The root node of a service response.
 */
public class ServiceDocument extends ServiceNode {

	public ServiceDocument(String rootName) {
		super(rootName);
	}

	/**
	 * A document whose root is an existing element.
	 */
	public ServiceDocument(String rootName, YFCElement root) {
		super(rootName, root);
	}

	@Override
	public void toXML(StringBuffer sb, int indent) {
		// The declaration is written only at the document root. Wrapped elements nested below have
		// theirs stripped in ServiceNode.
		sb.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		super.toXML(sb, indent);
	}
}
