/*
 * Decides whether a model node, described by class, name, path and type, passes a set of include
 * and exclude rules. Rules are FilterSpec objects added through addInclusion and addExclusion.
 * include accepts a node that matches no exclusion and either matches at least one inclusion or
 * faces no inclusion at all. Three flags stored alongside tell callers which parts of a result to
 * skip; nothing in this class reads them.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

import org.apache.log4j.Level;

/**
 * Class for filtering purposes.
 */
public class ModelNodeFilter
{
	/**
	 * Both rule lists stay null until the first rule of their kind is added, and a null list has
	 * its own meaning in the checks below.
	 */
	protected ArrayList m_include = null;
	protected ArrayList m_exclude = null;
	protected boolean ignoreDiagonostics;
	protected boolean ignoreModelState;
	protected boolean ignorePicks;    

    /**
     * With no inclusion list every node is included. Otherwise the loop stops at the first
     * matching spec, so debug lines are written for each spec tried up to and including that one.
     * These messages are built without checking whether debug logging is enabled.
     */
    protected boolean isIncluded(String className, String name, String path, String type)
    {
        boolean ret = true;
        
        if (m_include != null)
        {
            ret = false;
            for (int i = 0; !ret && i < m_include.size(); i++)
            {
                FilterSpec spec = (FilterSpec) m_include.get(i);
                ret = spec.isMatch(className, name, path, type);
                ConfiguratorLogger.debug(this.getClass(),
                    "  classname: " + className + "," + spec.getClassName(), null);
                ConfiguratorLogger.debug(this.getClass(),
                    "       name: " + name + "," + spec.getName(), null);
                ConfiguratorLogger.debug(this.getClass(),
                    "       path: " + path + "," + spec.getPath(), null);
                ConfiguratorLogger.debug(this.getClass(),
                    "       type: " + type + "," + spec.getType(), null);
                ConfiguratorLogger.debug(this.getClass(),
                    "       mode: " + spec.getMode(), null);
                ConfiguratorLogger.debug(this.getClass(),
                    "include=" + (new Boolean(ret)).toString(), null);
            }
        }
        else
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Mirrors isIncluded with the opposite default: no exclusion list excludes nothing, and the
     * first matching spec ends the search. Debug output here is built only when debug logging is
     * on.
     */
    protected boolean isExcluded(String className, String name, String path, String type)
    {
        boolean ret = false;
        if (m_exclude != null)
        {
            ret = false;
            for (int i = 0; !ret && i < m_exclude.size(); i++)
            {
                FilterSpec spec = (FilterSpec) m_exclude.get(i);
                ret = spec.isMatch(className, name, path, type);
                if (ConfiguratorLogger.isLoggingEnabled(this.getClass(), Level.DEBUG))
                {
                    ConfiguratorLogger.debug(this.getClass(), "  " + "classname: " + className
                        + "," + spec.getClassName(), null);
                    ConfiguratorLogger.debug(this.getClass(), "       " + "name: " + name + "," +
                        spec.getName(), null);
                    ConfiguratorLogger.debug(this.getClass(), "       " + "path: " + path + "," +
                        spec.getPath(), null);
                    ConfiguratorLogger.debug(this.getClass(), "       " + "type: " + type + "," +
                        spec.getType(), null);
                    ConfiguratorLogger.debug(this.getClass(), "       " + "mode: " +
                        spec.getMode(), null);
                    ConfiguratorLogger.debug(this.getClass(), "exclude=" + (new Boolean(ret)).toString(), null);
                }
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Both checks always run, and an exclusion overrides an inclusion. For example, with inclusion
     * name A.* and exclusion name AB, both in regex mode, a node named AB is rejected while ABC
     * passes, since the exclusion must match the whole name.
     */
    public boolean include(String className, String name, String path, String type)
    {
        boolean isInc = isIncluded(className, name, path, type);
        boolean isExc = isExcluded(className, name, path, type);

        if (isInc && !isExc)
            return true;
        else
            return false;
    }

    public void addExclusion(String className, String name, String path, String type, String mode)
    {
        if (m_exclude == null)
        {
            m_exclude = new ArrayList();
        }
        // The five arguments are passed in FilterSpec's constructor order. The mode may be null,
        // which FilterSpec turns into regex.
        m_exclude.add( (FilterSpec) OMWrapper.getObject(FilterSpec.class, new Object[]
                       {
                       className, name, path, type, mode}));
    }

    public void addInclusion(String className, String name, String path, String type, String mode)
    {
        if (m_include == null)
        {
            m_include = new ArrayList();
        }
        m_include.add( (FilterSpec) OMWrapper.getObject(FilterSpec.class, new Object[]
                       {
                       className, name, path, type, mode}) );
    }
        
    /**
     * Returns the live list, or null when no inclusion was added.
     */
    public ArrayList getInclusions() { return m_include; }
    
    public ArrayList getExclusions() { return m_exclude; }

	public boolean isIgnoreDiagonostics() {	return ignoreDiagonostics; }

	public void setIgnoreDiagonostics(boolean ignoreDiagonostics) {	this.ignoreDiagonostics = ignoreDiagonostics; }

	public boolean isIgnoreModelState()	{ return ignoreModelState; }

	public void setIgnoreModelState(boolean ignoreModelState) { this.ignoreModelState = ignoreModelState; }

	public boolean isIgnorePicks() { return ignorePicks; }

	public void setIgnorePicks(boolean ignorePicks) { this.ignorePicks = ignorePicks; }

}
