/*
 * Turns a configurator model bean and its run state into a response data object tree, either a
 * Model or a ConfigurationModel, for the REST layer. Callers construct it with the model, an
 * optional node filter and a depth limit; construction walks the tabs once. Callers then set
 * state, picks, trace, summary, input properties and parent configurations before calling
 * createTreeResponse or createFlatResponse. The tree path adds diagnostics, messages, picks,
 * parent configurations, input properties and summary. It then resolves the active tab, copies the
 * tabs, and recurses from the model through option classes and items, adding each visible, in-date
 * node with its properties. Shared fields such as activeTabMembers and m_depthVisited carry data
 * from the tab pass into the item walk.
 */
package com.ibm.configurator.configservice;

import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.ParentConfiguration;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemContainerBean;
import com.selnolia.api.apps.configurator.IPresOptionItemBean;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.MessageBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.main.BuildTabControls;
import com.selnolia.apps.configurator.main.ConfigStateEntry;
import com.selnolia.apps.configurator.main.Tab;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.selnolia.appservices.configuredItem.ConfiguredItem;
import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.LineItemContainer;
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.dataobjects.ConfigurationModel;
import com.ibm.configurator.dataobjects.ConfiguratorBOMOut;
import com.ibm.configurator.dataobjects.InputProperty;
import com.ibm.configurator.dataobjects.Member;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.ModelElement;
import com.ibm.configurator.dataobjects.OptionElement;
import com.ibm.configurator.dataobjects.Optionclass;
import com.ibm.configurator.dataobjects.Optionitem;
import com.ibm.configurator.dataobjects.Property;
import com.ibm.configurator.dataobjects.SummaryItem;
import com.ibm.configurator.dataobjects.SummarySection;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.NotImplementedException;

public class JacksonBuildResponse {

	/**
	 * Default filter from the object factory; the constructor replaces it only when a non-null
	 * filter is passed.
	 */
	protected ModelNodeFilter m_filter = (ModelNodeFilter) OMWrapper.getObject(ModelNodeFilter.class);

	protected ArrayList m_tabs = null;
	/**
	 * Maps item type codes 0 to 3 to the node names returned by getItemTypeName; filled in the
	 * constructor.
	 */
	protected HashMap m_nodeNames = new HashMap();
	/**
	 * Maps rules-engine value type codes to the type names written on item properties.
	 */
	protected HashMap m_propTypeNames = new HashMap();
	protected IModelBean m_model = null;
	/**
	 * Depth limit for doChildren; a negative value means no limit.
	 */
	protected int m_maxDepth = 0;
	/**
	 * Deepest level reached by any item walk on this instance. It is only ever raised, never
	 * reset, and becomes the model's depth.
	 */
	protected int m_depthVisited = 0;
	// 1 = tree response, 0 = flat response
	protected int m_responseType = 1;
	/**
	 * When non-null, both responses are ConfigurationModel objects that carry state sections such
	 * as picks and messages.
	 */
	protected IState m_state = null;
	protected ArrayList m_traceLog = null;
	protected ArrayList<Pick> m_picks = null;
	protected TreeMap<String, ArrayList<AbstractItemBean>> m_summaryItems = null;
	protected ArrayList<String> m_summaryNames = new ArrayList<String>();
	protected IConfigurator m_configurator = null;
	/**
	 * Lists of state entries keyed by source. The key "external" marks external properties and
	 * holds the ACTIVE_TAB entry read by getActiveTab.
	 */
	protected Map<String, List> inputPropertiesMap = null;
	protected ArrayList<ParentConfiguration> parentConfigurationList = null;
	/**
	 * Depth of this model among its parent configurations; it sizes modelHierarchy and is written
	 * on the tree response.
	 */
	protected int modelDepth = 0;
	/**
	 * True when the filter has neither inclusions nor exclusions; tabs, items, properties,
	 * messages and summary then bypass m_filter.
	 */
	protected boolean ignoreFilters;
	protected String activeTab = null;
	/**
	 * Top-level option classes of the active tab, collected by filter(Model, Tab) and used by
	 * doChildren as the model's children at depth 0; entries are only ever appended.
	 */
	protected ArrayList	activeTabMembers = new ArrayList();
	protected static ResponseXMLConstants.Option responseOption = ResponseXMLConstants.Option.TITLECASE;
	/**
	 * One model name per depth, filled by filterParentConfiguration and joined by
	 * buildModelHierarchy.
	 */
	protected String modelHierarchy[];
	/**
	 * Date that item start and end dates are checked against; when void, the current time is used.
	 */
	protected Timestamp m_configurationDate;
	protected List<String> unwantedPropsList = null;
	/**
	 * Milliseconds spent in isUnwantedProp, summed only while debug logging is on.
	 */
	protected long processtime = 0;
	/**
	 * Comma-separated fallback list of property names read from configuration, used by
	 * setUnwantedPropsList.
	 */
	protected String unwantedPropsString = ConfigUtils.getProperty("process.config.picks.unwantedproperties", "");
	
	/**
	 * @return the modelDepth
	 */
	public int getModelDepth() {
		return modelDepth;
	}


	/**
	 * @param modelDepth the modelDepth to set
	 */
	public void setModelDepth(int modelDepth) {
		this.modelDepth = modelDepth;
	}


