/*
 * Wraps a caller-supplied Map as an object cache keyed by each id's lookup key, doing every map
 * access while holding the map's own lock. A miss on an id that can restore itself calls restore
 * and stores any non-null result, so later lookups hit the map. The String and Long convenience
 * methods wrap the raw key in the matching id type and delegate to the id-based methods.
 */
package com.selnolia.caching;

import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.caching.ISelnoliaCacheId;
import com.selnolia.api.caching.ISelnoliaRestorableCacheId;
import com.selnolia.api.caching.LongCacheId;
import com.selnolia.api.caching.StringCacheId;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.Map;

/**
* class implementing simple cache interface
*/

public class 
SelnoliaCache
    implements ISelnoliaCache
{
  
  /**
   * Serves as both store and lock, so it must be non-null; other code sharing this map should
   * synchronize on it too.
   */
  private Map m_map = null;
  
  public SelnoliaCache(Map map)
  {
      m_map = map;      
  }
  
  /**
   * Restoring runs inside the lock, so other callers wait for it; a restore that throws is logged,
   * nothing is cached and the method returns null.
   */
  public Object
  getObject(ISelnoliaCacheId id)
  {
    Object ret = null;
    synchronized(m_map)
    {
      // and look for obj in cache map
      ret = m_map.get(id.getLookupKey());
      if(ConfiguratorLogger.isDebugEnabled(getClass())) {
        if(ret == null)
          ConfiguratorLogger.debug(getClass(),"CacheType: '" + m_map.getClass() + "' hashcode: '"+m_map.hashCode()+"' Cache getObject for key: '"+id.getLookupKey()+"' returned null");
        else
          ConfiguratorLogger.debug(getClass(),"CacheType: '" + m_map.getClass() + "' hashcode: '"+m_map.hashCode()+"' Cache getObject for key: '"+id.getLookupKey()+"' returned non-null object");
      }
      
      /////////////////////////////////////////////////////////////////////////////////////////////////////////////
      //if object is not in the cache but it is restorable - restore object
      if(ret == null && id instanceof ISelnoliaRestorableCacheId ) {
        ISelnoliaRestorableCacheId rid = (ISelnoliaRestorableCacheId) id;
        
        try {
          ret = rid.restore();
        }
        catch(Exception ex) {
          ConfiguratorLogger.error(getClass(),"Failure restoring the object "+id.getLookupKey(),ex);
        }
        if(ret != null)
          m_map.put(id.getLookupKey(), ret);
      }
      
    }//synchronized
    
    return(ret);
  }
  
  /**
   * Copies the keys while locked, so the caller gets a snapshot that later cache changes do not
   * alter.
   */
  public ArrayList 
  keys() 
  {
    ArrayList ret = null;
    
    synchronized(m_map) 
    {
      ret = new ArrayList(m_map.keySet());
    }
    
    return(ret);
  }
  
  public void
  setObject(ISelnoliaCacheId id, Object obj)
  {
    synchronized(m_map)
    {
      m_map.put(id.getLookupKey(), obj);
      ConfiguratorLogger.debug(getClass(),"CacheType: '" + m_map.getClass() + "' hashcode: '"+m_map.hashCode()+"' Added an object to cache with key '"+id.getLookupKey()+"'");            
    }  
  }
  
  /**
   * Returns the removed object, or null if the key was absent.
   */
  public Object
  removeObject(ISelnoliaCacheId id)
  {
    Object ret = null;
    
    synchronized(m_map)
    {
      ret = m_map.remove(id.getLookupKey());
    }
    
    return(ret);
  }
  
  
  /**
  * convenience methods
  */
  public Object
  getAttribute(String id)
  {
    return(getObject(new StringCacheId(id)));
  }
  
  public void
  setAttribute(String id, Object o)
  {
    setObject(new StringCacheId(id), o);
  }

  public Object
  removeAttribute(String id)
  {
    return(removeObject(new StringCacheId(id)));
  }
  
  public Object
  getAttribute(Long id)
  {
    return(getObject(new LongCacheId(id)));
  }
  
  public void
  setAttribute(Long id, Object o)
  {
    setObject(new LongCacheId(id), o);
  }

  public Object
  removeAttribute(Long id)
  {
    return(removeObject(new LongCacheId(id)));
  }
  
} //SelnoliaCache
