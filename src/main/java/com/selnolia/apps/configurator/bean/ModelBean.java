package com.selnolia.apps.configurator.bean;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IItemContainerBean;
import com.selnolia.api.apps.configurator.IMessageBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPresItemContainerBean;
import com.selnolia.apps.configurator.model.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The root of a loaded model. Besides its children it keeps object maps (item by full name, by
 * id, and the container of each id; built by createObjectMaps once the names and ids are fixed),
 * the property definitions of the model file (name or id to a ConfigProperty carrying type and
 * scope), and the messages and error flag of the current configuration run.
 */
public class ModelBean extends AbstractItemBean implements IModelBean {

    public final static String GLOBAL_SCOPE = "global";
    public final static String LOCAL_SCOPE = "local";

    protected String m_catalogOrgCode = null;
    protected ArrayList m_children = new ArrayList();
    protected HashMap m_propertyMap = null;
    protected HashMap m_pathMap = null;
    protected HashMap m_idMap = null;
    protected HashMap m_parentMap = null;
    protected int m_nextId = 0;
    protected ArrayList m_messages = new ArrayList();
    protected boolean m_hasErrors = false;
    protected boolean m_dirty = false;
    protected String m_cacheKey = null;
    protected String m_modelName = null;
    protected long m_fileSize = 0;

    public ModelBean() {
    }

    public ModelBean(String catalogOrgCode) {
        m_catalogOrgCode = catalogOrgCode;
    }

    @Override
    public int getType() {
        return MODEL;
    }

    public String getCatalogOrgCode() {
        return m_catalogOrgCode;
    }

    public ArrayList getChildren() {
        return m_children;
    }

    public void addChild(IItemBean child) {
        m_children.add(child);
    }

    public void removeChild(IItemBean child) {
        m_children.remove(child);
    }

    // ---- object maps

    /**
     * Indexes every item of the tree by full name and id, and records the container of each id.
     * Ids added later by addObject continue after the highest id found.
     */
    public void createObjectMaps() {
        // The maps are built into locals and assigned at the end, so the fields keep the old maps
        // until indexing has finished.
        HashMap pathMap = new HashMap();
        HashMap idMap = new HashMap();
        HashMap parentMap = new HashMap();
        // Restarted so the next id reflects only the ids in the tree now; items with ids 0 to 41
        // leave it at 42.
        m_nextId = 0;
        index(this, null, pathMap, idMap, parentMap);
        m_pathMap = pathMap;
        m_idMap = idMap;
        m_parentMap = parentMap;
    }

    private void index(IItemBean item, IItemBean parent, HashMap pathMap, HashMap idMap, HashMap parentMap) {
        Integer id = Integer.valueOf(item.getId());
        // An item without a full name can be found by id only.
        if (item.getFullName() != null)
            pathMap.put(item.getFullName(), item);
        // With duplicate ids or names, the item indexed later in the depth-first walk replaces the
        // earlier one.
        idMap.put(id, item);
        if (parent != null)
            parentMap.put(id, parent);
        if (item.getId() >= m_nextId)
            m_nextId = item.getId() + 1;

        // Only IPresItemContainerBean containers are descended into; a null child list is treated
        // as empty.
        if (item instanceof IPresItemContainerBean) {
            ArrayList children = ((IPresItemContainerBean) item).getChildren();
            for (int i = 0; children != null && i < children.size(); i++)
                index((IItemBean) children.get(i), item, pathMap, idMap, parentMap);
        }
    }

    /** Full name to item; null until createObjectMaps has run. */
    public Map getPathObjectMap() {
        return m_pathMap;
    }

    private void ensureMaps() {
        if (m_pathMap == null)
            createObjectMaps();
    }

    /** The item of this full name, or null. */
    public IItemBean getObject(String path) throws ConfiguratorException {
        return getChild(path);
    }

    /** The item of this full name, or null. */
    public IItemBean getChild(String path) {
        // A null path returns before the maps are built.
        if (path == null)
            return null;
        ensureMaps();
        return (IItemBean) m_pathMap.get(path);
    }

    /** The item of this id, or null. */
    public IItemBean getObject(int id) {
        ensureMaps();
        return (IItemBean) m_idMap.get(Integer.valueOf(id));
    }

    /** The container of the item of this id; null for the model itself or an unknown id. */
    public IItemBean getParentObject(int id) throws ConfiguratorException {
        ensureMaps();
        return (IItemBean) m_parentMap.get(Integer.valueOf(id));
    }

    /**
     * Adds an item under an option class at run time (sub-model items, dynamic data). Its full
     * name becomes the parent's full name + "." + its name and its tab level the parent's + 1; id
     * -1 takes the next free id. The item is marked transient, so reset() takes it out again. An
     * item already under that parent is left as it is.
     */
    public void addObject(IOptionClassBean parent, IItemBean child, int id) {
        // Checked first, so a repeated call uses no id and leaves the maps alone.
        if (parent.getChildren().contains(child))
            return;
        ensureMaps();
        if (id == -1)
            id = m_nextId;
        // An explicit id raises the next free id past it; id 50 with next id 42 makes the next one
        // 51. An id already in use replaces that entry in the id map.
        if (id >= m_nextId)
            m_nextId = id + 1;

        child.setId(id);
        // A parent named "Root.Color" and a child named "Red" give "Root.Color.Red".
        child.setFullName(parent.getFullName() + "." + child.getName());
        Integer tabLevel = parent.getTabLevel();
        // When the parent has no tab level, the child's tab level is left as it was.
        if (tabLevel != null)
            child.setTabLevel(tabLevel.intValue() + 1);
        child.setIsTransient(true);
        parent.addChild(child);

        // ensureMaps above guarantees the maps exist here.
        m_pathMap.put(child.getFullName(), child);
        m_idMap.put(Integer.valueOf(id), child);
        m_parentMap.put(Integer.valueOf(id), parent);
    }

