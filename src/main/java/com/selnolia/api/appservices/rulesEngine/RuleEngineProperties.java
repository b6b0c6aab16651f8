/*
 * Keeps properties in a HashMap keyed by name, each stored as a new RuleEngineProperty built from
 * a name, a value and a type code. Typed setters choose the code. Typed getters look up the name
 * and return null or zero when it is absent; every typed getter except getNumeric throws
 * BadTypeException when the stored code differs. getMatching filters keys by '*' patterns and an
 * optional type code. clone copies each entry into a fresh list through set(IProperty).
 */
package com.selnolia.api.appservices.rulesEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 *  Simple dictionary for name/value pairs.
 */
public class RuleEngineProperties implements IPropertyList {

    /**
     * Never null after construction; each value is the IProperty put by a setter, keyed by the
     * property's name.
     */
    protected Map m_properties;
	
    public RuleEngineProperties() {
        m_properties = new HashMap();
    }
	
    /**
     * Starts empty, then copies every entry of the given list through set(IPropertyList),
     * rebuilding each as a new RuleEngineProperty.
     */
    public RuleEngineProperties(IPropertyList listToClone) {
        m_properties = new HashMap();
		
        set(listToClone);
		
    }
	
	/**
	 * Tests for a non-null mapping, so a key mapped to null reads as absent.
	 */
	public boolean exist(String name) {
		if(m_properties.get(name) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when a non-null entry existed and was removed.
	 */
	public boolean remove( String name ) {
		if( exist( name ) ) {
			m_properties.remove(name);
			 return true;
		}
		 return false;
	}
	
	/**
	 * Existing entries win: only keys this list lacks are copied. For example, merging a source
	 * with keys {b, c} into a list holding {a, b} adds only c.
	 */
	public void set(IPropertyList listToClone) {
		// Items already present are NOT overridden.
		Set keySet = listToClone.keySet();
		Iterator i = keySet.iterator();
		while (i.hasNext()) {
		    String key = (String) i.next();
		    if (!this.exist(key)) {
			IProperty prop = listToClone.get(key);
			this.set(prop);
		    }
		}
	}
	
    /**
     * The map key comes from prop.getName(); a null prop throws NullPointerException.
     */
    public void set(IProperty prop) {
        set(prop.getName(), prop.getValue(), prop.getType());
    }

    
    /**
     * Each put replaces any earlier entry under the name, whatever its type, and nothing checks
     * that the value fits the type code.
     */
    public void set(String name, Object value, int type) {
		m_properties.put(name, new RuleEngineProperty(name,value, type));
    }
	


	public void set(String name, String value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.STRING));
    }

    
    public void set(String name, IListType value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.LIST));
    }

    

    public void set(String name, Long value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.LONG));
    }


	/**
	 * getLong accepts the DATE code, but getMatching with the LONG code will not return these
	 * entries.
	 */
	public void setDate(String name, Long value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.DATE));
    }


    public void set(String name, Double value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.NUMERIC));
    }


    /**
     * Boxes the number into a Double so that getDouble's cast and getNumeric can read it back.
     */
    public void set(String name, double value) {
		m_properties.put(name, new RuleEngineProperty(name, new Double(value), IProperty.NUMERIC));
    }


    public void set(String name, double value, boolean onlyIfUnset ) {
		throw new UnsupportedOperationException();
    }
	

    
    public void set(String name, Integer value) {
		m_properties.put(name, new RuleEngineProperty(name,value, IProperty.INTEGER));
    }
    
    /**
     * Boxes the number into an Integer so that getInt's cast succeeds.
     */
    public void set(String name, int value) {
		m_properties.put(name, new RuleEngineProperty(name, new Integer(value), IProperty.INTEGER));
    }


    public void set( String name, IProperty prop) {
		throw new UnsupportedOperationException();		
    }
	
	public void addProp( IProperty prop) {
		throw new UnsupportedOperationException();		
    }


	/**
	 * Raw lookup with no type check; returns null when the name is absent.
	 */
	public IProperty get(String name) {
 		return( (IProperty) m_properties.get(name) );
	}

	
	/**
	 * Returns null when absent and throws BadTypeException when the entry has any code other than
	 * STRING.
	 */
	public String getString(String name) {
		IProperty prop = (IProperty)m_properties.get(name);
		if (prop != null ) {
			if( prop.getType() == IProperty.STRING) {
				return ((String)prop.getValue());
			}
			throw new BadTypeException();
		} 
			return null;
	}

	public IListType getList(String name) {
		IProperty prop = (IProperty)m_properties.get(name);
		if (prop != null ) {
			if( prop.getType() == IProperty.LIST) {
				return (IListType)prop.getValue();
			} 
			throw new BadTypeException();
		} 
			return null;
	}

	/**
	 * Never throws BadTypeException: a missing entry, a non-NUMERIC code or a null value all give
	 * null. The value is parsed from its text, and blank text or "none" becomes 0.0. For example,
	 * a stored " none " trims to "none" and yields 0.0, while text that is not a number throws
	 * NumberFormatException.
	 */
	public Double getNumeric(String name) {
		IProperty prop = (IProperty)m_properties.get(name);

		if( prop != null && prop.getType() == IProperty.NUMERIC ) {			
			Object numObject = prop.getValue();	
			if(numObject != null) {
				if( numObject.toString().trim().equals("")) {
				       return new Double(0.00);
				}
				if( numObject.toString().trim().equals("none")) {
				       return new Double(0.00);
				}
				return new Double(numObject.toString());
			}
		} 
		return null;
	}

	/**
	 * Casts the stored value straight to Double and unboxes it; returns 0.0 when the name is
	 * absent.
	 */
	public double getDouble(String name) {
		IProperty prop = (IProperty)m_properties.get(name);
		if (prop != null ) {
			if( prop.getType() == IProperty.NUMERIC ) {
				Double d = (Double)prop.getValue();
				return d;
			}
			throw new BadTypeException();
		} 
		return 0.0;
	}


	/**
	 * Accepts both the LONG and DATE codes and returns the stored Long as is; returns null when
	 * absent.
	 */
	public Long getLong( String name) {
		IProperty prop = (IProperty)m_properties.get( name);
		if( prop != null) {
			if( prop.getType() == IProperty.LONG || prop.getType() == IProperty.DATE) {
				Long l = (Long)prop.getValue();
				return l;
			}
			throw new BadTypeException();
		} 
		return( null );
	}


	/**
	 * Parses the value's text as getNumeric does, with blank text or "none" giving 0. Unlike
	 * getNumeric, a non-INTEGER code and an INTEGER entry with a null value both fall through to
	 * BadTypeException.
	 */
	public Integer getInteger(String name) {
		IProperty prop = (IProperty)m_properties.get(name);
		if (prop != null ) {
			if( prop.getType() == IProperty.INTEGER ) {
				Object intObj = prop.getValue();	
				if(intObj != null) {
					if( intObj.toString().trim().equals("")) {
						return new Integer(0);
					}
					if( intObj.toString().trim().equals("none")) {
						return new Integer(0);
					}
					return new Integer( intObj.toString());
				}
			}
			throw new BadTypeException();
		} 
			return null;
	}

	/**
	 * Returns 0 when the name is absent, which a caller cannot tell apart from a stored 0.
	 */
	public int getInt(String name) {
		IProperty prop = (IProperty)m_properties.get(name);
		if (prop != null ) {
			if( prop.getType() == IProperty.INTEGER ) {
				Integer i = (Integer)prop.getValue();
				return i;
			}
			throw new BadTypeException();
		}
		return 0 ;
	}



    /**
     * HashMap's live key view: removing a key from it removes that entry from this list.
     */
    public Set keySet() {
		return (m_properties.keySet() );
    }
	
	public Iterator values() {
		return( m_properties.values().iterator());
	}
    
    
    /**
     * Four pattern forms are tested in this order. '*x*' keeps keys containing x, '*x' keeps keys
     * ending in x, 'x*' keeps keys starting with x, and a plain 'x' also keeps keys ending in x.
     * Each hit is added only if typeCode is UNDEFINED or equals the property's code.
     */
    public ArrayList getMatching(String props, int typeCode) {
		String match;
		
		/** 
		 * SHOULD REALLY USE REGULAR EXPRESSIONS.
		 */
		ArrayList ret = new ArrayList();
		
		// The length check sends a lone "*" to the next branch, where the empty suffix matches
		// every key, so "*" returns every entry.
		if( props.length() > 1 && props.startsWith("*") && props.endsWith("*")) {
			match = props.substring(1,props.length() -1 );		
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if(key.indexOf(match) >= 0) {
					IProperty prop = get(key);
					if( typeCode == IProperty.UNDEFINED
						|| prop.getType() == typeCode) {
						// OK, it's a type match.
						ret.add( prop );
					}
				}
			}		
		} else 	if( props.startsWith("*")) {
			match = props.substring(1,props.length());		
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if( key.endsWith( match) ) {
					IProperty prop = get(key);
					if( typeCode == IProperty.UNDEFINED
						|| prop.getType() == typeCode) {
						// OK, it's a type match.
						ret.add( prop);
					}
				}
			}		
		} else if( props.endsWith("*")) {
			match = props.substring(0,props.length() -1 );		
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				if( key.startsWith( match) ) {
					IProperty prop = get(key);
					if( typeCode == IProperty.UNDEFINED
						|| prop.getType() == typeCode) {
						// OK, it's a type match.					
						ret.add(prop);
					}
				}
			}		
		} else {
			// No wildcard.		
			match = props;
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				// Even without a wildcard this is a suffix test: the pattern "rate" matches both
				// "rate" and "taxrate".
				if( key.endsWith(match)) {
					IProperty prop = get(key);
					if( typeCode == IProperty.UNDEFINED
						|| prop.getType() == typeCode) {
						// OK, it's a type match.					
						ret.add(prop);
					}
				}
			}		
		}
		// Callers must check for null, because an empty result comes back as null rather than as
		// an empty list.
		if( ret.size( ) > 0 ) {
			return ret;
		} else {
			return null;
		}
	}
	
    /**
     * Passing UNDEFINED as the type code turns off type filtering.
     */
    public ArrayList getMatching(String props ) {
		return( this.getMatching(props, IProperty.UNDEFINED));
    }


	public String toString() {
        return m_properties.toString();
    }

    /**
     * Prints {name:type =value, ...} to standard output. count only records that the first entry
     * is done, so later entries get a ", " before them. Only the INTEGER, NUMERIC, STRING and LIST
     * codes print a body; an entry with any other code prints just its separator.
     */
    public void dump() {
        Set keySet = keySet();
        Iterator i = keySet.iterator();
        int count = 0;
		System.out.print("{");        
		while (i.hasNext()) {
            String key = (String) i.next();
            IProperty prop = get(key);
			
			if (count > 0) {
				System.out.print(", ");
			} else {
				count++;
			}
		
			try {
				if( prop.getType() == IProperty.INTEGER ) {
					int value = getInt(prop.getName());				
					System.out.print(
								 prop.getName() + ":int =" + value);
				} else if( prop.getType() == IProperty.NUMERIC ) {
					double value = getDouble(prop.getName());				
					System.out.print(
							 prop.getName() + ":numeric =" + value);				
				} else if( prop.getType() == IProperty.STRING ) {
					String value = getString(prop.getName());		
					System.out.print(
							 prop.getName() + ":string =" + value);
				} else if( prop.getType() == IProperty.LIST ) {
					IListType value = getList(prop.getName());
					List values = value.getValues();
					Iterator j = values.iterator();
					int valcount = 0;
					System.out.print(prop.getName()+ ":list ={");        
					while (j.hasNext()) {
						// List items are cast to String; any other element type ends in the catch
						// below, after part of the list has already printed.
						String val = (String) j.next();						
						if (valcount > 0) {
							System.out.print(", "+val);
						} else {
							System.out.print(val);
						}
						valcount++;
					}					
					System.out.print("}");        
				}
			} catch (Exception e) {
				// Any exception while reading one entry is reported inline, and printing carries
				// on with the next entry.
				System.out.print(				
								 prop.getName() + ":ERROR RETRIEVING");
			}
		}
		System.out.println( "}");
    }


    /**
     * Hands out the backing map itself, so changes made through it bypass the typed setters.
     */
    public HashMap getProperties(){
		return( (HashMap)m_properties);
    }
	
    
    /**
     * Re-adds every entry to a new list through set(IProperty), so each entry becomes a new
     * RuleEngineProperty built from the same name, value and type. If an exception occurs, a
     * message is printed and whatever was copied so far is returned.
     */
    public Object clone() {
        RuleEngineProperties clone = null;
		
        try {
			clone = new RuleEngineProperties();
			
			Set keySet = keySet();
			Iterator i = keySet.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				IProperty obj = get(key);
				clone.set( obj);
			}
        } catch (Exception e) {
            System.out.println(" Properties:Exception " + e.toString());
        }
		
        return (Object)clone;
    }
	

	 public IPropertyList deepClone() {
		 throw new UnsupportedOperationException();
	 }
}
