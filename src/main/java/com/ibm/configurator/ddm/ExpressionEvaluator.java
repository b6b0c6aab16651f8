/*
 * Resolves a rule expression to a list of strings taken from the current configuration selections.
 * evaluate splits the expression into a path prefix and an optional property name. It then walks
 * either a pick map keyed by item ids or a line-item container, collecting the SKU or the named
 * property of each option item under the prefix. When a property is missing on an item, or there
 * are no selections to search, values come from the external and parent input-property lists
 * through getInputPropertyValue. The model, selections and input map are set at construction and
 * only read afterwards.
 */
package com.ibm.configurator.ddm;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.RuleEngineProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * evaluate rule expression against the current selections
 */
public class ExpressionEvaluator {
	private IModelBean model = null;
	private Object currentSelections;
	/**
	 * May be null; when set, it is read under the keys "external" and "parent", each holding
	 * IStateEntry objects.
	 */
	private Map <String, List> inputPropertiesMap = null;//for any configurator property, external and parent user selections

	/**
	 * Leaves inputPropertiesMap null, so the input-property fallback adds nothing for evaluators
	 * built this way.
	 */
	public ExpressionEvaluator(IModelBean model, Object currentSelections) {
		this.model = model;
		this.currentSelections = currentSelections;
	}

	public ExpressionEvaluator(IModelBean model, Object currentSelections,
			Map<String, List> inputPropertiesMap) {
		super();
		this.model = model;
		this.currentSelections = currentSelections;
		this.inputPropertiesMap = inputPropertiesMap;
	}

	/**
	 * evaluate expression of the form path or path:property;
	 * the keyword constant $ModelName$ is replaced by the model name
	 */
	public List<String> evaluate(String expression) throws ConfiguratorException {
		// Values are appended in selection order; a null currentSelections, or one of neither
		// supported type, skips both branches and the fallback, giving an empty list.
		List<String> result = new ArrayList<String>();
		if(expression.indexOf("$ModelName$") > -1){
			expression=expression.replace("$ModelName$", model.getName());
		}
		String propertyName=null;
		String parentPath=null;

		// The split is at the first colon, and only if it comes after position 0: "Srv.Disk:size"
		// gives path "Srv.Disk" and property "size", "a:b:c" gives property "b:c", and ":x" is
		// treated as a bare path.
		boolean hasProperty=expression.indexOf(":") > 0;
		if(hasProperty){
			int index=expression.indexOf(":");
			propertyName=expression.substring(index+1);
			parentPath=expression.substring(0,index);
		}else{
			parentPath=expression;
		}
		
		boolean dataExistInCurrentSelection=true;//false when there are no current selections to search
		
		/**
		 * currentSelections parameter could be a PickMap for Java (Map object) or QuantityList for JS (ILineItemContainer) 
		 */
		if(currentSelections instanceof Map){
			Map picksMap=(Map)currentSelections;
			if(picksMap != null && !picksMap.isEmpty()){
    			Iterator<String> i=picksMap.keySet().iterator();
    			while(i.hasNext()){
    				String key=i.next();
    				// Keys starting with "uev" or containing "none" are skipped; every other key
    				// is parsed as an integer item id for the model lookup.
    				if(key!=null && !key.startsWith("uev") && !key.contains("none")){
       					IItemBean itemBean=model.getObject(new Integer(key).intValue());
        				// The path test is a plain string prefix match on the item's full name.
        				if(itemBean != null && itemBean instanceof IOptionItemBean
        						&& itemBean.getFullName().startsWith(parentPath)){
       						if(hasProperty){
       							String propertyValue=itemBean.getStringProperty(propertyName);
       							if(propertyValue!=null){
       								result.add(propertyValue);
       							}else{
       								getInputPropertyValue(result, propertyName, parentPath);
       							}
        					}else{
        						// Without a property, the SKU of each matching option item is
        						// collected instead.
        						result.add(itemBean.getSKU());
        					}
        				}else{
        					// Runs once for each key that does not match, and does nothing when
        					// propertyName is null, so bare-path expressions never consult input
        					// properties.
        					getInputPropertyValue(result, propertyName, parentPath);
        				}
    				}
    			}
			}else{
				dataExistInCurrentSelection=false;
			}
		}else if(currentSelections instanceof ILineItemContainer){
			ILineItemContainer lineItemContainer= (ILineItemContainer) currentSelections;
			List<ILineItem> lineItems=lineItemContainer.getAllLineItems();
			if(lineItems != null  && !lineItems.isEmpty()){
    			for(ILineItem lineItem : lineItems) {
       				// Line items are looked up by full name rather than by numeric id.
       				IItemBean itemBean=model.getObject(lineItem.getFullName());
        				if(itemBean != null && itemBean instanceof IOptionItemBean
        						&& itemBean.getFullName().startsWith(parentPath)){
       						if(hasProperty){
       							String propertyValue=itemBean.getStringProperty(propertyName);
       							if(propertyValue!=null){
       								result.add(propertyValue);
       							}else{
       								// Falls back to the rule-engine properties attached to this
       								// line item rather than to the input-property map.
       								propertyValue=getPropertyValueFromLineItemProperties(propertyName, lineItem);
       								if(propertyValue != null){
       									result.add(propertyValue);
       								}
       							}
        					}else{
        						result.add(itemBean.getSKU());
        					}
        				}else{
   							// Line items outside the path, or that are not option items, can still
   							// contribute a matching rule property.
   							String propertyValue=getPropertyValueFromLineItemProperties(propertyName, lineItem);
   							if(propertyValue != null){
   								result.add(propertyValue);
   							}
        				}
    			}
			}else{
				dataExistInCurrentSelection=false;
			}
		}
		// Reached only for an empty pick map or an empty line-item list; otherwise the map branch
		// consults input properties key by key above.
		if(dataExistInCurrentSelection == false){
			getInputPropertyValue(result, propertyName, parentPath);
		}
		return result;
	}

