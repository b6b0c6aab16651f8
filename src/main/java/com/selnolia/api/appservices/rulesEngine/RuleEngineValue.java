package com.selnolia.api.appservices.rulesEngine;

/**
 * A typed result holder; type -1 means no type has been set.
 */
public class RuleEngineValue implements IValue{
	
	protected Object value = null;
	protected int type = -1;
	
	public RuleEngineValue(){
		
	}
	
	public RuleEngineValue(Object value, int type){
	    this.value = value;
	    this.type = type;
	}
	
	public Object getValue(){
	    return value;
	}
	
	public int getType(){
	    return type;	
	}
	
    public void setValue(Object value){
    	this.value = value;
    }
    
    public void setType(int type){
    	this.type = type;
    }	
    
	/**
	 * this returns the value of the property as a double.  If the value
	 * is not of a numeric type (e.g. it is a string) then 0.0 is returned
	 */
	
    public double doubleValue() {
      double ret = 0.0;      
      
      // Types 1, 3, 4 and 6 are converted; type 6 is read as a Long just like type 4. Any other
      // type, including -1, gives 0.0, and a value whose class does not fit its type code throws
      // ClassCastException.
      if(getType()==IProperty.NUMERIC){
        Double r = (Double)getValue();
        ret = r.doubleValue();
      }else if(getType()==IProperty.DATE ||
                      getType()==IProperty.LONG){
	    Long l = (Long)getValue();
        ret = l.doubleValue();		
      }else if(getType()==IProperty.INTEGER){
        Integer i = (Integer)getValue();
        ret = i.doubleValue();
      }
      
      return ret;		
	}	
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		// Appending through the buffer turns a null value into "null" instead of throwing.
		buf.append(value);
		return buf.toString();
	}
	
	 /**
	  * This is a shallow copy, so the clone holds the same value object.
	  */
	 public Object clone()throws CloneNotSupportedException{
		 return super.clone();
	 }	
}
