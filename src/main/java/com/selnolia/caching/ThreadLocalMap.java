package com.selnolia.caching;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a java.util.Map implmentation backed by
 * java.lang.ThreadLocal.  It allows a simple Map API that can 
 * hold references to objects for the duration of a given thread.
 * 
 */
public 
class 
ThreadLocalMap
extends BaseMap
{
  /**
   * Static, so all ThreadLocalMap instances on one thread share a single map, and any instance
   * sees entries put by another.
   */
  private static ThreadLocal m_threadLocal = new ThreadLocal();

  /**
   * Constructor
   * 
   */
  public 
  ThreadLocalMap()
  {
    super();
  } // End ThreadLocalMap()


  /**
   * Constructor
   * 
   */
  public 
  ThreadLocalMap(Map c)
  {
    super(c);
  } // End ThreadLocalMap(Map)

  protected java.util.Map
  getDelegateMap()
  {
    Map ret = (Map) m_threadLocal.get();
    if( ret == null )
    {
      ret = new HashMap();
      // Entries stay until the thread ends or they are cleared; pooled threads carry them into
      // later work.
      setDelegateMap(ret);
    }

    return ret;
  } // End getDelegateMap()

  protected void
  setDelegateMap(Map d)
  {
    if( d == null )
      m_threadLocal.set(new HashMap());
    else
      m_threadLocal.set(d);
  } // End setDelegateMap(Map)

} // End ThreadLocalMap