	public Map<String, List> getInputProperties(){
 		return inputPropertiesMap;
 	}
 	
 	public void setInputProperties(Map<String, List> inputPropertiesMap){
 		this.inputPropertiesMap = inputPropertiesMap;
 	}

 	/**
 	 * Fills the type-name maps, installs the filter, decides ignoreFilters and walks the model's
 	 * tabs. A failure while building tabs is logged and leaves m_tabs null, which the tab loops in
 	 * both response methods tolerate.
 	 */
 	public JacksonBuildResponse(IModelBean model, ModelNodeFilter filter, int maxDepth) {
 		super();
 		m_model = model;
 		m_nodeNames.put(new Integer(0),ResponseXMLConstants.MODEL.getValue(responseOption));
 		m_nodeNames.put(new Integer(1),ResponseXMLConstants.OPTIONCLASS.getValue(responseOption));
 		m_nodeNames.put(new Integer(2),ResponseXMLConstants.OPTIONITEM.getValue(responseOption));
 		m_nodeNames.put(new Integer(3),ResponseXMLConstants.SUBASSEMBLY.getValue(responseOption));

 		m_propTypeNames.put(new Integer(-4),"any");
 		m_propTypeNames.put(new Integer(-1),"undefined");
 		m_propTypeNames.put(new Integer(0),"String");
 		m_propTypeNames.put(new Integer(1),"Double");
 		m_propTypeNames.put(new Integer(2),"List");
 		m_propTypeNames.put(new Integer(3),"Integer");
 		m_propTypeNames.put(new Integer(4),"Long");
 		m_propTypeNames.put(new Integer(5),"BigDecimal");
 		m_propTypeNames.put(new Integer(6),"Date");
 		m_maxDepth = maxDepth;
 		if (filter != null) {
 			m_filter = filter;
 		}
 		// ignoreFilters is decided from the effective filter, so a passed filter replaces the
 		// default's inclusions and exclusions.
 		if ((m_filter.getInclusions() == null) && (m_filter.getExclusions() == null)) {
 			ignoreFilters = true;
 		}
 		try {
 			if (model != null) {
 				buildTabs(model);
 			}
 		} catch (ConfiguratorException ex) {
 			ConfiguratorLogger.error(getClass(), "Caught exception building tabs", ex);
 		}
 	}

 	public IModelBean getModelBean() {
 		return m_model;
 	}

 	public void setModelBean(IModelBean m_model) {
 		this.m_model = m_model;
 	}

 	public ArrayList getTabs() {
 		return m_tabs;
 	}

 	/*
 	 *
 	 *   SET methods for obtaining data structures
 	 */
 	public void setSummaryItems(TreeMap<String, ArrayList<AbstractItemBean>> summaryItems) {
 		m_summaryItems = summaryItems;
 	}

 	public void setSummaryNames(ArrayList<String> summaryNames) {
 		m_summaryNames = summaryNames;
 	}

 	public void setPicks(ArrayList<Pick> picks) {
 		m_picks = picks;
 	}

 	public void setTrace(ArrayList tracelog) {
 		this.m_traceLog = tracelog;
 	}

 	public void setState(IState state) {
 		this.m_state = state;
 	}

 	public IState getState() {
 		return m_state;
 	}

 	/**
 	 * Keeps the maximum of the levels seen. It is called for every item that passes the date and
 	 * visibility check, before the filter may drop that item.
 	 */
 	protected void updateDepth(int d) {
 		if (d > m_depthVisited) {
 			m_depthVisited = d;
 		}
 	}

 	protected void buildTabs(IModelBean model) throws ConfiguratorException {
 		// Gets a tab walker for the model from the factory; doWalk must run before getTabs returns
 		// anything useful.
 		BuildTabControls tabControls = (BuildTabControls) OMWrapper.getObject(BuildTabControls.class, model);
 		tabControls.doWalk();
 		m_tabs = tabControls.getTabs();
 	}

 	protected String getItemTypeName(IItemBean item) {
 		// Returns null for a type code outside 0 to 3.
 		Integer check = new Integer(item.getType());
 		return (String) m_nodeNames.get(check);
 	}

 	protected String getPropertyTypeName(IValue prop) {
 		// Returns null for any code that has no entry in m_propTypeNames.
 		Integer check = new Integer(prop.getType());

 		return (String) m_propTypeNames.get(check);
 	}

