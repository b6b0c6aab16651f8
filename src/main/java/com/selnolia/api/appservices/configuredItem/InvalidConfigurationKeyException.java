package com.selnolia.api.appservices.configuredItem;

/**
 * Two bills of material cannot be compared because they belong to different models.
 */
public class InvalidConfigurationKeyException extends ConfiguredItemException {

    /**
     * Being a ConfiguredItemException, it reaches every handler that catches that type.
     */
    public InvalidConfigurationKeyException(String message) {
        super(message);
    }
}
