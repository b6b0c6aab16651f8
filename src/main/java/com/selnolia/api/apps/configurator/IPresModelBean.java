package com.selnolia.api.apps.configurator;

/**
 * Read API of a model: its items can be looked up by full path.
 */
public interface IPresModelBean extends IPresItemContainerBean
{
    /**
     * Redeclared in IModelBean with the same signature, so one implementation serves both.
     */
    public IItemBean getObject(String path) throws ConfiguratorException;
}