 	/**
 	 * Filter Tab information (TAB)
 	 * @param model
 	 * @param tab - Tabs
 	 */
 	protected void filter(Model model, Tab tab) {
 		// Both branches build the same tab node. The second runs only when the filter includes the
 		// TAB tag with this tab's name; otherwise the tab is dropped. Only controls at tab level 1
 		// or less become members, and for the active tab they are also collected into
 		// activeTabMembers, so activeTab must be set before this runs.
 		if (ignoreFilters) {
 			// Error/Warning/Suggestion flags
 			boolean hasErrors = tab.getHasErrorsMessages();
 			boolean hasWarns = tab.getHasWarningMessages();
 			boolean hasSugg = tab.getHasSuggestionsMessages();


 			// The response tab node comes from the object factory and receives the walked tab's
 			// name, guiding text and message flags.
 			com.ibm.configurator.dataobjects.Tab tabNode = (com.ibm.configurator.dataobjects.Tab) OMWrapper.getObject(com.ibm.configurator.dataobjects.Tab.class);
 			tabNode.setName(tab.getName());
 			tabNode.setGuidingText(tab.getGuidingText());
 			tabNode.setErrors(hasErrors);
 			tabNode.setWarnings(hasWarns);
 			tabNode.setSuggestions(hasSugg);
 			// get top level (Members)
 			List memberOCs = tab.getControls();
 			if (!Utils.isVoid(memberOCs)) {
 				for (int i = 0; i < memberOCs.size(); i++) {
 					IOptionClassBean oc = (IOptionClassBean) memberOCs.get(i);
        
 					if(oc.getTabLevel().intValue() <=1 ){
 						Member memberNode = new Member();
 						memberNode.setClassName(oc.getFullName());
 						tabNode.getMembers().add(memberNode);
 						//if active tab add to tracking arraylist
 						if(activeTab != null && activeTab.equals(tab.getName()))
 							activeTabMembers.add(oc);
 					}
 				}
 			}
 			model.getTabs().add(tabNode);
 		} else if (m_filter.include(ResponseXMLConstants.TAB.getValue(responseOption), tab.getName(), null, null)) {
 			// Error/Warning/Suggestion flags
 			boolean hasErrors = tab.getHasErrorsMessages();
 			boolean hasWarns = tab.getHasWarningMessages();
 			boolean hasSugg = tab.getHasSuggestionsMessages();


 			com.ibm.configurator.dataobjects.Tab tabNode = (com.ibm.configurator.dataobjects.Tab) OMWrapper.getObject(com.ibm.configurator.dataobjects.Tab.class);
 			tabNode.setName(tab.getName());
 			tabNode.setGuidingText(tab.getGuidingText());
 			tabNode.setErrors(hasErrors);
 			tabNode.setWarnings(hasWarns);
 			tabNode.setSuggestions(hasSugg);
 			// get top level (Members)
 			List memberOCs = tab.getControls();
 			if (!Utils.isVoid(memberOCs)) {
 				for (int i = 0; i < memberOCs.size(); i++) {
 					IOptionClassBean oc = (IOptionClassBean) memberOCs.get(i);

 					if(oc.getTabLevel().intValue() <=1 ){
 						Member memberNode = new Member();
 						memberNode.setClassName(oc.getFullName());
 						tabNode.getMembers().add(memberNode);
 						//if active tab add to tracking arraylist
 						if(activeTab != null && activeTab.equals(tab.getName()))
 							activeTabMembers.add(oc);
 					}
 				}
 			}
 			model.getTabs().add(tabNode);
 		}
 	}

 	/**
 	 * Filter Model information (MODEL)
 	 * @param parentElement ModelElement (Model level)
 	 * @param curdepth int
 	 * @param item IItemBean (Option)
 	 */
 	protected void filter(ModelElement parentElement, int curdepth, IItemBean item) {

 		/* Filter the item dates */
 		Timestamp configurationDate = Utils.isVoid(m_configurationDate)? YTimestamp.newTimestamp(System.currentTimeMillis()): m_configurationDate;
 		// An item is skipped when its start date is set and later than the configuration date,
 		// when its end date is set and earlier, or when it is not viewable. A zero date means no
 		// bound. For example, with configuration time 1000, a start of 1500 skips the item, while
 		// start 0 and end 2000 keep it.
 		if ((item.getStartDate() > 0L) && (item.getStartDate() > configurationDate.getTime())
 				|| (item.getEndDate() > 0L) && (item.getEndDate() < configurationDate.getTime())
 				|| (!item.getIsViewable())) 
 		{
 			return;
 		}


 		String itemType = getItemTypeName(item);
 		/* Option. */
 		OptionElement optionNode = null; 
 		// Only the type name "Optionclass" yields an Optionclass node; any other name yields an
 		// Optionitem.
 		if(itemType.equals("Optionclass")) optionNode = new Optionclass();
 		else optionNode = new Optionitem();
 		// Depth is recorded before the filter decision, so items dropped later still count toward
 		// m_depthVisited.
 		updateDepth(curdepth);
 		optionNode.setName(item.getName());
 		optionNode.setPath(item.getFullName());
 		optionNode.setId(item.getId());

 		/* These are optional properties. */
 		if (item instanceof IPresOptionItemBean) {
 			IPresOptionItemBean ipib = (IPresOptionItemBean) item;
 			// A user-entered value is copied only when it contains non-blank text.
 			if (ipib.getUEVSelection() != null && ipib.getUEVSelection().trim().length() > 0) {
 				((Optionitem)optionNode).setuEVSelection(ipib.getUEVSelection());
 			}
 		}

 		// Only the tree response type builds option nodes; under the flat type the item is
 		// measured but nothing is added.
 		if (m_responseType == 1) {
 			// do properties
 			processItem(optionNode, curdepth, item);
 			// Properties and children are added first so the keep decision below can see whether
 			// anything survived filtering.
 			doChildren(optionNode, curdepth, item);
 			// With filters active, a node with no surviving child or property is kept only if the
 			// filter includes its type, name and path. A node with content, or any node when
 			// filters are ignored, is always added. A matching leaf deep in the tree therefore
 			// brings all its ancestors into the response.
 			if ((!optionNode.hasChildOptionOrProperty()) && (!ignoreFilters)) {
 				if (optionNode.hasChildOptionOrProperty() || (m_filter.include(itemType, item.getName(), item.getFullName(), null))) {
 					parentElement.addChild(optionNode);
 				}
 			} else {
 				parentElement.addChild(optionNode);
 			}
 		}
 	}

