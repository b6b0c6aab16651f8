package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * Thrown while a model file is read; aborts the load of the model.
 */
public class ListNotFoundException extends ConfiguratorException
{
    /**
     * Thrown by ModelMaker for a list propval that names no list read earlier, unless
     * loadModelOnErrors is set.
     */
    public ListNotFoundException(String message)
    {
        super(message);
    }
}
