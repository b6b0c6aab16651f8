package com.selnolia.api.apps.configurator;

import java.util.ArrayList;
import java.util.Map;

/**
 * The root of a loaded model: looks items up by path and id, carries the messages of a
 * configuration run and the input/output property definitions.
 */
public interface IModelBean extends IItemContainerBean, IPresModelBean
{
    /**
     * Declares ConfiguratorException, while getChild(String) reports a missing item as null.
     */
    public IItemBean getObject(String path) throws ConfiguratorException;
    /**
     * Declares no checked exception, unlike getParentObject.
     */
    public IItemBean getObject(int id);
    /** The container holding the item of this id. */
    public IItemBean getParentObject(int id) throws ConfiguratorException;
    /** The item at this full path, or null. */
    public IItemBean getChild(String path);
    /** Adds child to parent; id -1 lets the model assign the next free id. */
    public void addObject(IOptionClassBean parent, IItemBean child, int id);

    public String getCatalogOrgCode();
    /**
     * The key this model is stored under in IConfigCache: the resolved model file name.
     */
    public String getCacheKey();
    public void setCacheKey(String key);
    public String getModelName();
    public void setModelName(String name);

    /**
     * Also set by setMessage when an error message is added.
     */
    public boolean getHasErrors();
    public void setHasErrors(boolean hasErrors);
    public ArrayList getMessages();
    /** Adds a message of the current run; an error message marks the model as having errors. */
    public void setMessage(IMessageBean message);

    /** Property name to Integer type code. */
    public Map getInputProperties();
    /** Property name to Integer type code. */
    public Map getOutputProperties();
    public String getPropertyScope(String propertyName);

    public boolean isDirty();
    public void setDirtyFlag();

    public void setFileSize(long size);
    public long getFileSize();
}