 	/**
 	 * Filtering of properties (PROPERTY)
 	 * @param model ModelElement
 	 * @param curdepth int
 	 * @param path String
 	 * @param prop IProperty
 	 */
 	protected void filter(ModelElement model, int curdepth, String path, IProperty prop) {
 		
 		// Unwanted names are dropped before any filtering or type lookup.
 		if (isUnwantedProp(prop))//skip properties listed as unwanted
 		{
 			return;
 		}

 		String type = getPropertyTypeName(prop);
 		Object val = prop.getValue();
 		// Properties with null values are never added. Each kept property is stored under its
 		// name, so a later property with the same name replaces the earlier one.
 		if ((val != null) && (ignoreFilters)) {
 			Property propNode = new Property();
 			propNode.setName(prop.getName());
 			propNode.setPath(path);
 			propNode.setType(type);
 			propNode.setValue(val.toString());
 			model.getProperties().put(prop.getName(), propNode);
 		} else if ((val != null) && (m_filter.include(ResponseXMLConstants.PROPERTY.getValue(responseOption), prop.getName(), path, type))) {
 			Property propNode = new Property();
 			propNode.setName(prop.getName());
 			propNode.setPath(path);
 			propNode.setType(type);
 			propNode.setValue(val.toString());
 			model.getProperties().put(prop.getName(), propNode);
 		}

 	}

 	/**
 	 * Filters the children of an item, up to the maximum depth
 	 * @param model
 	 * @param curdepth
 	 * @param item
 	 */
 	protected void doChildren(ModelElement model, int curdepth, IItemBean item) {
 		ArrayList children = null;

 		// Only container beans have children. At depth 0 the model's own children are replaced by
 		// the active tab's members, so the tree shows just that tab.
 		if (item instanceof IPresItemContainerBean) {
 			IPresItemContainerBean container = (IPresItemContainerBean) item;
 			if (curdepth == 0) // this is the model. So cycle through active tab members only.
 				children = activeTabMembers;
 			else
 				children = container.getChildren();
 		}

 		// Children are walked while curdepth is below m_maxDepth, or always when it is negative.
 		// With m_maxDepth 2, the children of depths 0 and 1 are walked, so items reach depth 2 but
 		// their children are not visited. With 0, only the model itself is processed.
 		if (((m_maxDepth > curdepth) || (m_maxDepth < 0)) && (children != null) && (children.size() > 0)) {
 			for (int i = 0; i < children.size(); i++) {
 				IItemBean aChild = (IItemBean) children.get(i);
 				filter(model, curdepth + 1, aChild);
 			}
 		}
 	}

 	/**
 	 * Sends each property of the item through the property filter, using the item's full name as
 	 * the path.
 	 */
 	protected void processItem(ModelElement model, int curdepth, IItemBean item) {
 		IPropertyList propertyList = item.getProperties();
 		Iterator values = propertyList.values();
 		while (values.hasNext()) {
 			IProperty prop = (IProperty) values.next();
 			filter(model, curdepth, item.getFullName(), prop);	
 		}
 	}

 	/**
 	 * Type names for the property pool and input properties. Unlike m_propTypeNames, it has no
 	 * entry for 5, -1 or -4, which come out as null.
 	 */
 	protected String getNodeType(int type) {
 		switch (type) {
 		case 0:
 			return "String";
 		case 1:
 			return "Double";
 		case 2:
 			return "List";
 		case 3:
 			return "Integer";
 		case 4:
 			return "Long";
 		case 6:
 			return "Date";
 			
 		default:
 			return null;
 		}
 	}

 	/**
 	 * Filter the State (Property Pool)
 	 * @param model
 	 * @param state
 	 */
 	protected void filter(ConfigurationModel model, IState state) {
 		// This section always consults the filter, even when ignoreFilters is set. It asks first
 		// for the PROPERTYPOOL tag as a whole, then for each non-null property by name, path and
 		// type.
 		if (m_filter.include(ResponseXMLConstants.PROPERTYPOOL.getValue(responseOption), null, null, null)) {
 			ArrayList props = state.getProperties();
 			for (int i = 0; i < props.size(); i++) {
 				IStateEntry se = (IStateEntry) props.get(i);
 				IProperty prop = se.getProperty();
 				if ((prop.getValue() != null) && (m_filter.include(ResponseXMLConstants.PROPERTYPOOL.getValue(responseOption), prop.getName(), se.getPath(), getNodeType(prop.getType())))) {
 					Property aProperty = new Property();
 					aProperty.setName(prop.getName());
 					aProperty.setPath(se.getPath());
 					aProperty.setType(getNodeType(prop.getType()));
 					aProperty.setValue(prop.getValue().toString());
 					// The pool is grouped by state path, then by property name. A path's inner map
 					// is created on first use, and a repeated name at the same path replaces the
 					// earlier entry.
 					Map<String, Property> propertyPoolMap = (Map) model.getPropertyPool().get(se.getPath());
 					if (propertyPoolMap == null) {
 						propertyPoolMap = new HashMap<String, Property>();
 						model.getPropertyPool().put(se.getPath(), propertyPoolMap);
 					}
 					propertyPoolMap.put(prop.getName(), aProperty);
 				}
 			}
 		}
 	}
 	/*
 	 * Filter the Trace 
 	 */
 	protected void filter(ConfigurationModel model, ArrayList log) {
 		// The trace is copied entry by entry only when the filter includes TRACELOG; a null log
 		// adds nothing.
 		if (m_filter.include(ResponseXMLConstants.TRACELOG.getValue(responseOption), null, null, null)) {

 			for (int i = 0; (log != null) && (i < log.size()); i++) {
 				ConfigLog le = (ConfigLog) log.get(i);
 				model.getTraceLog().add(le);
 			}
 		}
 	}

