package com.selnolia.api.appservices.configuredItem;

/**
 * A bill of material could not be read, written or compared.
 */
public class ConfiguredItemException extends Exception {

    public ConfiguredItemException() {
        super();
    }

    public ConfiguredItemException(String message) {
        super(message);
    }

    /**
     * Takes an Exception, not a Throwable, so an Error cannot be wrapped as the cause.
     */
    public ConfiguredItemException(Exception e) {
        super(e);
    }

    public ConfiguredItemException(String message, Exception e) {
        super(message, e);
    }
}
