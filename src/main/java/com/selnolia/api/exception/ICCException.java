/*
 * Checked exception built from a message, a cause, or both; the cause-only form reuses the cause's
 * own message.
 */
package com.selnolia.api.exception;

public class ICCException extends SelnoliaException {
  public ICCException(Exception exception) {
    super(exception.getMessage(), exception);
  }

  public ICCException(String message, Exception exception) {
    super(message, exception);
  }

  public ICCException(String message) {
    super(message);
  }

  public ICCException() {
    super();
  }
}