 	/**
 	 * Filter the record/warn/log messages
 	 * @param model
 	 * @param log
 	 */
 	protected void filterMessages(ConfigurationModel model, ArrayList log) {
 		// Each entry is cast to MessageBean, so every message must be that class. Messages are
 		// copied whole when filters are ignored or MESSAGES is included.
 		if (ignoreFilters) {
 			for (int i = 0; (log != null) && (i < log.size()); i++) {
 				IMessageBean msg = (IMessageBean) log.get(i);
 				model.getMessages().add((MessageBean) msg);
 			}
 		} else if (m_filter.include(ResponseXMLConstants.MESSAGES.getValue(responseOption), null, null, null)) {

 			for (int i = 0; (log != null) && (i < log.size()); i++) {
 				IMessageBean msg = (IMessageBean) log.get(i);
 				model.getMessages().add((MessageBean) msg);
 			}
 		}
 	}

 	/**
 	 * Filter the Picks information
 	 * @param model
 	 * @param picks
 	 */
 	protected void filterPicks(ConfigurationModel model, ArrayList<Pick> picks) {
 		// Picks are never filtered. Each pick is enriched from the model object at its path before
 		// being copied into a response Pick.
 		for (int i = 0; (picks != null) && (i < picks.size()); i++) {
 			Pick pick = picks.get(i);
 			// Get nested configuration information when it is available for the model
 			String nestedConfiguration = null;
 			String nestedProperty = null;
 			try{
 				// The lookup result is written back onto the caller's Pick, so the list given to
 				// setPicks is changed. If the lookup throws, the error is logged and the pick is
 				// still added without nested data.
 				nestedConfiguration = m_model.getObject(pick.getPath()).getNestedConfiguration();
 				nestedProperty=m_model.getObject(pick.getPath()).getNestedProperties(); 
 			}catch (ConfiguratorException ex) {
 				ConfiguratorLogger.error(getClass(), "Unable to get nested configuration or nested properties", ex);
 			} 	
 			if(nestedConfiguration!=null){
 				pick.setNestedConfiguration(nestedConfiguration);
 			}
 			if(nestedProperty!=null){
 				pick.setNestedProperties(nestedProperty);
 			}
 			com.ibm.configurator.dataobjects.Pick aPick = (com.ibm.configurator.dataobjects.Pick) OMWrapper.getObject(com.ibm.configurator.dataobjects.Pick.class);
 			// apply copies the pick's data into the factory-made response object.
 			pick.apply(aPick);
 			model.getPicks().add(aPick);
 		}
 	}

