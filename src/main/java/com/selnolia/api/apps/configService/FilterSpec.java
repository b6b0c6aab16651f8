/*
 * Describes one filter rule over a node's class, name, path and type, and tests nodes against it.
 * Each part is checked on its own, either as a whole-string regular expression or by exact
 * equality depending on the mode. isMatch requires class, name and path to agree, and adds the
 * type check only for property nodes.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;

public class FilterSpec {
	protected String m_className = null;
	protected String m_name = null;
	protected String m_path = null;
	protected String m_type = null;
	protected String m_mode = null;
	
	/**
	 * A null mode falls back to regex matching; any other value is kept as given.
	 */
	public FilterSpec(String className, String name, String path, String type, String mode) {
		m_className = className;
		m_name = name;
		m_path = path;
		m_type = type;
		if (mode == null)
			m_mode = "regex";
		else
			m_mode = mode;
	}
	
	public String getClassName() {	return m_className; }
	public String getName() { return m_name; }
	public String getPath() { return m_path; }
	public String getType() { return m_type; }
	public String getMode() { return m_mode; }
		
	protected boolean checkClass(String className) {
		boolean ret = false;
		// A rule for the item class also accepts model, option class and option item nodes, with
		// names taken from the current response option; a null rule class matches any class.
		if (m_className == null) ret = true;
		else if(m_className.equals(ResponseXMLConstants.ITEM.getValue(ConfiguratorUtils.getResponseOption())) &&
			(className.equals(ResponseXMLConstants.MODEL.getValue(ConfiguratorUtils.getResponseOption())) ||
				className.equals(ResponseXMLConstants.OPTIONCLASS.getValue(ConfiguratorUtils.getResponseOption())) ||
				className.equals(ResponseXMLConstants.OPTIONITEM.getValue(ConfiguratorUtils.getResponseOption()))))	ret = true;
		else if (className != null && m_className != null && className.equals(m_className)) ret = true;
		
		return ret;  
	}
	/**
	 * A null name or a null rule name always passes, and a mode other than regex or equals matches
	 * nothing. In regex mode String.matches must cover the whole name, so pattern Opt.* accepts
	 * OptA but not XOpt.
	 */
	protected boolean checkName(String name) {
		boolean ret = false; 
		if (m_mode.equals("regex"))
			if (name == null || m_name == null || name.matches(m_name)) ret = true;
		if (m_mode.equals("equals"))
			if (name == null || m_name == null || name.equals(m_name)) ret = true;
		return ret; 
	}
	protected boolean checkPath(String path) { 
		boolean ret = false;
		if (m_mode.equals("regex"))
			if (path == null || m_path == null || path.matches(m_path)) ret = true;
		if (m_mode.equals("equals"))
			if (path == null || m_path == null || path.equals(m_path)) ret = true;	
		return ret; 
	}
	protected boolean checkType(String type) { 
		boolean ret = false;
		if (m_mode.equals("regex"))
			if (type == null || m_type == null ||type.matches(m_type)) ret = true;
		if (m_mode.equals("equals"))
			if (type == null || m_type == null || type.equals(m_type)) ret = true;
		return ret; 
	}
	
	/**
	 * Type is compared only when the class is the property name for the current response option.
	 * For every other class, a node with matching class, name and path passes whatever its type.
	 */
	public boolean isMatch(String className, String name, String path, String type) {
		boolean ret = false;
		
		if (checkClass(className) && checkName(name) && checkPath(path)) {
			if (className.equals(ResponseXMLConstants.PROPERTY.getValue(ConfiguratorUtils.getResponseOption()))) {
				if (checkType(type)) ret = true;
			} 
			else
				ret = true;
		}
		
		return ret;
	}
	
}
