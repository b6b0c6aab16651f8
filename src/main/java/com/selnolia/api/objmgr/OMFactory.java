/*
 * Holds one ObjManager, created when the class loads and returned by every call.
 */
package com.selnolia.api.objmgr;

public class OMFactory {
  
  private static ObjManager m_objManager = new ObjManager();
  
  public static ObjManager getObjManager() {
    return m_objManager;
  }
}
