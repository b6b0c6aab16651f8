package com.selnolia.caching;

import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a java.util.Map implmentation backed by
 * the ApplicationContext's Request Scope.  It allows
 * a simple Map API that can hold references to objects for the
 * duration of the HttpRequest lifecycle.
 * 
 */
public 
class 
RequestMap
extends BaseMap
{
  /**
   * The class name is the attribute key, so every RequestMap in one request shares the same
   * underlying map.
   */
  private static String m_keyName = RequestMap.class.getName();

  /**
   * Constructor
   * 
   */
  public 
  RequestMap()
  {
    super();
  } // End RequestMap()

  /**
   * Constructor
   * 
   */
  public 
  RequestMap(Map c)
  {
    super(c);
  } // End RequestMap(Map)

  protected Map
  getDelegateMap()
  {
    IApplicationContext context = ContextHolder.get();
    // Requires a context bound to the current thread by ContextHolder; without one this call
    // fails.
    Map ret = (Map) context.getAttribute(m_keyName);
    if( ret == null )
    {
      ret = new HashMap();
      // Stores the new map in the request so later calls in the same request see the same entries.
      setDelegateMap(ret);
    }

    return ret;
  } // End getDelegateMap()

  protected void
  setDelegateMap(Map d)
  {
    IApplicationContext context = ContextHolder.get();
    if(d == null )
      context.setAttribute(m_keyName, new HashMap());
    else
      context.setAttribute(m_keyName, d);
  } // End setDelegateMap(Map)
  
} // End RequestMap
