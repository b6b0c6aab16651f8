/*
 * Base checked exception whose constructors pass a message, a cause, or both straight to
 * Exception.
 */
package com.selnolia.api.exception;

public class SelnoliaException extends Exception {
  public SelnoliaException() {
    super();
  }

  public SelnoliaException(String message) {
    super(message);
  }

  public SelnoliaException(Exception exception) {
    super(exception);
  }

  public SelnoliaException(String message, Exception exception) {
    super(message, exception);
  }
}
