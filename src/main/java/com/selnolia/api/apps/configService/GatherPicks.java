/*
 * Walks a configured model to collect each picked item under a summary section and to build a flat
 * list of picks. getPicks starts a fresh pick list and runs the inherited walk. onItemEntry
 * appends to that list, so it needs getPicks to have created it first. It also files items with a
 * positive quantity, through addItem, into the section lists built in the constructor. The
 * configuration date, when set beforehand, decides which items are expired and left out of the
 * sections.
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
import com.ibm.configurator.common.Utils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class GatherPicks extends WalkModel
{
	protected ArrayList<Pick> m_picks = null;
	/**
	 * Maps each section name to its items. Keys are fixed in the constructor, so addItem drops
	 * items whose section has no entry.
	 */
	protected TreeMap<String,ArrayList<AbstractItemBean>> m_items = new TreeMap<String,ArrayList<AbstractItemBean>>();
	protected ArrayList<String> m_summarySections = new ArrayList<String>();
    protected ArrayList m_tabs = null;
    protected IModelBean m_model = null;
    protected OptionClassControlsHolder m_holder = null;
    private boolean apiFlow = false;
    protected Timestamp m_configurationDate;

    
	public GatherPicks(IModelBean model,ArrayList tabs) {
		super(model);
		
        // A model-level list of section names overrides the navigation tabs. Tokens are split on
        // commas, semicolons and line breaks, so "Parts;Extras" yields sections Parts and Extras,
        // each starting empty.
        String tabNames = model.getStringProperty("UI: SUMMARY SECTIONS");
        m_holder = OptionClassControlsHolder.getInstance();
        m_model = model;
        
		// construct from the explicitly configured sections
        if ( tabNames != null)
        {
        	StringTokenizer st = new StringTokenizer( tabNames, ",;\r\n" );
            while ( st.hasMoreElements() )
            {
                String tok = st.nextToken();
                m_summarySections.add(tok);
				m_items.put(tok, new ArrayList<AbstractItemBean>()); 
            }
        }
		else {	// construct from the navigation tabs
			for ( int i = 0; i < tabs.size(); ++i )
            {
                Tab aTab = (Tab)tabs.get(i);
                String tok = aTab.getName();
                m_summarySections.add(tok);
				m_items.put(tok, new ArrayList<AbstractItemBean>()); 
            }
		}
		m_tabs = tabs;
	}
	
	public void setApiFlow(boolean apiFlow)	{
		this.apiFlow = apiFlow;
	}
	
	public TreeMap<String,ArrayList<AbstractItemBean>> getSummaryItems()	{
		return m_items;
	}
	
	public ArrayList<String> getSummaryNames()	{
		return m_summarySections;
	}
	
	/**
	 * Returns the name of the first tab claiming the node, or null when none does or no tabs were
	 * supplied.
	 */
	public String getTabName(String n) 	{
		String ret = null;
		for ( int i = 0; ret == null && m_tabs != null && i < m_tabs.size(); ++i ) {
			Tab aTab = (Tab)m_tabs.get(i);
			if ( aTab.isTabMember(n) )
				ret = aTab.getName();
		}
		return ret;
	}
	
    /**
     * helper function to add the item to the list of items for the specified section
     */
    public void addItem(String sect,IItemBean item) 	{
    	
    	// Items expired as of the configuration date are never added to any section.
    	if(Utils.isItemExpired(item.getStartDate(), item.getEndDate(), m_configurationDate)){
    		return;
    	}
    	
    	if(!item.getIgnoreInQuote()){
	    	ArrayList<AbstractItemBean> section = m_items.get(sect);
			if ( section != null )
				section.add((AbstractItemBean)item);
    	} else if(ConfiguratorUtils.isDynamicItem(m_model,item)&& item.getShowInSummary()){    		
        	ArrayList<AbstractItemBean> section = m_items.get(sect);
			if ( section != null )
				section.add((AbstractItemBean)item);
		}
    }
    
    protected boolean isDynamicItem(IOptionItemBean item){
    	return ConfiguratorUtils.isDynamicItem(m_model, item);
    }

    /**
     * Adds a picked item to its summary section and records it as a pick.
     */
    public int onItemEntry( IItemBean item )
    {
        if (item.getQuantity() > 0)
        {
        	// An item's own section property wins, and a blank one falls back to the tab holding
        	// the item's full name. An item in neither is put in no section but can still become a
        	// pick.
        	String sect = ((AbstractItemBean)item).getStringProperty("UI: SUMMARY SECTIONS");
        	if ( sect == null || sect.trim().length() == 0 )
        		sect = getTabName(((AbstractItemBean)item).getFullName());
			if ( sect != null ) {
				addItem(sect,item);
			}
        	
            // Rule picks can appear in the summary sections but are kept out of the pick list.
            if(!item.getIsRulePick()){
	            item.getFullName();
	            String value = null;
	            //Is dynamic flag
	            boolean isDynamic = false;
	            if(item instanceof IOptionItemBean){
		            try{
			            IOptionItemBean ib = (IOptionItemBean)item;
		            	IItemBean parent = m_model.getParentObject(ib.getId());
		            	value = (ib == null) ? null : ib.getUEVSelection();

		            	// In the API flow a dynamic item becomes one detailed dynamic pick and
		            	// skips the plain pick below. Otherwise a dynamic pick is added, keyed by
		            	// parent name, item id and nested copy id (-1 when the property is
		            	// absent). The plain pick is added as well, because isDynamic stays false.
		            	if(isDynamicItem(ib)){
		            		if(apiFlow){
		            			m_picks.add(Pick.createDynamicItem(null,ib.getFullName(),item.getQuantity(),value,item.getId(),item.getNestedConfiguration(),item.getNestedProperties()));
		            			isDynamic = true;
		            		}
		            		else{
		            			Integer copyId = ib.getIntegerProperty("CONFIG: NESTED CONFIG ID");
		            			m_picks.add(Pick.createDynamicItem(parent.getFullName(),ib.getId(),copyId==null?-1:copyId,ib.getName()));
		            		}
		            	}
		            } catch (ConfiguratorException ex) {
		            	// If the parent lookup fails, the error is logged and the item is still
		            	// recorded as a plain pick, with a null value.
		            	ConfiguratorLogger.error(GatherPicks.class,"couldn't retrieve parent",ex);
		            }
	            }
	            
	            if(!isDynamic){
	            	m_picks.add(Pick.add(item.getFullName(),item.getQuantity(),value,item.getNestedConfiguration(),item.getNestedProperties()));
	            }
            }
        }

        return 0;
    }

    public ArrayList<Pick> getPicks(){
    	// Each call replaces the pick list, so picks from earlier walks are not carried over, but
    	// the section lists are not cleared and a second call adds items to them again. A walk
    	// error is logged, and the picks gathered before it are returned.
    	m_picks = new ArrayList<Pick>();
	    try
	    {
	        doWalk();
	    } catch (ConfiguratorException ex)
	    {
	    	ConfiguratorLogger.error(GatherPicks.class, "Caught exception getting picks", ex);
	    }		
	    return m_picks;    	
    }

	public void setConfigurationDate(Timestamp m_configurationDate) {
		this.m_configurationDate = m_configurationDate;
	}   
}
