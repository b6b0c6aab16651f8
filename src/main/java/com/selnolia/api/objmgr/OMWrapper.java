/*
 * Static entry points that forward every lookup to the single ObjManager held by OMFactory, so
 * callers need no instance of their own. getObjectByName takes a name that the manager maps to a
 * class name or uses directly, while getObject takes a Class and looks up its name. The overloads
 * with up to eight arguments and the varargs ones all end in the manager's varargs lookup, which
 * picks a public constructor matching the arguments.
 */
package com.selnolia.api.objmgr;

/**
 * Simple class to use the object manager so that clients don't have
 * to create and configure one in order to perform some work.
 */
public class OMWrapper {
  
  /**
   * Read once when this class initializes; because OMFactory hands out a shared instance, maps
   * loaded into OMFactory.getObjManager() also apply to lookups made here.
   */
  protected static ObjManager m_objManager = OMFactory.getObjManager();
  
  /**
   * With no arguments the manager receives an empty array and uses the class's public no-argument
   * constructor.
   */
  public static Object getObjectByName(String name) {
    return m_objManager.getObjectByName(name);
  }  

  /**
   * Each fixed-arity overload passes its arguments in order as the array; a null argument fits any
   * constructor parameter in the manager's matching, since its type cannot be read.
   */
  public static Object getObjectByName(String name, Object arg1)  {
    return m_objManager.getObjectByName(name, arg1);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2) {
    return m_objManager.getObjectByName(name, arg1, arg2);
  }

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3, arg4);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3, arg4, arg5);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3, arg4, arg5, arg6);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
  }  

  public static Object getObjectByName(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    return m_objManager.getObjectByName(name, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
  }  

  /**
   * Chosen for nine or more arguments, or for an Object[] passed directly, which is forwarded as
   * the argument list itself rather than as one argument.
   */
  public static Object getObjectByName(String name, Object... args) {
    return m_objManager.getObjectByName(name, args);
  }
  
  

  /**
   * Same as getObjectByName with the class's name, so a map entry keyed by that name can redirect
   * the request to another class.
   */
  public static Object getObject(Class exemplar)  {
    return m_objManager.getObject(exemplar);
  }  

  /**
   * These overloads mirror the getObjectByName ones, passing the arguments to the manager's
   * getObject varargs form in order.
   */
  public static Object getObject(Class exemplar, Object arg1)  {
    return m_objManager.getObject(exemplar, arg1);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2) {
    return m_objManager.getObject(exemplar, arg1, arg2);
  }

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3, Object arg4) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3, arg4);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3, arg4, arg5);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3, arg4, arg5, arg6);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
  }  

  public static Object getObject(Class exemplar, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
    return m_objManager.getObject(exemplar, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
  }  

  /**
   * As with the varargs getObjectByName, an explicit array is passed through as the argument list.
   */
  public static Object getObject(Class exemplar, Object... args) {
    return m_objManager.getObject(exemplar, args);
  }
}
