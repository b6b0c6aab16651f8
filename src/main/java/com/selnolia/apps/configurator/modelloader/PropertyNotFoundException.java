package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * Thrown while a model file is read; aborts the load of the model.
 */
public class PropertyNotFoundException extends ConfiguratorException
{
    /**
     * Only the message is kept. No cause is attached.
     */
    public PropertyNotFoundException(String message)
    {
        super(message);
    }
}
