/*
 * Holds the working state of a rules engine as an ordered list of path-qualified property entries,
 * plus an error flag, a stop-firing flag, a message log, the current rule and object, and a map of
 * function handlers. Lookups split a dotted name at its last dot into path and property name and
 * scan the entries in insertion order. Single-value getters return the first entry that matches,
 * while the getMatching methods collect every match through buildMatchingList. Merging and cloning
 * share the log list, the handler map and the entry or property objects instead of copying them.
 */
package com.selnolia.api.appservices.rulesEngine;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RuleEngineState
  implements IState{
	
	/**
	 * Maps a function name to its IRuleFunctionHandler; it stays null until setFunctionHandlers is
	 * called.
	 */
	protected HashMap m_functionHandlers = null;
	
	protected boolean m_isError = false;
	protected boolean m_stopFiring = false;
	
	/**
	 * Ordered list of IStateEntry objects; lookups return the first match, so earlier entries win.
	 */
	protected ArrayList m_properties = new ArrayList();
	protected ArrayList m_messageLog = new ArrayList();
	
	protected IRule m_currentRule = null;	
	
	//current object
	Object m_currentObject = null;
	
	/**
	 * Adds the same entry object qty times, so qty 3 gives three references to one entry; a qty of
	 * zero or less adds nothing.
	 */
	public void add(String path, IProperty prop, int qty){
	
	  if(qty>0){
	  	IStateEntry se = new RuleEngineStateEntry(path, prop);
	  	for(int i=0;i<qty;i++)
	  	  m_properties.add(se);	  			
	  }
	}

	public void add(IState stateToClone){
	    
	  // This replaces this state's log with the list returned by the other state, so later log
	  // calls go to that list too.
	  m_messageLog = stateToClone.getLog();
	  m_properties.addAll(stateToClone.getProperties());  
	}
	
	public void add(IState stateToClone, String prefix){
	  ArrayList props = stateToClone.getProperties();
	  for(int i=0;i<props.size();i++){
	    IStateEntry temp = (IStateEntry)props.get(i);
	    // The prefix is joined straight onto the path with no separator, so prefix "a" and path
	    // "b" give path "ab"; the property object is shared, not copied.
	    IStateEntry newEntry = new RuleEngineStateEntry(prefix+temp.getPath(), temp.getProperty());
	    m_properties.add(newEntry);
	  }
	  m_messageLog.addAll(stateToClone.getLog());
	}

	public ArrayList getProperties(){
	    return m_properties;
	}
	
	public IStateEntry getStateEntry(String path, String name){
	
	  IStateEntry se = null;   
	  for(int i=0;i<m_properties.size() && se==null;i++){
	  	IStateEntry temp = (IStateEntry)m_properties.get(i);
	  	if(temp.isMatch(path,name)){
	  	  se = temp;
	  	}
	  }
	  return se;
	}
	
	/**
	 * The name is split at its last dot, so "order.item.qty" looks up path "order.item" and name
	 * "qty", while "qty" with no dot matches that name under any path.
	 */
	public IStateEntry getStateEntry(String name){
      IStateEntry se = null;
      int index = 0;
      if((index=name.lastIndexOf("."))>=0){
        se = getStateEntry(name.substring(0, index), name.substring(index+1));
      }else{
        se = getStateEntry("*",name);
      }      
      
    	
      return se;
	}
	
	public String getStringProperty(String name)throws BadTypeException{
	  for(int i=0;i<m_properties.size();i++){
	    IStateEntry temp = (IStateEntry)m_properties.get(i);
		// Entries of another type are skipped, so a string entry found later in the list can still
		// be returned; null means no matching string entry.
		if(temp.isMatch(name) && temp.getProperty().getType()==IProperty.STRING){
		  return (String)temp.getProperty().getValue();
			}
		}
	
	  return null;
	}
	
	public IProperty getProperty(String name)throws BadTypeException{
		for(int i = 0; i<m_properties.size(); i++){
		  IStateEntry temp = (IStateEntry)m_properties.get(i);
		  if(temp.isMatch(name)){
		    return temp.getProperty();
		  }		    			
		}

		return null;
	}
	
	public Double getNumericProperty(String name)throws BadTypeException{
	  for(int i=0;i<m_properties.size();i++){
	    IStateEntry temp = (IStateEntry)m_properties.get(i);
		if(temp.isMatch(name) && temp.getProperty().getType()==IProperty.NUMERIC){
		  return (Double)temp.getProperty().getValue();
			}
		}
	
	  return null;	
	}
	
	public IListType getListProperty(String name)throws BadTypeException{
	  for(int i=0;i<m_properties.size();i++){
		IStateEntry temp = (IStateEntry)m_properties.get(i);
		if(temp.isMatch(name) && temp.getProperty().getType()==IProperty.LIST){
		  return (IListType)temp.getProperty().getValue();
			}
		}	
	  return null;
	}
	
	public Integer getIntegerProperty(String name)throws BadTypeException{
		for(int i=0;i<m_properties.size();i++){
		  IStateEntry temp = (IStateEntry)m_properties.get(i);
		  if(temp.isMatch(name) && temp.getProperty().getType()==IProperty.INTEGER){
			return (Integer)temp.getProperty().getValue();
		  	}
		}	
	 return null;
	}
	
	
    /**
     * Splits fullName the same way getStateEntry does, and keeps every entry in list order whose
     * path and name match and whose type equals the given code; a code of -1 accepts any type.
     */
    private ArrayList buildMatchingList(String fullName, int type){
      ArrayList ret = new ArrayList();
      String path = null;
      String name = null;
      
      int index = 0;
      if((index=fullName.lastIndexOf("."))>=0){
        path = fullName.substring(0, index);
        name = fullName.substring(index+1);
      }else{
        path = "*";
        name = fullName;
      }

      for(int i=0;i<m_properties.size();i++){
        IStateEntry temp = (IStateEntry)m_properties.get(i);
        int propType= temp.getProperty().getType();
        if(temp.isMatch(path,name)&&(type==-1 || propType==type)){
          ret.add(temp);
        }
      }
      
      // Callers get null rather than an empty list when nothing matches, so each caller checks for
      // null.
      if(ret.size()>0){
        return ret;
      }else{
        return null;
      }
    }
    
    public ArrayList buildMatchingEntriesList(String propName){
      return buildMatchingList(propName,-1);
    }
      
    public ArrayList getMatchingProperties(String name){
      return buildMatchingList(name, -1);
    }
      
	public String[] getMatchingStringProperties(String name){
	  // Type code 0 selects entries whose values are cast to String; each getMatching method below
	  // pairs its type code with the cast it makes.
	  ArrayList vals = buildMatchingList(name, 0);

	  if(vals!=null){
	    String[] ret = new String[vals.size()];
	    for(int i=0;i<vals.size();i++){
		  IStateEntry temp = (IStateEntry)vals.get(i);
		  IProperty p = temp.getProperty();
		  String v = (String)p.getValue();
		  ret[i] = v;
	  	}
	  return ret;
	  }
      
	  return null;
	}
    
    public double[] getMatchingNumericProperties(String name){
      ArrayList vals = buildMatchingList(name, 1);
        
      if(vals!=null){
        double[] ret = new double[vals.size()];
        for(int i=0;i<vals.size();i++){
          IStateEntry temp = (IStateEntry)vals.get(i);
          IProperty p = temp.getProperty();
          Double v = (Double)p.getValue();
          ret[i] = v.doubleValue();
        }
      return ret;
      }
      
      return null;
    }

    public IListType[] getMatchingListProperties(String name){
      ArrayList vals = buildMatchingList(name, 2);
        
      if(vals!=null){
        IListType[] ret = new IListType[vals.size()];
        for(int i=0;i<vals.size();i++){
          IStateEntry temp = (IStateEntry)vals.get(i);
          IProperty p = temp.getProperty();
          IListType v = (IListType)p.getValue();
          ret[i] = v;
          
        }
      return ret;
      }
      
      return null;
    }
    
    public int[] getMatchingIntegerProperties(String name){
      ArrayList vals = buildMatchingList(name, 3);
        
      if(vals!=null){
        int[] ret = new int[vals.size()];
        for(int i=0;i<vals.size();i++){
          IStateEntry temp = (IStateEntry)vals.get(i);
          IProperty p = temp.getProperty();
          Integer v = (Integer)p.getValue();
          ret[i] = v.intValue();
        }
        return ret;
      }
      
      return null;
    }
	
	public boolean exists(String property){
      ArrayList ret = buildMatchingList(property, -1);
      // A non-null result from buildMatchingList always holds at least one entry, so the null
      // check alone decides the answer.
      if(ret!=null && ret.size()>0){
        return true;
      }else{
        return false;
      }
	}
	
	public boolean getIsError(){
		return m_isError;
	}
	
	public void setIsError(boolean err){
		m_isError = err;
	}	
	
    public void setStopFiring(boolean stop){
    	m_stopFiring = stop;
    }
    
    public boolean getStopFiring(){
    	return m_stopFiring;
    }
	
	public void log(String message){
		m_messageLog.add(message);
	}
	
	public ArrayList getLog(){
		return m_messageLog;
	}
	
	public void setLog(ArrayList log){
	    m_messageLog = log;
	}
		
	/**
	 * Writes one line per entry in the form "    path.name:int =5", with list values joined by ",
	 * " inside braces.
	 */
	public String getStateDump(){
	   int count = 0;
	   int i = 0;
	   StringBuffer ret = new StringBuffer();
	   ret.append("current state\n{\n");
	   
	   for(i=0;i<m_properties.size();i++){
	     IStateEntry se = (IStateEntry)m_properties.get(i);
	     IProperty prop = se.getProperty();
	     // The path and dot are written before the try block, so a line that fails still shows
	     // which entry failed.
	     ret.append("    ").append(se.getPath()).append(".");
	     try{
	       if(prop.getType()==IProperty.INTEGER ){
	         int value = ((Integer)prop.getValue()).intValue();
	         ret.append(prop.getName()).append(":int =").append(value);
	       }else if(prop.getType()==IProperty.NUMERIC ){
			 double value = ((Double)prop.getValue()).doubleValue();
			 ret.append(prop.getName()).append(":numeric =").append(value);
	       }else if(prop.getType()==IProperty.LONG ){
			 long value = ((Long)prop.getValue()).longValue();	                 
			 ret.append(prop.getName()).append(":long =").append(value);
	       }else if(prop.getType()==IProperty.BIGNUMBER ){
			 Object value = prop.getValue();	                 
			 // A BIGNUMBER property with a null value leaves only "path." on its line.
			 if(value != null) ret.append(prop.getName()).append(":bignumb =").append(value.toString());
	       }else if(prop.getType()==IProperty.STRING ){
			 String value = (String)prop.getValue();
			 ret.append(prop.getName()).append(":string =").append(value);
	       }else if(prop.getType()==IProperty.LIST ){
			 IListType value = (IListType)prop.getValue();
			 List values = value.getValues();
			 Iterator j = values.iterator();
			 int valcount = 0; 
			 ret.append(prop.getName()).append(":list ={");
			 while( j.hasNext() ) {
				 String val = (String)j.next();
				 if(valcount >0) ret.append(", ").append(val);
				 else ret.append(val);
				 valcount++;
			 }
			 ret.append("}");
	       }
	     }catch(Exception e){
	       // A failed cast or value lookup marks only this entry, and the dump goes on with the
	       // next one.
	       ret.append(prop.getName()).append(":ERROR RETRIEVING");	       
	       //could not retrieve the value - it might not be a valid property
		   //or an error might have occurred
		  
	     }
	   	 ret.append("\n");	   	 
	   }
	   ret.append("}\n");
	   return ret.toString();
	}
	
	public void dumpState(){
		ConfiguratorLogger.debug(getClass(), getStateDump());		
	}
	
    /*
     * gets the current object in context
     * */
    
    public Object getCurrentObject(){
      return m_currentObject;    	
    }
    
    /*
     * sets the current object in context
     * */
    
    public void setCurrentObject(Object o){
    	m_currentObject = o;
    }
	
    public void setFunctionHandlers(HashMap funcs){
    	m_functionHandlers = funcs;
    }
    
    /**
     * setFunctionHandlers must be called first, because with no map the lookup throws a
     * NullPointerException; when no handler is registered under f, the result is null.
     */
    public IValue callFunction(String f, String prop){
      f.toLowerCase();
      // The lookup uses f exactly as passed in, since the result of toLowerCase on the line above
      // is not assigned.
      IRuleFunctionHandler rfHandler = (IRuleFunctionHandler)m_functionHandlers.get(f);
      IValue ret = null;
      if(rfHandler!=null){
        ret = rfHandler.handle(this, prop);
      }
      
      return ret;
    }
    
    public IRule getCurrentRule(){
      return m_currentRule;
    }
    
    public void setCurrentRule(IRule r){
      m_currentRule = r;
    }
    
    public Object clone(){
      // The new state gets the same entry objects, handler map and log list as this one, so
      // changes to a shared entry or to the log show in both states.
      RuleEngineState newState = new RuleEngineState();
      newState.add(this);
      newState.setFunctionHandlers(m_functionHandlers);
      newState.setLog(this.getLog());
      return (Object)newState;
    }
    
	public Object getParentObject(){
		// This state keeps no parent, so the getter always returns null and the setter ignores its
		// argument.
		return null;
	}
	
	public void setParentObject(Object parent){
		
	}
}