    public boolean isDirty() {
        return m_dirty;
    }

    /** Marks that the ids of the model no longer match those of a stored configuration. */
    public void setDirtyFlag() {
        m_dirty = true;
    }

    // ---- property definitions

    public void setPropertyMap(HashMap propertyMap) {
        m_propertyMap = propertyMap;
    }

    public HashMap getPropertyMap() {
        return m_propertyMap;
    }

    /** The scope of the property definition of this name; "local" when none is given. */
    public String getPropertyScope(String propertyName) {
        String scope = null;
        if (m_propertyMap != null) {
            // A missing entry, or one that is not a ConfigProperty, falls back to the local scope.
            Object def = m_propertyMap.get(propertyName);
            if (def instanceof ConfigProperty)
                scope = ((ConfigProperty) def).getScope();
        }
        return scope == null ? LOCAL_SCOPE : scope;
    }

    /** The global properties of the model (name to Integer type), which a parent may hand in. */
    public Map getInputProperties() {
        return getGlobalProperties();
    }

    /** The global properties of the model (name to Integer type), which go back to a parent. */
    public Map getOutputProperties() {
        return getGlobalProperties();
    }

    private Map getGlobalProperties() {
        // A new map on every call, so input and output properties are the same set, and changing
        // the result leaves the definitions untouched.
        HashMap ret = new HashMap();
        if (m_propertyMap != null) {
            for (Iterator i = m_propertyMap.values().iterator(); i.hasNext();) {
                Object def = i.next();
                // The scope must equal "global" exactly, with case, and the result is keyed by the
                // property's own name rather than by its map key.
                if (def instanceof ConfigProperty && GLOBAL_SCOPE.equals(((ConfigProperty) def).getScope())) {
                    ConfigProperty cp = (ConfigProperty) def;
                    ret.put(cp.getName(), Integer.valueOf(cp.getType()));
                }
            }
        }
        return ret;
    }

    // ---- messages of the run

    public ArrayList getMessages() {
        return m_messages;
    }

    /** Adds a message; an error message marks the model as having errors. */
    public void setMessage(IMessageBean message) {
        m_messages.add(message);
        // Any code at or above ERROR_MESSAGE counts as an error. The flag is set only here or by
        // setHasErrors and cleared by reset.
        if (message.getMessageTypeCode() >= IMessageBean.ERROR_MESSAGE)
            m_hasErrors = true;
    }

    public boolean getHasErrors() {
        return m_hasErrors;
    }

    public void setHasErrors(boolean hasErrors) {
        m_hasErrors = hasErrors;
    }

    // ---- cache bookkeeping

    public String getCacheKey() {
        return m_cacheKey;
    }

    public void setCacheKey(String key) {
        m_cacheKey = key;
    }

    public String getModelName() {
        return m_modelName;
    }

    public void setModelName(String name) {
        m_modelName = name;
    }

    public long getFileSize() {
        return m_fileSize;
    }

    public void setFileSize(long size) {
        m_fileSize = size;
    }

    public boolean getIsUpdateChildren() {
        return false;
    }

    /**
     * Makes the model ready for the next configuration run: the items added at run time are taken
     * out, the messages, error and dirty flags cleared and the properties reset.
     */
    @Override
    public void reset() {
        // The maps are rebuilt only when an item was removed. The next id is recomputed then, so
        // the ids of removed items are given out again.
        if (removeTransientItems(this))
            createObjectMaps();
        // A new list rather than clear(), so a list obtained earlier from getMessages keeps the
        // old messages.
        m_messages = new ArrayList();
        m_hasErrors = false;
        m_dirty = false;
        super.reset();
    }

    private boolean removeTransientItems(IItemBean item) {
        boolean removed = false;
        if (item instanceof IPresItemContainerBean) {
            ArrayList children = ((IPresItemContainerBean) item).getChildren();
            // Walked backwards so removing a child does not shift the children not yet visited. A
            // transient child goes out with its whole subtree, without being walked.
            for (int i = children.size() - 1; i >= 0; i--) {
                IItemBean child = (IItemBean) children.get(i);
                if (child.getIsTransient()) {
                    ((IItemContainerBean) item).removeChild(child);
                    removed = true;
                } else if (removeTransientItems(child))
                    removed = true;
            }
        }
        return removed;
    }

    /** A copy of the whole tree (copied properties and rules) with the same definitions. */
    @Override
    public Object clone() {
        ModelBean clone = new ModelBean(m_catalogOrgCode);
        cloneMembers(clone);
        for (int i = 0; i < m_children.size(); i++)
            clone.addChild((IItemBean) ((IItemBean) m_children.get(i)).clone());
        // The property map is shared with the clone, not copied. Messages and the error and dirty
        // flags start fresh in the clone.
        clone.setPropertyMap(m_propertyMap);
        clone.setCacheKey(m_cacheKey);
        clone.setModelName(m_modelName);
        clone.setFileSize(m_fileSize);
        // Built on the clone only when the original had maps, so the clone's index points at its
        // own copied items.
        if (m_pathMap != null)
            clone.createObjectMaps();
        return clone;
    }
}
