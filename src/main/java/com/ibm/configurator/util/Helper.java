/*
 * Static helpers that each append one element to a list of model elements, properties, tabs or log
 * entries.
 */
package com.ibm.configurator.util;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.ibm.configurator.dataobjects.ModelElement;
import com.ibm.configurator.dataobjects.Property;
import com.ibm.configurator.dataobjects.Tab;

import java.util.ArrayList;
import java.util.List;

public class Helper {
	/**
	 * When aList is non-null, aObject is appended to the caller's own list in place.
	 */
	public static void addChildrenToList(List<ModelElement> aList, ModelElement aObject){
			if(aList == null)
				aList = new ArrayList<ModelElement>();
		    aList.add(aObject);
	}
	public static void addPropertyToList(List<Property> aList, Property aObject){
			if(aList == null)
				aList = new ArrayList<Property>();
			aList.add(aObject);
	}
	public static void addTabToList(List<Tab> aList, Tab aObject){
			if(aList == null)
				aList = new ArrayList<Tab>();
			aList.add(aObject);
	}
	public static void addLogToList(List<ConfigLog> aList, ConfigLog aObject){
			if(aList == null)
				aList = new ArrayList<ConfigLog>();
			aList.add(aObject);	
	}
}