 	/**
 	 * Filter the Summary information
 	 * @param model
 	 */
 	protected void filterSummary(ConfigurationModel model) {
 		// Nothing is added unless both the summary items and the summary names are set.
 		if ((m_summaryItems == null) || (m_summaryNames == null)) {
 			return;
 		}
 		// Sections follow the order of m_summaryNames, not the sorted order of the map. A name
 		// with no entry in the map still adds a section object, but that section has no name and
 		// no items.
 		for (int i = 0; i < m_summaryNames.size(); i++) {
 			String key = m_summaryNames.get(i);
 			ArrayList<AbstractItemBean> section = m_summaryItems.get(key);
 			SummarySection summarySection = (SummarySection) OMWrapper.getObject(SummarySection.class);
 			if (section != null) {
 				summarySection.setName(key);
 				
 				for (int j = 0; j < section.size(); j++) {
 					AbstractItemBean ib = section.get(j);
 					String configurationXML = ib.getNestedConfiguration();
 					// Items without a nested configuration are built into summary items, but only
 					// viewable ones are added.
 					if(configurationXML==null){
 						SummaryItem si = (SummaryItem)OMWrapper.getObject(SummaryItem.class, ib);
 						if (ib.getIsViewable()){
 							summarySection.getItems().add(si);
 						}
 					}
 					// An item with a nested configuration is replaced by the visible option items
 					// of the parsed sub-configuration. A parse failure is logged and adds nothing
 					// for that item.
 					if(configurationXML != null){
 						IConfiguredItem configuredItem = (IConfiguredItem)OMWrapper.getObject(ConfiguredItem.class);
 						try {
 							LineItemContainer container = (LineItemContainer)configuredItem.parse(configurationXML);
 							if(container != null){
 								ArrayList<LineItem> items = container.getAllLineItems();
 								buildSubModelSummary(summarySection, items);
 							}
 						} catch (ConfiguredItemException ex) {
 							ConfiguratorLogger.error(getClass(), "Unable to get nested configuration or nested properties", ex);
 						} catch (Exception e) {
 							ConfiguratorLogger.error(getClass(), "Unable to get nested configuration or nested properties", e);
 						}
 					}
 				}
 			}
 			model.getSummary().add(summarySection);
 		}
 	}
 	/** 
 	 * Build Sub Model Summary 
 	 * @param summarySection
 	 * @param items	 
 	 */
 	protected void buildSubModelSummary(SummarySection summarySection, ArrayList<LineItem> items){
 		for(LineItem item : items){
 			// Only visible line items of type 2 become summary items; an empty type string is
 			// skipped before parsing. The item id string must parse as an integer, and the price
 			// must be non-null.
 			if(!"".equals(item.getType()) && Integer.parseInt(item.getType())==2 && item.getIsVisible()){
 				// Each line item is rebuilt as an OptionItemBean so the same SummaryItem factory
 				// used for ordinary items can map it; the line item's value goes into the
 				// user-entered value.
 				OptionItemBean oib = new OptionItemBean();
 				oib.setFullName(item.getFullName());
 				oib.setName(item.getName());
 				oib.setSku(item.getSku());
 				oib.setDescription(item.getDescription());
 				oib.setId(Integer.parseInt(item.getItemId()));
 				oib.setQuantity(item.getQuantity());
 				oib.setPrice(item.getPrice().doubleValue());
 				oib.setUEVSelection(item.getValue());
 				SummaryItem si = (SummaryItem)OMWrapper.getObject(SummaryItem.class, oib);
 				summarySection.getItems().add(si);
 			}
 		}
 	}
 	/**
 	 * 
 	 * @param modelPath
 	 * @param language
 	 * @param country
 	 * @return
 	 * @throws ConfiguratorException
 	 * @throws NotImplementedException
 	 */
 	public Model createTreeResponse(String modelPath, String language, String country) throws ConfiguratorException, NotImplementedException {
 		//Filter Model Node
 		Model model = null;
 		// With state present, the response is a ConfigurationModel carrying diagnostics, messages,
 		// picks, parent configurations, input properties and summary. Otherwise it is a plain
 		// Model with only tabs and items.
 		if (m_state != null) {
 			model = (ConfigurationModel) OMWrapper.getObject(ConfigurationModel.class);
 			// The trace and the property pool are left out when the filter asks to ignore
 			// diagnostics.
 			if (!m_filter.isIgnoreDiagonostics()) {
 				filter((ConfigurationModel) model, m_traceLog);
 				filter((ConfigurationModel) model, m_state);
 			}
 			filterMessages((ConfigurationModel) model, m_model.getMessages());
 			filterPicks((ConfigurationModel) model, m_picks);
 			// filterParentConfiguration fills modelHierarchy, so it must run before the hierarchy
 			// string is built below.
 			filterParentConfiguration((ConfigurationModel) model, parentConfigurationList);
 			filterInputProperties((ConfigurationModel) model, inputPropertiesMap);
 			if (ignoreFilters) {
 				filterSummary((ConfigurationModel) model);
 			} else if (m_filter.include(ResponseXMLConstants.SUMMARY.getValue(responseOption), null, null, null)) {
 				filterSummary((ConfigurationModel) model);
 			}
 			((ConfigurationModel) model).setModelHierarchy(buildModelHierarchy(modelHierarchy));
 		}	
 		else{
 			model = (Model) OMWrapper.getObject(Model.class);
 		}
 		// The active tab must be resolved before the tabs are filtered. filter(Model, Tab)
 		// collects that tab's members, and doChildren at depth 0 walks only those members.
 		activeTab = getActiveTab(); //retrieving activeTab
 		m_responseType = 1;
 		model.setId(m_model.getId());
 		model.setType("tree");
 		model.setPath(modelPath);
 		model.setName(m_model.getName());
 		model.setLanguage(language);
 		model.setCountry(country);
 		model.setModelDepth(modelDepth);
 		for (int i = 0; (m_tabs != null) && (i < m_tabs.size()); i++) {
 			Tab aTab = (Tab) m_tabs.get(i);
 			filter(model, aTab);
 		}
 		
 		// Root properties are added directly; the walk then starts at depth 0 with the active
 		// tab's option classes.
 		processItem(model, 0, m_model);
 		doChildren(model, 0, m_model);
 		// The depth is the deepest item level reached, including items the filter later dropped.
 		model.setDepth(m_depthVisited);

 		// Log total time taken to process unwanted props
 		ConfiguratorLogger.debug(getClass(), "Total time taken to process unwanted properties = " + processtime);
 		return model;
 	}

 	/**
 	 * Build Model Hierarchy
 	 * @param modelHierarchyArray
 	 * @return
 	 */
 	protected String buildModelHierarchy(String[] modelHierarchyArray){
 		// Joins the names with dots and then cuts off the trailing dot left by the loop. For
 		// example, {"Base", "Sub"} gives "Base.Sub". A null array gives null.
 		String modelHierarchy = null;
 		if(modelHierarchyArray != null){
 			StringBuilder bldr = new StringBuilder();
 			for(String hierarchyPart : modelHierarchyArray){
 				bldr.append(hierarchyPart).append(".");
 			}
 			modelHierarchy = bldr.substring(0,bldr.length()-1);
 		}
 		return modelHierarchy;
 	}

