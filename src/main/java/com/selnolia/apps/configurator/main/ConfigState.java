/*
 * Holds the property entries that rules read and write while a model is configured, each entry
 * being a property under a dotted path. Each entry is recorded twice, and the add and remove
 * methods keep both records in step. One record is a list that the name searches treat as keeping
 * all entries of one name together. The other is a TreeMap from path to a map of name to entry,
 * used for exact-path and path-prefix lookups. Lookups accept dotted names with wildcard, relative
 * and parent-relative path forms, resolved against the model and the current item. The state also
 * carries error and stop flags, an optional message log and named function handlers.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IConfigState;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConfigState implements IConfigState
{
	/**
	 * Maps a function name to the IRuleFunctionHandler that callFunction runs; stays null until
	 * setFunctionHandlers is called.
	 */
	protected HashMap m_functionHandlers = null;
	protected IModelBean m_model = null;
	protected IItemBean m_currentObject = null;
	protected IItemBean m_parentObject = null;	
	protected boolean m_isError = false;
	protected boolean m_stopFiring = false;
	/**
	 * Searched through findIndexOf and findLastIndexOf, and the scans stop at the first entry
	 * whose name differs, so same-named entries are assumed to form one contiguous block.
	 */
	protected SortedStateEntriesList m_properties = new SortedStateEntriesList();
	/**
	 * While this is null, log drops messages and the add methods skip merging other logs.
	 */
	protected ArrayList m_messageLog = null;
	/**
	 * Path to a HashMap of property name to entry; a path and name pair holds only the last entry
	 * stored for it, while the list keeps every entry added.
	 */
	protected TreeMap m_propertyMap = new TreeMap();
	
	/**
	 * Leaves the model null, so getStateEntry with a "*." path and getOutputProperties need
	 * setModel to be called first.
	 */
	public ConfigState()
	{
	}
	
	public ConfigState(IModelBean model)
	{
		m_model = model;
	}
	
	public IModelBean getModel()
	{
		return m_model;
	}
	
	public void setModel(IModelBean model)
	{
		m_model = model;
	}	
	
	public void setCurrentObject(Object object)
	{
		m_currentObject = (IItemBean)object;
	}

	public Object getCurrentObject()
	{
		return m_currentObject;
	}

	public void setParentObject(Object object)
	{
		m_parentObject = (IItemBean)object;
	}
	
	public Object getParentObject()
	{
		return m_parentObject;
	}

	public void add(String path, IProperty prop, int qty)
	{		
		// A zero or negative quantity stores nothing; past this test the quantity has no further
		// effect.
		if(qty > 0){
			IStateEntry se = new ConfigStateEntry(path, prop);
			m_properties.add(se);
			
			HashMap mapByName = (HashMap)m_propertyMap.get(se.getPath());
			if(mapByName == null){
				mapByName = new HashMap();
				m_propertyMap.put(se.getPath(), mapByName);
			}
			mapByName.put(se.getName(), se);
		}
	}

    public void add(IState stateToClone)
    {
    	// The other state's messages are copied only when this state already has a log of its own.
    	if(m_messageLog != null && stateToClone.getLog() != null){
        	m_messageLog.addAll(stateToClone.getLog());
    	}

        ArrayList objectList = stateToClone.getProperties();
        for (int i=0; objectList != null && i < objectList.size(); i++){
            IStateEntry se = (IStateEntry)objectList.get(i);
        	// Each entry object from the other state is put into this index as is, so both states
        	// refer to the same entry objects.
        	HashMap mapByName = (HashMap)m_propertyMap.get(se.getPath());
        	if(mapByName == null){
        		mapByName = new HashMap();
        		m_propertyMap.put(se.getPath(), mapByName);
        	}
        	mapByName.put(se.getName(), se);
        }        	
        m_properties.addAll(stateToClone.getProperties());
    }	
    
	/**
	 * The prefix is joined to each path by plain concatenation, so it must carry its own
	 * separator: "car." with path "engine" gives "car.engine".
	 */
	public void add(IState stateToClone, String prefix)
	{
	    // append the entries in this list to list of current entries
		ArrayList props = stateToClone.getProperties();
		for(int i=0; i<props.size(); i++){
			IStateEntry temp = (IStateEntry)props.get(i);			
			
			IStateEntry newEntry = new ConfigStateEntry(prefix+temp.getPath(), temp.getProperty());
			m_properties.add(newEntry);
		
			HashMap mapByName = (HashMap)m_propertyMap.get(newEntry.getPath());
			if(mapByName == null){
				mapByName = new HashMap();
				m_propertyMap.put(newEntry.getPath(), mapByName);
			}
			mapByName.put(newEntry.getName(), newEntry);
		}
		
		// Unlike the other add, the log is merged after the entries rather than before.
		if(m_messageLog != null && stateToClone.getLog() != null){
			m_messageLog.addAll(stateToClone.getLog());
		}
	}
	
	public ArrayList getProperties()
	{
		// Hands out the list used inside m_properties, the same one buildMatchingEntriesList
		// returns for "*".
		return m_properties._getContainer();
	}
		
    /**
     *  Remove all properties given a name 
     * @param name to be removed
     * @return count of removed properties
     */
	public int remove(String name)
	{
	    int ret = 0;
	    String path = null;
	    String propName = name;
        // Splits at the last dot, so "car.engine.size" gives path "car.engine" and name "size";
        // without a dot every entry with that name is removed, whatever its path.
        if (name.indexOf(".") >= 0){
    	    // path included
            int idx = name.lastIndexOf(".");
        	propName = name.substring(idx+1);
        	path = name.substring(0, idx);        
        }	    
	    int firstIndex = m_properties.findIndexOf(propName);	    
	    if (firstIndex >= 0)
	    {
            int lastIndex = m_properties.findLastIndexOf(propName);
	        // remove the items starting at the last one
	        for (int i = lastIndex; i >= firstIndex; i--)
	        {
	            // found a match
	            IStateEntry se = (IStateEntry)m_properties.get(i);
	            if (path == null || se.getPath().equals(path))
	            {
		            m_properties.remove(i);
					ret++;
	
					// Drops the path and name pair from the index too, so map lookups stop finding
					// it.
					HashMap mapByName = (HashMap)m_propertyMap.get(se.getPath());
					if(mapByName != null){
						Object existing = mapByName.get(se.getName());
						if(existing != null){
							mapByName.remove(se.getName());							
						}
					}					
	            }
	        }
        }
	    
	    return ret;
	}
	
    public IStateEntry getStateEntry(String pathMatch, String name)
    {
    	IStateEntry se = null;
    	String path = null;
    	
    	// A "*." prefix stands for the model's full name; with model name "car", "*.engine"
    	// becomes "car.engine".
    	if(pathMatch.startsWith("*.")){
    		path = m_model.getFullName()+"."+pathMatch.substring(2);
    	} else{
    		path = pathMatch;
    	}
    	
    	// search the current item first
        if (path.equals("*") && m_currentObject != null) {
            se = getStateEntry(m_currentObject.getFullName(), name);
            if (se != null){
                return se;
            }
        }    	
        
    	// A known path without wildcards is answered from the index alone; if the path exists but
    	// lacks the name, null is returned without scanning the list.
    	if(path.indexOf("*") == -1){
    		HashMap mapByName = (HashMap)m_propertyMap.get(path);
    		if(mapByName != null){
    			se = (IStateEntry)mapByName.get(name);
    			return se;
    		}
    	}
    	    	    	
    	// search the entire state for the matching se
	    int firstIndex = m_properties.findIndexOf(name);
	    if(firstIndex >= 0){
	    	// With "*" any path will do, so the first entry of the name block is taken.
	    	if ("*".equals(path)) {
	    		se = (IStateEntry)m_properties.get(firstIndex);
	    	} else {
	    		for(int i=firstIndex;i<m_properties.size() && se == null;i++){
	    			IStateEntry temp = (IStateEntry)m_properties.get(i);
	    			
	    			// Leaving the name block ends the search, because same-named entries are
	    			// contiguous.
	    			if(!temp.getName().equals(name)) {
	    				break;
	    			}
	    			
	    			if(temp.isMatch(path, name)){
	    				se = temp;
	    			}	    			
	    		}
	    	}
	    }
        
        return se;
    }
    
    public IStateEntry getStateEntry(String name)
    {
    	IStateEntry se = null;
        int index;
        // "car.engine.size" is looked up as path "car.engine" and name "size"; a name with no dot
        // is looked up under "*".
        if ((index = name.lastIndexOf(".")) >= 0){
            se = getStateEntry(name.substring(0, index), name.substring(index+1));
        } else{
            se = getStateEntry("*", name);
        }
        return se;
    }    
		
	/**
	 * Returns the value of the first entry that matches the full dotted name and holds a STRING;
	 * matching entries of other types are skipped, so a later string entry can still be found.
	 */
	public String getStringProperty(String property) throws BadTypeException
	{
	    ArrayList props = buildMatchingEntriesList(property);
	    String ret = null;

	    for(int i=0;props != null && i<props.size();i++){
	        IStateEntry temp = (IStateEntry)props.get(i);
	    	if (temp.isMatch(property))
	        {
		    	if (temp.getProperty().getType() == IProperty.STRING){
		            return (String)temp.getProperty().getValue();
		        }
			}
	    }	    
	    return ret;
	}
	
	/**
	 * Returns IProperty matching the property from this state.
	 * @param property
	 * @return IProperty matching the property from this state.
	 * @throws BadTypeException 
	 */
	public IProperty getProperty(String property) throws BadTypeException
	{
	    ArrayList props = buildMatchingEntriesList(property);
	    IProperty ret = null;
	    
	    for(int i=0;props != null && i<props.size();i++){
	    	IStateEntry next = (IStateEntry)props.get(i);
	        
	        if (next.isMatch(property)){
	            return next.getProperty();
	        }
	    }
	    
	    return ret;
	}			
	
	public Double getNumericProperty(String property) throws BadTypeException
	{
	    ArrayList props = buildMatchingEntriesList(property);
	    Double ret = null;

	    for(int i=0;props != null && i<props.size();i++){
	        IStateEntry temp = (IStateEntry)props.get(i);
	    	if (temp.isMatch(property))
	        {
		    	if (temp.getProperty().getType() == IProperty.NUMERIC){
		            return (Double)temp.getProperty().getValue();
		        }
			}
	    }	    
	    return ret;
	}
	
	public IListType getListProperty(String property) throws BadTypeException
	{
	    ArrayList props = buildMatchingEntriesList(property);
	    IListType ret = null;

	    for(int i=0;props != null && i<props.size();i++){
	        IStateEntry temp = (IStateEntry)props.get(i);
	    	if (temp.isMatch(property))
	        {
		    	if (temp.getProperty().getType() == IProperty.LIST){
		            return (IListType)temp.getProperty().getValue();
		        }
			}
	    }	    
	    return ret;
	}
	
	public Integer getIntegerProperty(String property) throws BadTypeException
	{
	    ArrayList props = buildMatchingEntriesList(property);
	    Integer ret = null;

	    for(int i=0;props != null && i<props.size();i++){
	        IStateEntry temp = (IStateEntry)props.get(i);
	    	if (temp.isMatch(property))
	        {
		    	if (temp.getProperty().getType() == IProperty.INTEGER){
		            return (Integer)temp.getProperty().getValue();
		        }
			}
	    }	    
	    return ret;
	}	
	
    public ArrayList buildMatchingEntriesList(String propName)
    {
        ArrayList ret = new ArrayList();
        int firstIndex = 0;
        IStateEntry se = null;
        String name = null;
        int i;
        // Only the part after the last dot selects the entries, so the result is a candidate list
        // that callers still filter with isMatch on the full name.
        if((i = propName.lastIndexOf(".")) >= 0){
            name = propName.substring(i+1);
        } else{
            name = propName;
        }
        
        if (name.equals("*")) {
        	// For "*" the full list behind getProperties is returned, not a filtered copy.
        	ret = m_properties._getContainer();
        } else {        	
	        if ((firstIndex = m_properties.findIndexOf(name)) >= 0)
	        {
		    	int lastIndex = m_properties.findLastIndexOf(name);
		        // Copies the whole block of same-named entries, from the first index through the
		        // last.
		        for (i = firstIndex; i <= lastIndex && se == null; i++)
		        {
		            ret.add(m_properties.get(i));		        
		        }
	        }
        }
        
        return ret;
    }	
    
    /**
     * Return all those state entries that fall under the specified path.
     * @param path
     * @return list of IStateEntries
     */
    public ArrayList buildListStartsWithPath(String path) {
        ArrayList ret = new ArrayList();
        HashMap mapByName = (HashMap)m_propertyMap.get(path);
        String originalPath = path;
        if(mapByName != null){
        	
        	// Keys sharing a prefix are contiguous in the TreeMap's string order, so stepping
        	// through higherKey and stopping at the first key without the prefix misses none. The
        	// test is a plain string prefix: from "car" it walks "car", "car.engine" and any other
        	// key beginning with "car".
        	while(path != null && path.startsWith(originalPath)) {
	            Iterator iter = mapByName.keySet().iterator();
	            while(iter.hasNext()){
	                IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
	                ret.add(temp);
	            }       
	            path = (String)m_propertyMap.higherKey(path);
	            mapByName = path == null ? null : (HashMap)m_propertyMap.get(path);
        	}
        }    	
    	
    	return ret;
    }

    /**
     * Return all those state entries whose path exactly matches the specified path.
     * @param path
     * @return list of IStateEntries
     */
    public ArrayList buildListExactlyMatchingPath(String path) {
        ArrayList ret = new ArrayList();
        HashMap mapByName = (HashMap)m_propertyMap.get(path);
        if(mapByName != null){
            Iterator iter = mapByName.keySet().iterator();
            while(iter.hasNext()){
                IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
                ret.add(temp);
            }       
        }       	
    	
    	return ret;
    }
    
    /**
     * Callers pass -1 for any type, and 0, 1, 2 or 3 when they then cast values to String, Double,
     * IListType or Integer. Returns null rather than an empty list when nothing matches.
     */
    public ArrayList buildMatchingList(String fullName, int type)
    {
        ArrayList ret = new ArrayList();
        String path = null;
        String name = null;
        int index;
                
        if ((index = fullName.lastIndexOf(".")) >= 0){
            path = fullName.substring(0, index);
            name = fullName.substring(index+1);
            
            // A leading dot is relative to the current item: with current item "car",
            // ".engine.size" gives path "car.engine" and name "size".
            if(fullName.startsWith(".")){
            	path = m_currentObject.getFullName()+path;
            }
            
            // Each leading "+" drops one segment from the current item's full name. With current
            // item "car.body.door", "+.color" gives path "car.body" and "++.wheel.size" gives path
            // "car.wheel". The current item must be set and have at least as many dots as there
            // are plus signs.
            if(path.startsWith("+")){
            	String absoluteItemPath = m_currentObject.getFullName();
            	while(path.startsWith("+")){
            		int lastSeperator = absoluteItemPath.lastIndexOf(".");
            		absoluteItemPath = absoluteItemPath.substring(0, lastSeperator);            		
            		path = path.substring(1);
            	}
            	path = absoluteItemPath+path;
            }
            
            
	        // "*" as the name returns every property stored at exactly that path, filtered by
	        // type.
	        if (name.equals("*")) {
			    HashMap mapByName = (HashMap)m_propertyMap.get(path);
			    if(mapByName != null){
		            Iterator iter = mapByName.keySet().iterator();
		            while(iter.hasNext()){
		                IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
		                int propType = temp.getProperty().getType();
		                if (type == -1 || propType == type) {
		                    ret.add(temp.getProperty());
		                }
		            }    			    
			    }
	        } else {
	            // get all entries that match name portion
	    	    int firstIndex = m_properties.findIndexOf(name);
	            if (firstIndex >= 0)
	            {	                
	                for (int i = firstIndex; i < m_properties.size(); i++)
	                {
	                    IStateEntry temp = (IStateEntry)m_properties.get(i);
	                    
	                    // Leaving the name block ends the scan, since same-named entries are
	                    // contiguous.
	                    if(!temp.getName().equals(name)) {
	                    	break;
	                    }
	                    
	                    int propType = temp.getProperty().getType();
	            
		                if (temp.isMatch(path, name) && (type == -1 || propType == type))
		                {
		                    ret.add(temp.getProperty());
		                }
	                }
	    	    }
	        }
        } else{
            // Without a dot the whole argument is a name, and every entry with that name matches
            // on any path.
            int firstIndex = m_properties.findIndexOf(fullName);
            if(firstIndex >= 0){
                int lastIndex = m_properties.findLastIndexOf(fullName);
                for(int i=firstIndex;i<=lastIndex;i++){                	
                    IStateEntry temp = (IStateEntry)m_properties.get(i);
                    int propType = temp.getProperty().getType();
            
                	if(type == -1 || propType == type){
                		ret.add(temp.getProperty());
                	}
                }
            }
        }
        
        // exists and the getMatching methods rely on null, not an empty list, to mean no match.
        if(ret.size() > 0){
            return ret;        	
        } else{
            return null;
        }
    }	
					
	public ArrayList getMatchingProperties(String name)
	{
		return buildMatchingList(name, -1);
	}	
	
	/**
	 * Returns null when nothing matches; otherwise one value per matching STRING property, in the
	 * order buildMatchingList found them.
	 */
	public String[] getMatchingStringProperties(String name)
	{
		ArrayList vals = buildMatchingList(name, 0);
        String ret[] = null;
		if(vals != null){
			ret = new String[vals.size()];
			for(int i=0;i<vals.size();i++){
				IProperty p = (IProperty)vals.get(i);
				String v = (String)p.getValue();
				ret[i] = v;
			}
		}
		return ret;
	}
	
	/**
	 * Unboxes each Double, so a matching property holding a null value would fail here.
	 */
	public double[] getMatchingNumericProperties(String name)
	{
		ArrayList vals = buildMatchingList(name, 1);
        double ret[] = null;
		if(vals != null){
			ret = new double[vals.size()];
			for(int i=0;i<vals.size();i++){
				IProperty p = (IProperty)vals.get(i);
				Double v = (Double)p.getValue();
				ret[i] = v.doubleValue();
			}
		}
		return ret;
	}	
	
	public IListType[] getMatchingListProperties(String name)
	{
		ArrayList vals = buildMatchingList(name, 2);
        IListType ret[] = null;
		if(vals != null){
			ret = new IListType[vals.size()];
			for(int i=0;i<vals.size();i++){
				IProperty p = (IProperty)vals.get(i);
				IListType v = (IListType)p.getValue();
				ret[i] = v;
			}
		}
		return ret;
	}
	
	/**
	 * Unboxes each Integer; returns null rather than an empty array when nothing matches.
	 */
	public int[] getMatchingIntegerProperties(String name)
	{
		ArrayList vals = buildMatchingList(name, 3);
        int ret[] = null;
		if(vals != null){
			ret = new int[vals.size()];
			for(int i=0;i<vals.size();i++){
				IProperty p = (IProperty)vals.get(i);
				Integer v = (Integer)p.getValue();
				ret[i] = v.intValue();
			}
		}
		return ret;
	}	
		
	/**
	 * True exactly when buildMatchingList finds at least one property of any type.
	 */
	public boolean exists(String property)
	{
	    ArrayList ret = 
	    	buildMatchingList(property, -1);

	    if(ret != null && ret.size() > 0)
	    	return true;
	    
	    return false;		
	}
	
	public boolean getIsError()
    {
        return m_isError;
    }

    public void setIsError(boolean err)
    {
        m_isError = err;
    }
    
    public void setStopFiring(boolean stop)
    {
        m_stopFiring = stop;
    }
    
    public boolean getStopFiring()
    {
        return m_stopFiring;
    }
    

	public void log(String message)
	{
		// Messages logged before setLog supplies a list are dropped.
		if(m_messageLog != null){
			m_messageLog.add(new ConfigLog(message));
		}
	}	
	
	public ArrayList getLog()
	{
		return m_messageLog;
	}
	
	/**
	 * The list is used as given, so the caller and any state sharing it see the same messages.
	 */
	public void setLog(ArrayList log)
	{
		m_messageLog = log;
	}	
	
    /**
     * Writes one line per entry, as "    car.engine.size:int =4", and a list as {a, b}. A failure
     * while reading one value prints ERROR RETRIEVING for that entry and moves on to the next.
     */
    public void dumpState()
	{		
		int count = 0;
		int i = 0;
		
		StringBuffer ret = new StringBuffer();		
		ret.append("current state\n{\n");		
		for(i=0;i<m_properties.size();i++){
			IStateEntry se = (IStateEntry)m_properties.get(i);
			
			IProperty prop = se.getProperty();
			ret.append("    ").append(se.getPath()).append(".");
			
			try
			{
				if(prop.getType() == IProperty.INTEGER){
					int value = ((Integer)prop.getValue()).intValue();
					ret.append(prop.getName()).append(":int =").append(value);
				} else if(prop.getType() == IProperty.NUMERIC){
					double value = ((Double)prop.getValue()).doubleValue();
					ret.append(prop.getName()).append(":numeric =").append(value);
				} else if(prop.getType() == IProperty.STRING){
					String value = (String)prop.getValue();
					ret.append(prop.getName()).append(":string =").append(value);
				} else if(prop.getType() == IProperty.LIST){
					IListType value = (IListType)prop.getValue();
					// List values are appended as strings, so each element must be a String.
					List values = value.getValues();
					Iterator iterator = values.iterator();
					int valcount = 0;
					ret.append(prop.getName()).append(":list ={");
					while(iterator.hasNext()) {
						String val = (String)iterator.next();
						if (valcount > 0){
							ret.append(", ").append(val);
						} else{
							ret.append(val);
						}
						valcount++;
					}
					ret.append("}");
				}
			}
			catch(Exception e)
			{
				// something went wrong
				ret.append(prop.getName()).append(":ERROR RETRIEVING");				
			}					
			ret.append("\n");
		}		
		ret.append("}\n");
		ConfiguratorLogger.debug(this.getClass(), ret.toString());
	}	
	
	public void setFunctionHandlers(HashMap funcs)
	{
		m_functionHandlers = funcs;
	}
	
	public IValue callFunction(String func, String prop)
	{
	    // Reads the handler map without a null check, so setFunctionHandlers must be called first;
	    // an unknown function name yields null.
	    IRuleFunctionHandler rfHandler = (IRuleFunctionHandler)m_functionHandlers.get(func);
		IValue ret = null;
		
		if(rfHandler != null){
			ret = rfHandler.handle(this, prop);
		}
		
		return ret;
	}

	public IRule getCurrentRule()
	{
		return null;
	}

	public void setCurrentRule(IRule rule)
	{
	}


	public ArrayList getOutputProperties()
	{
	    ArrayList ret = new ArrayList();
	    
	    // Get model output properties
	    Map outputs = m_model.getOutputProperties();
	    
	    // Cycle through our state entries to find outputs
	    for(int i=0; outputs != null && i<m_properties.size(); i++){
	        IStateEntry se = (IStateEntry)m_properties.get(i);
	        
	        // An entry counts as an output when its name maps to a non-null value in the model's
	        // output map, whatever its path.
	        if(outputs.get(se.getName()) != null) {
	            try
                { 
	                // Each output is a clone wrapped in a new entry with the same path, so
	                // changing the result leaves this state's properties as they were; an entry
	                // whose property cannot be cloned is left out without notice.
	                IProperty p = (IProperty)se.getProperty().clone();
	                ret.add(new ConfigStateEntry(se.getPath(), p));	                
                }
                catch (CloneNotSupportedException e)
                {
                }	            	            
	        }
	    }
	    
	    return ret;
	}	
	
	/**
	 * The copy shares the model, the parent and current items, and the handler map. Because
	 * add(IState) indexes the same entry objects, changing a property through one state's entry is
	 * seen in the other.
	 */
	public Object clone()
	{
		ConfigState copy = new ConfigState(m_model);
		
		copy.setModel(this.getModel());
		copy.setParentObject(this.getParentObject());
		copy.setCurrentObject(this.getCurrentObject());
		copy.setFunctionHandlers(m_functionHandlers);
		copy.add(this);
		// The copy shares the same log list and handler map as this state, so messages logged on
		// either one appear in both. The log is set after add, which would otherwise append the
		// list to itself.
		copy.setLog(m_messageLog);
		
		return copy;
	}
}
