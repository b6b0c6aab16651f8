package com.selnolia.api.objmgr;

/**
 * Exception thrown by the object manager
 */

public class ObjMgrException extends RuntimeException {
  public ObjMgrException() {
    super();
  }

  /**
   * Unchecked wrapper, so reflection failures need no throws clause.
   */
  public ObjMgrException(Exception ex) {
    super(ex);
  }
}