 	/**
 	 * Filter input properties information
 	 * @param model
 	 * @param aInputPropertiesMap
 	 */
 	protected void filterInputProperties(ConfigurationModel model, Map<String, List> aInputPropertiesMap) {
 		// Every list is read as state entries. Entries with null values are skipped, and entries
 		// under the key "external", matched in any case, are marked external. Input properties are
 		// never filtered.
 		if (aInputPropertiesMap != null && aInputPropertiesMap.size() > 0){

 			Iterator<String> itr =  aInputPropertiesMap.keySet().iterator();
 			while (itr.hasNext()) {
 				String key = itr.next();
 				List aInputProperties = aInputPropertiesMap.get(key);
 				if (aInputProperties != null) {
 					for (Object obj : aInputProperties) {
 						IStateEntry se = (IStateEntry) obj;
 						IProperty prop = se.getProperty();
 						if (prop.getValue() != null) {
 							InputProperty aProperty = new InputProperty();
 							aProperty.setName(prop.getName());
 							aProperty.setPath(se.getPath());
 							aProperty.setType(getNodeType(prop.getType()));
 							aProperty.setValue(prop.getValue().toString());
 							if (key.equalsIgnoreCase("external")) {
 								aProperty.setExternal(true);
 							}
 							model.getInputProperties().add(aProperty);
 						}
 					}
 				}
 			}
 		}
 	}

 	/**
 	 * Filter parent configurations and model hierarchy information
 	 * @param model
 	 * @param aParentConfigurationList
 	 */
 	protected void filterParentConfiguration(ConfigurationModel model, ArrayList<ParentConfiguration> aParentConfigurationList) throws ConfiguratorException {

 		// The array has one slot per level from 0 to modelDepth. Each parent fills the slot at its
 		// own model depth, and this model's name takes the last slot. With modelDepth 2 and
 		// parents at depths 0 and 1, all three slots are set. Parent depths must lie between 0 and
 		// modelDepth.
 		modelHierarchy = new String[modelDepth+1];
 		if (aParentConfigurationList != null && aParentConfigurationList.size() > 0){
 			com.ibm.configurator.dataobjects.ParentConfiguration pc = null;
 			ILineItemContainer configuration = null;
 			ConfiguratorBOMOut bomOut = null;
 			for (ParentConfiguration aParentConfiguration : aParentConfigurationList) {
 				// Parents without a configuration are skipped entirely and leave their hierarchy
 				// slot null.
 				if (aParentConfiguration.getConfiguration() != null) {
 					pc = (com.ibm.configurator.dataobjects.ParentConfiguration) OMWrapper.getObject(com.ibm.configurator.dataobjects.ParentConfiguration.class);
 					if (aParentConfiguration.getPunchInItem() != null) {
 						pc.setPunchInItem(aParentConfiguration.getPunchInItem());
 					}
 					pc.setSubModelReturn(aParentConfiguration.getSubModelReturn());
 					pc.setSubModelValidate(aParentConfiguration.getSubModelValidate());
 					// Only child elements tagged Property are read. Type and Value are copied as
 					// strings, and External defaults to false when absent.
 					if (!YFCObject.isVoid(aParentConfiguration.getInputPropertiesXML())) {
 						List<InputProperty> inputProperties = new ArrayList<InputProperty>();
 						YFCIterable<YFCElement> iter = aParentConfiguration.getInputPropertiesXML().getChildren();
 						while (iter.hasNext()) {
 							YFCElement child = iter.next();
 							if (YFCObject.equals(child.getTagName(), "Property")) {
 								String name = child.getAttribute("Name");
 								String path = child.getAttribute("Path");
 								String typeString = child.getAttribute("Type");
 								String valueString = child.getAttribute("Value");
 								boolean isExternal = child.getBooleanAttribute("External", false);

 								InputProperty p = new InputProperty();
 								p.setName(name);
 								p.setPath(path);
 								p.setType(typeString);
 								p.setValue(valueString);
 								if (isExternal){
 									p.setExternal(isExternal);
 								}
 								inputProperties.add(p);
 							}
 						}
 						pc.setInputProperties(inputProperties);
 					}
 					pc.setModelDepth(aParentConfiguration.getModelDepth());
 					configuration = aParentConfiguration.getConfiguration();
 					// The parent's line items are converted to a BOM, whose model name also feeds
 					// the hierarchy.
 					bomOut = RESTConfiguratorUtils.lineItemContainerToConfiguratorBOM(configuration);
 					pc.setConfiguratorBOM(bomOut);
 					model.getParentConfigurations().add(pc);
 					// Only the part after the last slash of the model name is kept. For example,
 					// "catalog/Base" gives "Base", and a name with no slash is used whole.
 					modelHierarchy[aParentConfiguration.getModelDepth()] = bomOut.getModelName().lastIndexOf("/") ==-1?bomOut.getModelName():
 						bomOut.getModelName().substring(bomOut.getModelName().lastIndexOf("/")+1);
 				}
 			}

 		}
 		modelHierarchy[modelDepth] = m_model.getName();
 	}



