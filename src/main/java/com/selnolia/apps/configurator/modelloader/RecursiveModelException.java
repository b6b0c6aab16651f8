package com.selnolia.apps.configurator.modelloader;

import com.selnolia.api.apps.configurator.ConfiguratorException;

/**
 * A model includes itself, directly or through its subassemblies.
 */
public class RecursiveModelException extends ConfiguratorException
{
    /**
     * ModelManager unwraps it from SAX exceptions, so callers receive it as itself.
     */
    public RecursiveModelException()
    {
        super();
    }

    public RecursiveModelException(String message)
    {
        super(message);
    }
}
