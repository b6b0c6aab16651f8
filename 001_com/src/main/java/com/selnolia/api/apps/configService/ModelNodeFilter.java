/*
 * Decides whether a model node, described by class name, name, path and type, passes lists of
 * include and exclude FilterSpec entries. A node passes when it matches some inclusion and no
 * exclusion. A list that was never created places no limit, so a new filter passes every node.
 * Specs are added through addInclusion and addExclusion and matched by FilterSpec.isMatch.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class ModelNodeFilter
{
  protected ArrayList m_include;
  protected ArrayList m_exclude;
  protected boolean ignoreDiagonostics;

  public ModelNodeFilter()
  {
    m_include = null;
    m_exclude = null;
  }

  protected boolean isIncluded(String className, String name, String path, String type)
  {
    boolean ret = true;

    if (m_include != null)
    {
      ret = false;
      // The loop stops at the first matching spec. Each spec it tries is logged at debug level.
      for (int i=0; !ret && i < m_include.size(); i++)
      {
        FilterSpec spec = (FilterSpec)m_include.get(i);
        ret = spec.isMatch(className,name,path,type);
        ConfiguratorLogger.debug(getClass(), "  classname: "+className+","+spec.getClassName(), null);
        ConfiguratorLogger.debug(getClass(),"       name: "+name+","+spec.getName(), null);
        ConfiguratorLogger.debug(getClass(),"       path: "+path+","+spec.getPath(), null);
        ConfiguratorLogger.debug(getClass(),"       type: "+type+","+spec.getType(), null);
        ConfiguratorLogger.debug(getClass(),"include="+Boolean.toString(ret), null);
      }
    }
    else
    {
      ret = true;
    }
    return ret;
  }

  protected boolean isExcluded(String className, String name, String path, String type)
  {
    boolean ret = false;

    if (m_exclude != null)
    {
      ret = false;
      for (int i=0; !ret && i < m_exclude.size(); i++)
      {
        FilterSpec spec = (FilterSpec)m_exclude.get(i);
        ret = spec.isMatch(className,name,path,type);
        // Unlike the include loop, these debug lines are built only when debug logging is enabled.
        if(ConfiguratorLogger.isLoggingEnabled(getClass(), Level.DEBUG)) {
          ConfiguratorLogger.debug(getClass(), "  classname: " + className + "," + spec.getClassName(), null);
          ConfiguratorLogger.debug(getClass(),"       name: "+name+","+spec.getName(), null);
          ConfiguratorLogger.debug(getClass(),"       path: "+path+","+spec.getPath(), null);
          ConfiguratorLogger.debug(getClass(),"       type: "+type+","+spec.getType(), null);
          ConfiguratorLogger.debug(getClass(),"exclude="+Boolean.toString(ret), null);
        }
      }
    }
    else
    {
      ret = false;
    }
    return ret;
  }

  public boolean include(String className, String name, String path, String type)
  {
    boolean isInc = isIncluded(className,name,path,type);
    // Both checks always run, even when the first one already decides the result.
    boolean isExc = isExcluded(className,name,path,type);

    if (isInc && !isExc)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public void addExclusion(String className, String name, String path, String type)
  {
    if (m_exclude == null)
    {
      m_exclude = new ArrayList();
    }
    // The spec comes from OMWrapper with the four criteria in the same order that isMatch receives
    // them.
    m_exclude.add((FilterSpec)OMWrapper.getObject(FilterSpec.class, className, name, path, type));
  }

  public void addInclusion(String className, String name, String path, String type)
  {
    if (m_include == null)
    {
      m_include = new ArrayList();
    }
    m_include.add((FilterSpec)OMWrapper.getObject(FilterSpec.class, className, name, path, type));
  }

  /**
   * Returns the live list, or null when no inclusion was ever added. The same holds for
   * getExclusions.
   */
  public ArrayList getInclusions()
  {
    return m_include;
  }

  public ArrayList getExclusions()
  {
    return m_exclude;
  }

  public boolean isIgnoreDiagonostics() {
	return ignoreDiagonostics;
}

/**
 * The flag is only stored here, and nothing in this class reads it.
 */
public void setIgnoreDiagonostics(boolean ignoreDiagonostics) {
	this.ignoreDiagonostics = ignoreDiagonostics;
}
}
