package com.selnolia.caching;

import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a java.util.Map implmentation backed by
 * the ApplicationContext's Session Scope.  It allows
 * a simple Map API that can hold references to objects for the
 * duration of the HttpSession lifecycle.
 * 
 */
public 
class 
SessionMap
extends BaseMap
{
  /**
   * The class name is the session attribute key, so all SessionMap instances in a session share
   * one underlying map.
   */
  private static String m_keyName = SessionMap.class.getName();

  /**
   * Constructor
   * 
   */
  public 
  SessionMap()
  {
    super();
  } // End SessionMap()


  /**
   * Constructor
   * 
   */
  public 
  SessionMap(Map c)
  {
    super(c);
  } // End SessionMap(Map)


  protected java.util.Map
  getDelegateMap()
  {
    IApplicationContext context = ContextHolder.get();
    // Entries live as long as the session; with no context bound to the thread this call fails.
    Map ret = (Map) context.getSessionAttribute(m_keyName);
    if( ret == null )
    {
      ret = new HashMap();
      // Stores the new map in the session so later requests of that session reuse it.
      setDelegateMap(ret);
    }

    return ret;
  } // End getDelegateMap()


  protected void
  setDelegateMap(Map d)
  {
    IApplicationContext context = ContextHolder.get();
    if( d == null )
      context.setSessionAttribute(m_keyName, new HashMap());
    else
      context.setSessionAttribute(m_keyName, d);
  } // End setDelegateMap(Map)

  
} // End SessionMap
