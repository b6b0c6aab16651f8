/*
 * Pairs a path string with one property, and tests whether that pair matches a path and name,
 * where "*" in either part matches anything. A dotted name is split at its last dot, and a name
 * with no dot matches under any path.
 */
package com.selnolia.api.appservices.rulesEngine;

public class RuleEngineStateEntry implements IStateEntry{

	protected String m_path = null;
	protected IProperty m_prop = null;
	
	public RuleEngineStateEntry(){
		m_path = "";
	}
	
	public RuleEngineStateEntry(String path, IProperty prop){
		// A null path is stored as "", so isMatch never compares against null.
		if(path!=null)
			m_path = path;
		else
			m_path = "";
		m_prop = prop;
	}
	
	public void setPath(String p){
		m_path = p;
	}
	
	public String getPath(){
		return m_path;
	}
	
	public void setProperty(IProperty prop){
		m_prop = prop;
	}
	
	public IProperty getProperty(){
		return m_prop;
	}
	
	public String getName(){
		if(m_prop!=null){
			return m_prop.getName();
		}else{
			return null;
		}
	}	
	
	/**
	 * The property must be set before this is called, because a non-"*" name is compared with
	 * m_prop.getName().
	 */
	public boolean isMatch(String path, String name){
		if(
		  ( path.compareTo("*")==0 || path.compareTo(m_path)==0 ) &&
		  ( name.compareTo("*")==0 || name.compareTo(m_prop.getName())==0 )
		){
		  return true;
		}else{
		  return false;
		}
	}
    
    public boolean isMatch(String name){
      int index = 0;
      if((index=name.lastIndexOf("."))>=0){
        return isMatch(name.substring(0,index),name.substring(index+1));
      }else{
        return isMatch("*",name);      
      }
    }
}