	public Model createFlatResponse(String modelPath, String language, String country) throws ConfiguratorException, NotImplementedException {
		// The flat type makes the item filter add no option nodes, so the result holds the tabs,
		// state sections and the root model's own properties. Depth is still measured, because
		// updateDepth runs before the type check.
		m_responseType = 0;
		Model model = (Model) OMWrapper.getObject(m_state != null ? ConfigurationModel.class : Model.class);
		model.setId(m_model.getId());
		model.setType("flat");
		model.setPath(modelPath);
		model.setName(m_model.getName());
		model.setLanguage(language);
		model.setCountry(country);

		for (int i = 0; (m_tabs != null) && (i < m_tabs.size()); i++) {
			Tab aTab = (Tab) m_tabs.get(i);
			filter(model, aTab);
		}

		//Filter Model Node
		if (m_state != null) {
			// Unlike the tree path, these diagnostics do not check isIgnoreDiagonostics. No
			// summary, parent configurations or input properties are added.
			filter((ConfigurationModel) model, m_traceLog);
			filterMessages((ConfigurationModel) model, m_model.getMessages());
			filter((ConfigurationModel) model, m_state);
			filterPicks((ConfigurationModel) model, m_picks);
		}
		processItem(model, 0, m_model);
		doChildren(model, 0, m_model);

		model.setDepth(m_depthVisited);

		return model;
	}

	public ArrayList<ParentConfiguration> getParentConfigurationList() {
		return parentConfigurationList;
	}

	public void setParentConfigurationList(ArrayList<ParentConfiguration> parentConfigurationList) {
		this.parentConfigurationList = parentConfigurationList;
	}


	public IConfigurator getConfigurator() {
		return m_configurator;
	}


	public void setConfigurator(IConfigurator m_configurator) {
		this.m_configurator = m_configurator;
	}

 	/**
 	 * retrieving activeTab means retrieving activeTab index from state
 	 * and then setting tab name which is of that index.
 	 */
 	protected String getActiveTab() {
 		// The index defaults to 0 and comes from the first ACTIVE_TAB entry, matched in any case,
 		// among the external input properties. Its value must be a String holding an integer;
 		// otherwise the error is logged and the search continues.
 		int activeTabIndex = 0;
 		if (!Utils.isVoid(inputPropertiesMap)) {
 			List<ConfigStateEntry> propList = inputPropertiesMap.get("external");
 			if (!Utils.isVoid(propList)) {
 				for(int i = 0; i < propList.size(); i++){
 					ConfigStateEntry se = propList.get(i);	
 					if ("ACTIVE_TAB".equalsIgnoreCase(se.getName())) {
 						IProperty cp = se.getProperty();
 						try{
 							activeTabIndex = Integer.parseInt((String)cp.getValue());
 							break;
 						}catch (Exception ex) {
 							ConfiguratorLogger.error(getClass(), "Unable to get active tab index", ex);
 						} 			
 					}
 				}
 			}
 		}
 		// An index of -1 is read as the first tab.
 		if (activeTabIndex == -1) {
 			activeTabIndex=0;
 		}
 		ConfiguratorLogger.debug(getClass(), "Active tab index received from Config UI ="+activeTabIndex + " , Active Tab Name ="+ activeTab );
 		// An index outside the tab list is logged, and activeTab keeps its previous value, which
 		// is then returned.
 		try {
 			if (m_tabs != null && m_tabs.size() > 0) {
 				activeTab = ((Tab) m_tabs.get(activeTabIndex)).getName(); //getting tabName of specified index.
 			}
 		} catch (Exception e) {
 			ConfiguratorLogger.error(getClass(), "Unable to get active tab for index ="+activeTabIndex, e);
 		}
 		return activeTab;
 	}


 	public void setConfigurationDate(Timestamp m_configurationDate) {
 		this.m_configurationDate = m_configurationDate;
 	}


 	public List<String> getUnwantedPropsList() {
 		return unwantedPropsList;
 	}


 	public void setUnwantedPropsList(List<String> unwantedPropsList) {

 		// A null or empty list falls back to the configured comma-separated names; for example,
 		// "a,b" gives [a, b]. The fallback list from Arrays.asList is fixed-size.
 		if(unwantedPropsList != null && unwantedPropsList.size() >0){
 			this.unwantedPropsList = unwantedPropsList;
 		}
 		else {
 			//read unwanted properties from properties file
 			String unwantedProps[] = unwantedPropsString.split(",");
 			this.unwantedPropsList = Arrays.asList(unwantedProps);
 		}
 	}

 	protected boolean isUnwantedProp(IProperty prop) {
	String propName = prop.getName();

	// Timing runs only with debug logging on and adds to processtime, which createTreeResponse
	// logs.
	long starttime = 0;
	if(ConfiguratorLogger.isDebugEnabled(this.getClass())){
		starttime = System.currentTimeMillis();
	}

	boolean isUnwantedProp = false;
	if(unwantedPropsList != null && unwantedPropsList.size() > 0){
		// Matching is by exact, case-sensitive name.
		isUnwantedProp = unwantedPropsList.contains(propName);
	}

	if(ConfiguratorLogger.isDebugEnabled(this.getClass())){
		long endtime = System.currentTimeMillis();

		processtime = processtime + (endtime - starttime);
	}
	return isUnwantedProp;
}
}
