/*
 * Unchecked rule-engine exception, thrown when a stored property carries a different type code
 * than the typed getter that reads it expects.
 */
package com.selnolia.api.appservices.rulesEngine;

public class BadTypeException extends RuleEngineException {

  public BadTypeException() {
    super();
  }

  public BadTypeException(String s) {
    super(s);
  }

  public BadTypeException(Exception e) {
    super(e);
  }

  public BadTypeException(String s, Exception e) {
    super(s, e);
  }
}
