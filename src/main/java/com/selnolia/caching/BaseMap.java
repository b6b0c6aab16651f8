package com.selnolia.caching;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a Map that is a delegate to some other Map.
 * It includes all necessary methods from the java.util.Map interface.
 * 
 */
public 
abstract class 
BaseMap
implements java.util.Map
{

  protected abstract java.util.Map 
  getDelegateMap();

  protected abstract void 
  setDelegateMap(java.util.Map m);

  /**
   * Constructor
   * 
   */
  public 
  BaseMap()
  {
    // Subclasses must treat null as a request for a fresh empty map, because every method below
    // dereferences the delegate without a null check. An existing shared map is kept as is.
    if (getDelegateMap() == null)
    {
      setDelegateMap(null);
    }
  } // End BaseMap()


  /**
   * Constructor
   * 
   */
  public 
  BaseMap(Map c)
  {
    // Runs before subclass fields are initialized, so setDelegateMap must not rely on instance
    // state; the subclasses here only use static fields.
    setDelegateMap(c);
  } // End BaseMap(Map)

  public int
  size()
  {
    Map map = getDelegateMap();
    return map.size();
  } // End size()

  public boolean
  isEmpty()
  {
    Map map = getDelegateMap();
    return map.isEmpty();
  } // End isEmpty()

  public boolean
  containsKey(Object key)
  {
    Map map = getDelegateMap();
    return map.containsKey(key);
  } // End containsKey(Object)

  public boolean
  containsValue(Object value)
  {
    Map map = getDelegateMap();
    return map.containsValue(value);
  } // End containsValue(Object)

  public Object
  get(Object key)
  {
    Map map = getDelegateMap();
    return map.get(key);
  } // End get(Object)

  public Object
  put(Object key, Object value)
  {
    Map map = getDelegateMap();
    return map.put(key, value);
  } // End put(Object, Object)

  public Object
  remove(Object key)
  {
    Map map = getDelegateMap();
    return map.remove(key);
  } // End remove(Object)

  public void
  putAll(Map t)
  {
    Map map = getDelegateMap();
    map.putAll(t);
  } // End putAll(Map)

  public void
  clear()
  {
    Map map = getDelegateMap();
    map.clear();
  } // End clear()

  public Set
  keySet()
  {
    Map map = getDelegateMap();
    return map.keySet();
  } // End keySet()

  public Collection
  values()
  {
    Map map = getDelegateMap();
    return map.values();
  } // End values()

  public Set
  entrySet()
  {
    Map map = getDelegateMap();
    return map.entrySet();
  } // End entrySet()

  /**
   * Equality and hash come from the current delegate, so two wrappers over the same scope compare
   * equal and the result changes as the scope changes.
   */
  public boolean
  equals(Object o)
  {
    Map map = getDelegateMap();
    return map.equals(o);
  } // End equals(Object)

  public int
  hashCode()
  {
    Map map = getDelegateMap();
    return map.hashCode();
  } // End hashCode()

} // End BaseMap
