package com.selnolia.api.apps.configurator;

/**
 * A reference to another model (or a class or item of it) embedded in a model.
 */
public interface ISubAssembly extends IItemBean
{
    public String getModelName();
    public void setModelName(String value);
    /** 0 model, 1 class, 2 item. */
    public int getSubassemblyType();
    /**
     * Takes the same codes getSubassemblyType returns: 0 model, 1 class, 2 item.
     */
    public void setSubassemblyType(int type);
    public boolean isModelLoaded();
    public void setLoaded(boolean flag);
    public IItemBean getModel() throws ConfiguratorException;
}