	/*
	 * method to retrieve properties in Line Item (Rules related)
	 */
	private String getPropertyValueFromLineItemProperties(String propertyName, ILineItem lineItem){
		String propertyValue=null;
		// Returns null when either argument is null, the list is null or empty, or no
		// RuleEngineProperty has exactly this name (case-sensitive); the first match wins.
		if(lineItem != null && propertyName != null){
			List properties=lineItem.getProperties();//properties from Rules
			if(properties !=null && !properties.isEmpty()){
				Iterator iterator=properties.iterator();
				while(iterator.hasNext()){
					Object object= iterator.next();
					if(object !=null && object instanceof RuleEngineProperty){
						RuleEngineProperty ruleProperty=(RuleEngineProperty) object;
						String propName=ruleProperty.getName();
						// String.valueOf turns a null property value into the text "null".
						String propValue=String.valueOf(ruleProperty.getValue());
						if(propName.equals(propertyName)){
							propertyValue=propValue;
							break;
						}
					}
				}
			}
		}
		return propertyValue;
	}
	
	/* Get property value for external or parent entered properties
	 */
	private void getInputPropertyValue(List<String> result, String propertyName, String parentPath) {
		//look for the value in external and parent input properties
		if(inputPropertiesMap != null && propertyName != null){
		    //Look in external
		    List listEntries = inputPropertiesMap.get("external");
		    // An external entry applies when its path is a prefix of the expression path and its
		    // property name matches ignoring case; only the first such entry is taken.
		    for(Object aStateEntryObj:listEntries){
				IStateEntry aStateEntry = (IStateEntry) aStateEntryObj;
				if(aStateEntry != null && parentPath.startsWith(aStateEntry.getPath())){
					String propNameFromUser=aStateEntry.getProperty().getName();
					if(propertyName.equalsIgnoreCase(propNameFromUser)){
						String propertyValue=aStateEntry.getProperty().getValue().toString();
						if(propertyValue != null){
							result.add(propertyValue);
						}
						break;
					}
				}
			}
		    
		    //look in parent next
		    listEntries = inputPropertiesMap.get("parent");
		    // Parent entries are searched after external ones, so one call can add up to two
		    // values, the external one first.
		    for(Object aStateEntryObj:listEntries){
				IStateEntry aStateEntry = (IStateEntry) aStateEntryObj;
				if(aStateEntry != null && parentPath.startsWith(aStateEntry.getPath())){
					String propNameFromUser=aStateEntry.getProperty().getName();
					if(propertyName.equalsIgnoreCase(propNameFromUser)){
						String propertyValue=aStateEntry.getProperty().getValue().toString();
						if(propertyValue != null){
							result.add(propertyValue);
						}
						return;
					}
				}
			}	
		}
	}
}
