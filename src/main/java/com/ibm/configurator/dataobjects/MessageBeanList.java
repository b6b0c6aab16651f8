/*
 * A named, concrete ArrayList of MessageBean with a fixed serialVersionUID for Java serialization.
 */
package com.ibm.configurator.dataobjects;

import com.selnolia.apps.configurator.bean.MessageBean;

import java.util.ArrayList;

public class MessageBeanList extends ArrayList<MessageBean> {
	private static final long serialVersionUID = -5752206534934918714L;
}
