/*
 * Collects the selected items of a configuration model into a list of Pick objects, and groups the
 * same items into named summary sections. The constructor fixes the section names, taking them
 * from the model's "UI: SUMMARY SECTIONS" property or else from the tab names, and creates one
 * empty list per section. getPicks starts a fresh pick list and runs the inherited doWalk.
 * onItemEntry appends to that list, so it relies on getPicks having run first, because m_picks is
 * null until then.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.main.Tab;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class GatherPicks extends WalkModel
{
  protected ArrayList<Pick> m_picks;
  /**
   * Keyed by section name. Being a TreeMap, its keys iterate in sorted order, while
   * m_summarySections keeps the declared order.
   */
  protected TreeMap<String, ArrayList<AbstractItemBean>> m_items;
  protected ArrayList<String> m_summarySections;
  protected ArrayList m_tabs;
  protected IModelBean m_model;
  protected OptionClassControlsHolder m_holder;
  private boolean apiFlow = false;

  public GatherPicks(IModelBean model, ArrayList tabs)
  {
    super(model);
    m_picks = null;
    m_items = new TreeMap<String, ArrayList<AbstractItemBean>>();
    m_summarySections = new ArrayList<String>();
    m_tabs = null;
    m_model = null;
    m_holder = null;
    String tabNames = model.getStringProperty("UI: SUMMARY SECTIONS");
    m_holder = OptionClassControlsHolder.getInstance();
    m_model = model;
    if (tabNames != null)
    {
      // Commas, semicolons and line breaks all separate names, and empty tokens are skipped, so
      // "Base,Options;\r\nExtras" gives three sections. A repeated name is listed twice in
      // m_summarySections, but its map entry is replaced by a fresh empty list.
      StringTokenizer st = new StringTokenizer(tabNames, ",;\r\n");
      while (st.hasMoreElements())
      {
        String tok = st.nextToken();
        m_summarySections.add(tok);
        m_items.put(tok, new ArrayList<AbstractItemBean>());
      }

    }
    else
    {
      // In this branch tabs must be non-null, because its size is read directly.
      for (int i=0; i<tabs.size(); i++)
      {
        Tab aTab = (Tab)tabs.get(i);
        String tok = aTab.getName();
        m_summarySections.add(tok);
        m_items.put(tok, new ArrayList<AbstractItemBean>());
      }
    }
    m_tabs = tabs;
  }
  
  public void setApiFlow(boolean apiFlow) {
	this.apiFlow = apiFlow;
  }

  public TreeMap<String, ArrayList<AbstractItemBean>> getSummaryItems()
  {
    return m_items;
  }

  public ArrayList<String> getSummaryNames()
  {
    return m_summarySections;
  }

  public String getTabName(String n)
  {
    String ret = null;
    // Returns the name of the first tab that claims n as a member. It returns null when no tab
    // does or when no tabs were given.
    for (int i=0; ret == null && m_tabs != null && i<m_tabs.size(); i++)
    {
      Tab aTab = (Tab)m_tabs.get(i);
      if (aTab.isTabMember(n))
      {
        ret = aTab.getName();
      }
    }
    return ret;
  }

  public void addItem(String sect, IItemBean item)
  {
    if (item.getIgnoreInQuote() == false) //if can be quoted
    {
      // An item whose section has no list, meaning a name the constructor did not set up, is
      // dropped without notice. Added items must be AbstractItemBean instances because of the
      // cast.
      ArrayList<AbstractItemBean> section = m_items.get(sect);
      if (section != null)
      {
        section.add((AbstractItemBean)item);
      }
    } else { //cannot be quoted: only dynamic items shown in the summary are added
       if (ConfiguratorUtils.isDynamicItem(m_model, item) && item.getShowInSummary() == true) {
	       ArrayList<AbstractItemBean> section = m_items.get(sect);
	       if (section != null) {
	         section.add((AbstractItemBean)item);
	       }
       }
    } 
  }

  protected boolean isDynamicItem(IOptionItemBean item)
  {
      return ConfiguratorUtils.isDynamicItem(m_model, item);
  }

  public int onItemEntry(IItemBean item)
  {
    // Only items with a positive quantity are considered, and the method returns 0 in every case.
    if (item.getQuantity() > 0)
    {
      AbstractItemBean elem = (AbstractItemBean)item;
      String sect = elem.getStringProperty("UI: SUMMARY SECTIONS");
      // The item's own section property wins. A blank or missing value falls back to its tab, and
      // if neither yields a name the item joins no section but can still become a pick.
      if (sect == null || sect.trim().length() == 0)
      {
        sect = getTabName(elem.getFullName());
      }
      if (sect != null)
      {
        addItem(sect, item);
      }
      // Items picked by rules can still appear in a summary section, but they never become picks.
      if(!item.getIsRulePick()) {
        item.getFullName();
        String value = null;
        boolean isDynamic = false;
        if (item instanceof IOptionItemBean)
        {
          try {
            IOptionItemBean ib = (IOptionItemBean)item;
            IItemBean parent = m_model.getParentObject(ib.getId());
            value = ib==null?null:ib.getUEVSelection();
            if (isDynamicItem(ib)) {
              // The API form of the dynamic pick carries the full name, quantity, selection, id
              // and nested data. The other form identifies the item by parent name, id, nested
              // config id (-1 when absent) and name. Only the API branch sets isDynamic, so only
              // there is the plain pick below skipped.
              if(apiFlow){
            	  m_picks.add(Pick.createDynamicItem(null, ib.getFullName(),item.getQuantity(),value,item.getId(),item.getNestedConfiguration(),item.getNestedProperties()));
            	  isDynamic = true;
              }else{
            	  Integer copyId = ib.getIntegerProperty("CONFIG: NESTED CONFIG ID");
            	  m_picks.add(Pick.createDynamicItem(parent.getFullName(), ib.getId(),copyId==null?-1:copyId.intValue(),ib.getName()));
              } 
            }
          } catch (ConfiguratorException ex) {
            // If the parent lookup throws, value stays null and no dynamic pick is added for this
            // item.
            ConfiguratorLogger.error(GatherPicks.class, "couldn't retrieve parent",ex);
          }
        }
        if (isDynamic == false) {
          // Non-viewable items are left out of the picks.
          if (item.getIsViewable()) {
          	m_picks.add(Pick.add(item.getFullName(), item.getQuantity(),value,item.getNestedConfiguration(),item.getNestedProperties()));
          }
        }
      }
    }
    return 0;
  }

  public ArrayList<Pick> getPicks()
  {
    // A new list is created on each call, so picks from an earlier walk are not carried over. A
    // walk failure is logged and the picks gathered so far are returned.
    m_picks = new ArrayList<Pick>();
    try {
      doWalk();
    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(GatherPicks.class, "Caught exception getting picks", ex);
    }
    return m_picks;
  }
}
