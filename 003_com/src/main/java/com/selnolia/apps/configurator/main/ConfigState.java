/*
 * Holds the rule engine's working state for a configuration as a sorted map from entry path to a
 * per-path map of entries keyed by name, alongside a model, current and parent item, error and
 * stop flags, a message log and named function handlers. Entries come in through the three add
 * methods, from a single property or by merging another state, and are read back by exact path, by
 * path prefix, by name across all paths, or by patterns that resolve relative to the current
 * object. The typed getters and the getMatching methods filter on the property type code (0
 * string, 1 numeric, 2 list, 3 integer, -1 any, per the labels in dumpState). The message log is
 * optional: while it is null, log calls and state merges through add(IState) do nothing.
 */
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.IConfigState;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IRule;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.appservices.rulesEngine.IValue;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ConfigState implements IConfigState {
    /**
     * Map from function name to IRuleFunctionHandler; it must be set before callFunction runs,
     * because that method dereferences it without a null check.
     */
    protected HashMap m_functionHandlers = null;
    protected IModelBean m_model = null;
    /**
     * Anchor for relative lookups: "*" paths in getStateEntry and leading "." or "+" patterns in
     * buildMatchingList resolve against this item's full name.
     */
    protected IItemBean m_currentObject = null;
    protected IItemBean m_parentObject = null;

    protected boolean m_isError = false;
    protected boolean m_stopFiring = false;

    /**
     * Stays null until setLog is called, and while null every logged or merged message is dropped.
     */
    protected ArrayList m_messageLog = null;
    /**
     * Ordered by path, with each value a HashMap from entry name to IStateEntry; the sort order
     * keeps all paths sharing a textual prefix next to each other, which buildListStartsWithPath
     * depends on.
     */
    protected TreeMap m_propertyMap = new TreeMap();


    public ConfigState() {
    }

    public ConfigState(IModelBean model) {
        m_model = model;
    }

    public IModelBean getModel() {
        return m_model;
    }

    public void setModel(IModelBean model) {
        m_model = model;
    }

    public void setCurrentObject(Object obj) {
        m_currentObject = (IItemBean)obj;
    }

    public Object getCurrentObject() {
        return m_currentObject;
    }

    public void setParentObject(Object obj) {
        m_parentObject = (IItemBean)obj;      
    }

    public Object getParentObject() {
        return m_parentObject;
    }

    /**
     * A quantity of zero or less is ignored; otherwise the new entry replaces any entry with the
     * same path and name.
     */
    public void add(String path, IProperty prop, int qty) {
            if (qty > 0) {
                IStateEntry se = new ConfigStateEntry(path, prop);
                // The entry is filed under the path and name that ConfigStateEntry reports, which
                // need not be the raw path argument.
                HashMap mapByName = (HashMap)m_propertyMap.get(se.getPath());

                if (mapByName == null) {
                    mapByName = new HashMap();
                    m_propertyMap.put(se.getPath(), mapByName);
                }

                mapByName.put(se.getName(), se);
		
            }
    }

    /**
     * Copies the other state's entries into this state, sharing the IStateEntry objects, and
     * appends its log; nothing at all is copied unless both this state's log and the other state's
     * log are non-null.
     */
    public void add(IState stateToClone) {
        if (m_messageLog != null && stateToClone.getLog() != null) {
                m_messageLog.addAll(stateToClone.getLog());
                ArrayList objList = stateToClone.getProperties();
                for (int i=0; objList != null && i < objList.size(); i++) {
                    IStateEntry se = (IStateEntry)objList.get(i);
                    HashMap mapByName = (HashMap)m_propertyMap.get(se.getPath());
                    if (mapByName == null) {
                        mapByName = new HashMap();
                        m_propertyMap.put(se.getPath(), mapByName);
                    }
                    mapByName.put(se.getName(), se);
                }
        }
    }

    /**
     * Copies each entry under prefix + its path, concatenated as-is so the caller supplies any
     * separator; for example prefix "m." and path "a" files the entry at "m.a". Properties are
     * always copied, while the log is merged only when both logs exist.
     */
    public void add(IState stateToClone, String prefix) {
        ArrayList props = stateToClone.getProperties();
        for (int i = 0; i < props.size(); i++) {
            IStateEntry temp = (IStateEntry)props.get(i);
            IStateEntry newEntry = new ConfigStateEntry(prefix + temp.getPath(), temp.getProperty());
            HashMap mapByName = (HashMap)m_propertyMap.get(newEntry.getPath());
            if (mapByName == null) {
                mapByName = new HashMap();
                m_propertyMap.put(newEntry.getPath(), mapByName);
            }
            mapByName.put(newEntry.getName(), newEntry);
        }

        if (m_messageLog != null && stateToClone.getLog() != null) {
                m_messageLog.addAll(stateToClone.getLog());
        }
    }

    /**
     * Flattens every entry into one new list, with paths in ascending order and entries within a
     * path in HashMap order.
     */
    public ArrayList getProperties() {
        ArrayList ret = new ArrayList();
        Set keys = m_propertyMap.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            HashMap mapByName = (HashMap)m_propertyMap.get(iter.next());
            Collection stateEntries = mapByName.values();
            Iterator iter2 = stateEntries.iterator();
            while (iter2.hasNext()) {
                IStateEntry se = (IStateEntry)iter2.next();
                ret.add(se);
            }
        }

        return ret;
    }

    /**
     * Splits at the last dot, so "a.b.c" removes name "c" from path "a.b"; a path with no dot has
     * no root and always returns 0. The result is 1 when an entry was removed and 0 otherwise.
     */
    public int remove(String path) {
        int ret = 0;
        Object existing = null;
        HashMap mapByName = null;
        String propName = path;
        String pathRoot = null;
        if (path.indexOf(".") >= 0) {
            int idx = path.lastIndexOf(".");
            propName = path.substring(idx + 1);
            pathRoot = path.substring(0, idx);
        }
        if (pathRoot != null)  {
            mapByName = (HashMap)m_propertyMap.get(pathRoot);
            if (mapByName != null) {
                existing = mapByName.get(propName);
                if (existing != null) {
                    mapByName.remove(propName);
                    ret++;
                }
            }
        }
        return ret;
    }

    public IStateEntry getStateEntry(String pathRoot, String name) {
        IStateEntry se = null;
        String path = null;

        // A leading "*." is replaced by the model's full name, so "*.opt" becomes "<model>.opt".
        if (pathRoot.startsWith("*.")) {
            path = m_model.getFullName() + "." + pathRoot.substring(2);
        } else {
            path = pathRoot;
        }

        // For "*" the entry is looked for under the current object's path first; if none is found,
        // lookup continues with "*" as a literal key and then the full scan.
        if ( path.equals("*") && m_currentObject != null) {
            if ((se = getStateEntry(m_currentObject.getFullName(), name)) != null) {
                return se;
            }
        }

        HashMap mapByName = (HashMap)m_propertyMap.get(path);
        // Once a map exists for the exact path, its result is returned even when it is null, and
        // the isMatch scan below is skipped.
        if (mapByName != null) {
            se = (IStateEntry)mapByName.get(name);
            return se;
        }

        // Fallback: walks all entries in path order and returns the first whose name matches and
        // whose isMatch accepts the path.
        Iterator iter = m_propertyMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            HashMap entriesByName = (HashMap)m_propertyMap.get(key);
            Iterator iter2 = entriesByName.keySet().iterator();
            while (iter2.hasNext()) {
                IStateEntry temp = (IStateEntry)entriesByName.get(iter2.next());
                if (temp.getName().equals(name) && temp.isMatch(path, name)) {
                    se = temp;
                    return se;
                }
            }
        }

        return se;
    }

    /**
     * Splits at the last dot, so "a.b.c" looks up name "c" under "a.b", and a bare name such as
     * "c" is looked up under "*".
     */
    public IStateEntry getStateEntry(String name) {
        IStateEntry se = null;

        int index;
        if ((index = name.lastIndexOf(".")) >= 0) {
            se = getStateEntry(name.substring(0, index), name.substring(index + 1));
        } else {
            se = getStateEntry("*", name);
        }

        return se;
    }

    /**
     * Candidates come from name matching alone; isMatch then tests the full name, and only a
     * type-0 property is returned, giving null when nothing qualifies. The typed getters below
     * follow the same pattern with their own type codes.
     */
    public String getStringProperty(String name) throws BadTypeException {
        ArrayList props = buildMatchingEntriesList(name);
        for (int i=0; props != null && i < props.size(); i++) {
            IStateEntry temp = (IStateEntry)props.get(i);
            if (temp.isMatch(name) && temp.getProperty().getType() == 0) {
                return (String)temp.getProperty().getValue();
            }
        }
        return null;
    }

    /**
     * Same lookup as the typed getters but without a type check, returning the first candidate
     * whose isMatch accepts the name.
     */
    public IProperty getProperty(String name) throws BadTypeException {
        ArrayList props = buildMatchingEntriesList(name);
        for (int i=0; props != null && i < props.size(); i++) {
            IStateEntry next = (IStateEntry)props.get(i);
            if (next.isMatch(name)) {
                return next.getProperty();
            }
        }
        return null;
    }

    public Double getNumericProperty(String name) throws BadTypeException {
        ArrayList props = buildMatchingEntriesList(name);
        for (int i=0; props != null && i < props.size(); i++) {
            IStateEntry temp = (IStateEntry)props.get(i);
            if (temp.isMatch(name) && temp.getProperty().getType() == 1) {
                return (Double)temp.getProperty().getValue();
            }
        }
        return null;
    }

    public IListType getListProperty(String name) throws BadTypeException {
        ArrayList props = buildMatchingEntriesList(name);
        for (int i=0; props != null && i < props.size(); i++) {
            IStateEntry temp = (IStateEntry)props.get(i);
            if (temp.isMatch(name) && temp.getProperty().getType() == 2) {
                return (IListType)temp.getProperty().getValue();
            }
        }
        return null;
    }

    public Integer getIntegerProperty(String name) throws BadTypeException {
        ArrayList props = buildMatchingEntriesList(name);
        for (int i=0; props != null && i < props.size(); i++) {
            IStateEntry temp = (IStateEntry)props.get(i);
            if (temp.isMatch(name) && temp.getProperty().getType() == 3) {
                return (Integer)temp.getProperty().getValue();
            }
        }
        return null;
    }

    /**
     * Only the part after the last dot is compared, so "x.y.p" collects every entry named "p"
     * under any path; a name of "*" returns all entries. Callers narrow the result further with
     * isMatch.
     */
    public ArrayList buildMatchingEntriesList(String path) {
        ArrayList ret = new ArrayList();
        int firstIndex = 0;
        IStateEntry se = null;
        String propName = null;

        int i;
        if ((i = path.lastIndexOf(".")) >= 0) {
            propName = path.substring(i + 1);
        } else {
            propName = path;
        }

        if (propName.equals("*")) {
            ret = getProperties();
        } else {
            Iterator iter = m_propertyMap.keySet().iterator();
            Iterator iter2;

            while (iter.hasNext()) {
                HashMap mapByName = (HashMap)m_propertyMap.get(iter.next());
                iter2 = mapByName.keySet().iterator();
                while (iter2.hasNext()) {
                    IStateEntry temp = (IStateEntry)mapByName.get(iter2.next());
                    if (temp.getName().equals(propName)) {
                        ret.add(temp);
                    }
                }
            }
        }

        return ret;
    }

     /**
      * Returns nothing unless propertyPath is itself a key. It then walks keys in ascending order
      * with higherKey and stops at the first key that does not start with propertyPath, so "m.a"
      * collects "m.a", "m.a.x" and also "m.ab".
      */
     public ArrayList buildListStartsWithPath(String propertyPath) {
        ArrayList ret = new ArrayList();
        Iterator iter;
        IStateEntry temp;

        HashMap mapByName = (HashMap)m_propertyMap.get(propertyPath);
        String matchPath = propertyPath;

        if (mapByName != null) {
            String currentPath = propertyPath;
            while (currentPath != null && currentPath.startsWith(matchPath)) {
                iter = mapByName.keySet().iterator();
                while (iter.hasNext()) {
                    temp = (IStateEntry)mapByName.get(iter.next());
                    ret.add(temp);
                }
                currentPath = (String)m_propertyMap.higherKey(currentPath);
                mapByName = currentPath == null ? null : (HashMap)m_propertyMap.get(currentPath);
            }
        }

        return ret;
    }

    /**
     * Collects only the entries stored under exactly this path, giving an empty list when the path
     * is absent.
     */
    public ArrayList buildListExactlyMatchingPath(String propertyPath) {
        ArrayList ret = new ArrayList();

        HashMap mapByName = (HashMap)m_propertyMap.get(propertyPath);

        if (mapByName != null) {
            Iterator iter = mapByName.keySet().iterator();
            while (iter.hasNext()) {
                IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
                ret.add(temp);
            }
        }

        return ret;
    }

    /**
     * Resolves a pattern to the properties whose type equals type, with -1 accepting any type. The
     * text after the last dot is the name, where "*" means every name under the root, and a
     * pattern with no dot searches by name across all paths. The result is null rather than an
     * empty list when nothing matches.
     */
    public ArrayList buildMatchingList(String path, int type) {
        ArrayList ret = new ArrayList();
        String rootPath = null;
        String propName = null;

        int index;
        if ((index = path.lastIndexOf(".")) >= 0) {
            rootPath = path.substring(0, index);
            propName = path.substring(index + 1);

            //start of search with . means start at current Object path root
            if (path.startsWith(".")) {
                rootPath = m_currentObject.getFullName() + rootPath;
            }

            //each leading + moves one level up from the current Object path
            if (rootPath.startsWith("+")) {
                // Each "+" strips one trailing segment from the current object's name; with
                // current object "m.a.b", "++.c.p" gives root "m" + ".c" = "m.c" and name "p". A
                // "+" count larger than the number of dots makes lastIndexOf return -1 and
                // substring throw.
                String newPath = m_currentObject.getFullName();
                while (rootPath.startsWith("+")) { 	
                    int ind = newPath.lastIndexOf(".");
                    newPath = newPath.substring(0, ind);				
                    rootPath = rootPath.substring(1);	
		}

                rootPath = newPath + rootPath;				

            }

            int propType;
            if (propName.equals("*")) {
                HashMap mapByName = (HashMap)m_propertyMap.get(rootPath);
                if (mapByName != null) {
                    Iterator iter = mapByName.keySet().iterator();
                    while (iter.hasNext()) {
                        IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
                        propType = temp.getProperty().getType();
                        if (type == -1 || propType == type) {
                            ret.add(temp.getProperty());
                        }
                    }
                }
            } else {
                HashMap mapByName = (HashMap)m_propertyMap.get(rootPath);
                if (mapByName != null) {
                    Iterator iter = mapByName.keySet().iterator();
                    while (iter.hasNext()) {
                        IStateEntry temp = (IStateEntry)mapByName.get(iter.next());
                        if (temp.getName().equals(propName)) {
                            propType = temp.getProperty().getType();
                            if (type == -1 || propType == type) {
                                ret.add(temp.getProperty());
                            }
                        }
                    }
                }
            }
	
        } else {
            // With no dot the whole string is treated as a property name, matched under every
            // path.
            ret = buildListMatchingWithName(path, type);
        }
        if (ret.size() > 0) {
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Scans all paths for entries with this exact name and returns their properties, not the
     * entries, in path order; the list may be empty.
     */
    public ArrayList buildListMatchingWithName(String propName, int type) {
        ArrayList ret = new ArrayList();

        Iterator iter = m_propertyMap.keySet().iterator();
        while (iter.hasNext()) {
            HashMap mapByName = (HashMap)m_propertyMap.get(iter.next());
            Iterator iter2 = mapByName.keySet().iterator();
            while (iter2.hasNext()) {
                IStateEntry temp = (IStateEntry)mapByName.get(iter2.next());
                if (temp.getName().equals(propName)) {
                    int propType = temp.getProperty().getType();
                    if (type == -1 || propType == type) {
                        ret.add(temp.getProperty());
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns matching properties of any type, or null when none match.
     */
    public ArrayList getMatchingProperties(String path) {
        return buildMatchingList(path, -1);
    }

    /**
     * The array follows buildMatchingList's order and is null when nothing of type 0 matches; the
     * numeric, list and integer variants below work the same way for types 1, 2 and 3.
     */
    public String[] getMatchingStringProperties(String path) {
        ArrayList vals = buildMatchingList(path, 0);

        if (vals != null) {
            String[] ret = new String[vals.size()];
            for (int i=0; i < vals.size(); i++) {
                IProperty prop = (IProperty)vals.get(i);
                String value = (String)prop.getValue();
                ret[i] = value;
            }
            return ret;
        } else {
          return null;
        }
    } //getMatchingStringProperties

    /**
     * Unboxes each Double, so a type-1 property holding a null value throws NullPointerException.
     */
    public double[] getMatchingNumericProperties(String path) {
        ArrayList vals = buildMatchingList(path, 1);

        if (vals != null) {
            double[] ret = new double[vals.size()];
            for (int i=0; i < vals.size(); i++) {
                IProperty prop = (IProperty)vals.get(i);
                Double value = (Double)prop.getValue();
                ret[i] = value.doubleValue();
            }
            return ret;
        } else {
            return null;
        }
    }

    public IListType[] getMatchingListProperties(String path) {

        ArrayList vals = buildMatchingList(path, 2);

        if (vals != null) {
            IListType[] ret = new IListType[vals.size()];
            for (int i=0; i < vals.size(); i++) {
                IProperty prop = (IProperty)vals.get(i);
                IListType value = (IListType)prop.getValue();
                ret[i] = value;
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Unboxes each Integer, so a null value throws NullPointerException.
     */
    public int[] getMatchingIntegerProperties(String path) {

        ArrayList vals = buildMatchingList(path, 3);

        if (vals != null) {
            int[] ret = new int[vals.size()];
            for (int i=0; i < vals.size(); i++) {
                IProperty prop = (IProperty)vals.get(i);
                Integer value = (Integer)prop.getValue();
                ret[i] = value.intValue();
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * True when the pattern resolves to at least one property of any type, using the same
     * relative-path rules as buildMatchingList.
     */
    public boolean exists(String property) {
        ArrayList ret = buildMatchingList(property, -1);
        if (ret != null && ret.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean getIsError() {
        return m_isError;
    }

    public void setIsError(boolean err) {
        m_isError = err;
    }

    /**
     * The flag is only stored here and is returned by getStopFiring.
     */
    public void setStopFiring(boolean stop) {
        m_stopFiring = stop;
    }

    public boolean getStopFiring() {
        return m_stopFiring;
    }

    /**
     * Without a log list the message is silently discarded.
     */
    public void log(String message) {        
    	if (m_messageLog != null) {
            m_messageLog.add(new ConfigLog(message));            
        }
    }

    public ArrayList getLog() {
        return m_messageLog;
    }

    /**
     * The list is stored as given, not copied, so states that receive the same list write to one
     * shared log.
     */
    public void setLog(ArrayList log) {
        m_messageLog = log;
    }

    /**
     * Writes one line per entry as path.name:type =value to the debug logger, with lists printed
     * as {a, b}. A failed cast or a null value inside the try prints ERROR RETRIEVING for that
     * entry instead, and types outside 0 to 3 print only the path and a dot.
     */
    public void dumpState() {
        StringBuffer ret = new StringBuffer();
        ret.append("current state\n{\n");
        ArrayList stateEntries = getProperties();
        Iterator iter = stateEntries.iterator();
        int valcount = 0;
        while (iter.hasNext()) {
            Object se = iter.next();
            IProperty prop = ((IStateEntry)se).getProperty();
            ret.append("    ").append(((IStateEntry)se).getPath()).append(".");
            try {
                if (prop.getType() == 3) {
                    int ival = ((Integer)prop.getValue()).intValue();
                    ret.append(prop.getName()).append(":int =").append(ival);
                } else if  (prop.getType() == 1) {
                    double dval = ((Double)prop.getValue()).doubleValue();
                    ret.append(prop.getName()).append(":numeric =").append(dval);
                } else if (prop.getType() == 0) {
                    String sval = (String)prop.getValue();
                    ret.append(prop.getName()).append(":string =").append(sval);
                } else if (prop.getType() == 2) {
                    IListType ival = (IListType)prop.getValue();
                    List values = ival.getValues();
                    Iterator valueIter = values.iterator();
                    // Reset per entry so the comma separator restarts for each list.
                    valcount = 0;
                    ret.append(prop.getName()).append(":list ={");
                    while (valueIter.hasNext()) {
                        String val = (String)valueIter.next();
                        if (valcount > 0) {
                            ret.append(", ").append(val);
                        } else {
                            ret.append(val);
                        }
                        valcount++;
                    }
                    ret.append("}");
                }
            } catch (Exception e) {
                ret.append(prop.getName()).append(":ERROR RETRIEVING");
            }
            ret.append("\n");
        }

        ret.append("}\n");
        ConfiguratorLogger.debug(this.getClass(), ret.toString());
    }

    public void setFunctionHandlers(HashMap m_functionHandlers) {
        this.m_functionHandlers = m_functionHandlers;
    }

    /**
     * Dispatches to the handler registered under func, passing this state; returns null when no
     * handler is registered.
     */
    public IValue callFunction(String func, String param) {
        IRuleFunctionHandler rfHandler = (IRuleFunctionHandler)m_functionHandlers.get(func);
        IValue ret = null;
        if (rfHandler != null) {
            ret = rfHandler.handle(this, param);
        }
        return ret;
    }

    /**
     * Holds no current rule: it always returns null, and setCurrentRule ignores its argument.
     */
    public IRule getCurrentRule(){
        return null;
    }

    public void setCurrentRule(IRule r){
    }

    /**
     * Selects entries whose name maps to a non-null value in the model's output map and returns
     * new entries holding clones of their properties at the same paths. Entries whose property
     * refuses to clone are skipped silently, and a null output map yields an empty list.
     */
    public ArrayList getOutputProperties() {
        ArrayList ret = new ArrayList();

        Map outputs = m_model.getOutputProperties();
        if (outputs != null) {
            Iterator iter1 = m_propertyMap.keySet().iterator();
            while (iter1.hasNext()) {
                HashMap mapByName = (HashMap)m_propertyMap.get(iter1.next());
                Iterator iter2 = mapByName.keySet().iterator();
                while (iter2.hasNext()) {
                    IStateEntry se = (IStateEntry)mapByName.get(iter2.next());
                    if (outputs.get(se.getName()) != null) {
                        try {
                            IProperty p = (IProperty)se.getProperty().clone();
                            ret.add(new ConfigStateEntry(se.getPath(), p));
                        } catch (CloneNotSupportedException e) {
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The new state shares the model, items, function handlers, entry objects and, in the end, the
     * log list itself, but it gets its own path and name maps, so adds and removes on one state
     * don't reach the other.
     */
    public Object clone() {
        ConfigState s = new ConfigState(m_model);
        s.setModel(this.getModel());
        s.setParentObject(this.getParentObject());
        s.setCurrentObject(this.getCurrentObject());
        // A temporary empty log makes the non-null log check in add(IState) pass; entries are
        // copied only if this state's own log is also non-null.
        s.setLog(new ArrayList());
        s.setFunctionHandlers(this.m_functionHandlers);
        s.add(this);
        // Swaps the temporary list for this state's log, so messages logged from either state go
        // to the same list.
        s.setLog(this.m_messageLog);
        return s;
    }

    /**
     * Exposes the live map rather than a copy, so changes made through it alter this state
     * directly.
     */
    public TreeMap getPropertyMap() {
        return m_propertyMap;
    }

}
