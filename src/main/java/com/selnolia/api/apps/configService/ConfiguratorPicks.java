package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.CastToOptionItemException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import com.selnolia.api.apps.configurator.IPresItemBean;

/**
 * ConfiguratorPicks.java
 *
 * Keeps track of any changes to the picks in a configuration. This state can be thought of as an overlay on the
 * base configuration. Provides the necessary services to modify the state
 *
 */
public class ConfiguratorPicks {

    /**
     * Marker value stored under the key id+"none" when a pick in the constructor resolves to an
     * option class; it means the class is forced to have no items.
     */
    protected static final int QUANTITY_UNDEFINED = -2;
    protected static final int QUANTITY_NONE = -1;

    /**
     * Keys are strings: ""+id maps to an Integer quantity, "uev"+id maps to a user-entered value,
     * and id+"none" maps to QUANTITY_NONE.
     */
    protected HashMap m_picks = new HashMap(); 
    protected IModelBean m_model = null;
	protected OptionClassControlsHolder m_controls = null;
        private ConfiguratorContext m_context = (ConfiguratorContext) ContextHolder.get();

        /**
         * Picks whose path did not resolve to a model item; they are collected only while the
         * constructor is applying a list.
         */
        private List<Pick> nonAppliedPickList = new ArrayList<Pick>();
        /**
         * Non-null only while the constructor applies a pick, so that addPick and removePick can
         * record it in nonAppliedPickList.
         */
        private Pick currentPick = null;
    
    /**
     * Applies the picks in list order, so a later pick can override an earlier one. A null list
     * gives an empty overlay.
     */
    public ConfiguratorPicks(IModelBean model, ArrayList<Pick> pickList) throws ConfiguratorException {
        m_model = model;
        m_controls = OptionClassControlsHolder.getInstance();
    
        for(int i=0; pickList != null && i < pickList.size(); i++) {
            Pick pick = pickList.get(i);
            // Set before apply so a path that fails to resolve records this pick as non-applied.
            currentPick = pick;
            pick.apply(this);

            // The path is resolved again after apply; for an option class the "none" marker is
            // added on top of whatever apply put in m_picks.
            IItemBean item = m_model.getObject(currentPick.m_path);
            if(item != null && item instanceof IOptionClassBean) {
                // Mark the optionclass to force to have no items in the optionclass
                    m_picks.put(item.getId()+"none", QUANTITY_NONE);
            }
        }
            // Reset so that calls made after construction never add to nonAppliedPickList.
            currentPick=null;

    }
	
	public ConfiguratorPicks(IModelBean model, Element pickNode) {
		m_model = model;
		m_controls = OptionClassControlsHolder.getInstance();
    }

    public ConfiguratorPicks(IModelBean model) {
        m_model = model;
        m_controls = OptionClassControlsHolder.getInstance();
    }


    /**
     * Returns the live map, not a copy, so changes by the caller change this overlay.
     */
    public HashMap getPickMap() {
        return m_picks;
    }

    /**
     * Returns list of non applied picks
     * @return the non applied pick list.
     */
    public List<Pick> getNonAppliedPicks() {
        return nonAppliedPickList;
    }
 
    /**
     * Removes the picks of every child except the one with the given id; children without a
     * quantity pick are left alone.
     */
    protected void clearSiblings(IOptionClassBean ocb, int id) {
        ArrayList children = ocb.getChildren();
        for(int i=0; i < children.size(); i++) {
            IItemBean child = (IItemBean) children.get(i);
            String key = ""+child.getId();
            if(m_picks.get(key) != null && child.getId() != id) {
                removePick(child);
            }
        }
    }

    /**
     * Recurses into nested option classes and removes both the quantity key and the "uev" key. The
     * id+"none" marker is not removed here.
     */
    protected void removePick(IItemBean item) {
        if(item instanceof IOptionClassBean) {
            IOptionClassBean ocb = (IOptionClassBean) item;
            ArrayList children = ocb.getChildren();
            for(int i=0; i < children.size(); i++) {
                IItemBean child = (IItemBean) children.get(i); 
                removePick(child);
            }
        }
        m_picks.remove(""+item.getId());
        m_picks.remove("uev"+item.getId());
    }
    
	/**
	 *  Adds picks for the children of the option class:
	 * 
     *  if its control behaviour is 'expand', every option item gets a pick of quantity 0;
     *  entitled default option items get a pick of quantity 1.
     *  Existing picks keep their quantity, nested option classes are expanded as well.
	 */
	public void expandChildren(IOptionClassBean oc) throws ConfiguratorException {
		// The returned name is not used.
		oc.getFullName();
        boolean found = false;
        IItemBean child = null;
        ArrayList children = oc.getChildren();
        String behavior = null;
        behavior = OptionClassControls.getControlBehavior(oc.getCatalogOrgCode(), oc.getControlName());
        // found is never set, so every child is visited.
        for (int i = 0; i < children.size() && !found; i++) {
        	child = (IItemBean) children.get(i);

        	// In an expanding class, every option item gets a pick even if it is not a default; a
        	// new pick has quantity 0.
        	if (behavior != null && (behavior.indexOf("expand") >= 0)) {
        		int id = child.getId();
        		// option item
        		if(child.getType() == IPresItemBean.OPTION_ITEM) {
        			// An existing pick is put back unchanged, so a quantity the user already chose
        			// is never reset to 0.
        			if (m_picks != null && m_picks.containsKey(Integer.toString(id))) {
        				Integer quantity = (Integer) m_picks.get(Integer.toString(id));
        				m_picks.put(Integer.toString(id), quantity);
        			} else {
        				m_picks.put(Integer.toString(id), new Integer(0));
        			}
        		}
        		// option class
        		if(child.getType() == IPresItemBean.OPTION_CLASS) {
        			// Nested option classes are expanded whatever their own entitlement or default
        			// flag.
        			this.expandChildren((OptionClassBean) (child));
        		}
        	}
	 		// This check also runs in expanding classes, so an entitled default item there gets 1
	 		// only if the expand branch has not already stored 0 for it.
	 		if (child.getIsDefaultItem() && child.getEntitlement()) {
	 			int id = child.getId();
	 			if(child.getType() == IPresItemBean.OPTION_ITEM) {
	 				if (m_picks != null && m_picks.containsKey(Integer.toString(id))) {
	 					Integer quantity = (Integer) m_picks.get(Integer.toString(id));
	 					m_picks.put(Integer.toString(id), quantity);
	 				} else {
	 					m_picks.put(Integer.toString(id), new Integer(1));
	 				}
	 			}
	 			if(child.getType() == IPresItemBean.OPTION_CLASS) {
	    			this.expandChildren((OptionClassBean) (child));
	    		}
	 		}
        }

	}
	
    /*
     *
     * Adds a pick to the picks
     * @param path The path of the item being picked
     * @param quantity The quantity
     * @param value in case of user enterable value
     */
    public void addPick(String path, int quantity, String value) {
        // A ConfiguratorException is logged and swallowed, so the caller cannot tell that the pick
        // failed.
        try {
            IItemBean item = m_model.getObject(path);
            if (item != null) {
				// first check if this is an option class, if so expand for any defaults
				if (item instanceof IOptionClassBean) {
					IOptionClassBean ocb = (IOptionClassBean) item;
					// Expanding first means the defaults of a picked class are present before its
					// own quantity is set below.
					expandChildren(ocb);
				}

			// if this choice has a parent optionClass
		     	int id = item.getId();
				IItemBean parent = m_model.getParentObject(id);
				if(parent instanceof IOptionClassBean) {
					IOptionClassBean ocb = (IOptionClassBean) parent;
					String controlName = ocb.getControlName();
					String behaviors = m_controls.getControlBehavior(m_model.getCatalogOrgCode(), controlName);
					// on single pick, remove all sibling items
					if(behaviors != null && behaviors.indexOf("single") >= 0) {
						clearSiblings(ocb, item.getId());
					}
				}
	        
				// Set the quantity of the surviving item
				m_picks.put(Integer.toString(id), new Integer(quantity));
					
				// A null value leaves any earlier "uev" entry for this id in place.
				if(value != null) {
					m_picks.put("uev"+id, value);
				}
			} else {
                            // A path that does not resolve is only recorded while the constructor
                            // is running; otherwise it is ignored.
                            if (currentPick != null)
				nonAppliedPickList.add(currentPick);
                        }
        } catch(ConfiguratorException ex) {
                ConfiguratorLogger.error(getClass(), "Caught exception adding a pick", ex);
        }                                 
    }


	/**
	 *  Return the uniqueIntegerId of the object at the specified path
         * @param path The path of the item
	 */
	public Integer getItemId(String path) {		
		// Returns null if the path does not resolve or the lookup throws.
		Integer itemId = null;
		try {
			IItemBean item = m_model.getObject(path);   
            if (item != null) {
				itemId = new Integer(item.getId());
			}
        } catch(ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(), "Caught exception getting item id", ex);
        }                                 		
		return itemId;
	}
       
 
    /**
     * Removes a pick from the list
     * @param path The path of the item being picked
     * Note, paths that include a superlative (ie, '.*' at the end) DO NOT 
     * test the item against parent option class controls
     */
    public void removePick(String path) {
        try {
            // With a trailing ".*", for example "a.b.*", the class "a.b" keeps its own pick and
            // only its children's picks are removed. Single-pick rules are not checked.
            if(path.endsWith(".*")) {
                String updatedPath = path.substring(0,path.length()-2);
                IItemBean item = m_model.getObject(updatedPath);
                if(item instanceof IOptionClassBean) {
                    IOptionClassBean ocb = (IOptionClassBean) item;
                    ArrayList<IItemBean> children = ocb.getChildren();
                    for(int i=0; i < children.size(); i++) {
                        IItemBean child = children.get(i); 
                        // No checking .. just remove and override back to none!
                        removePick(child);
                    }
                }
            } else {
                IItemBean child = m_model.getObject(path); 
                if(child != null) {
                		removePick(child);
                }else {
                	if(currentPick != null)
                    	nonAppliedPickList.add(currentPick);
                }
            }
        } catch(ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(), "Caught exception removing a pick", ex);
        }                                         
    }
   
    
    /**
     * Looks up the description of a sub-model and releases the model again, so the cached model is
     * not held. Returns null if there is no such model.
     */
    private String getItemName(String modelName) throws ConfiguratorException {
        IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);			 
        IModelBean model = configurator.getModel(m_model.getCatalogOrgCode(), modelName);
        if (model != null) {
            String desc = model.getDescription(); 
            String cacheKey = model.getCacheKey();
            configurator.releaseModel(model, cacheKey);
            return desc;
        }
        return null;
    }
    
    /**
     * Finds the next free "itemN" name. For children item1 and item4 it returns item5; with no
     * children it returns item1. A child named "item" followed by anything that is not a number
     * is skipped.
     */
    private String getItemName(IOptionClassBean ocb) {
        int count = ocb.getChildren().size();
        int largestIndex = 0;
        String ret = null;
        if (count == 0) {
            ret = "item"+(count+1);
        }else {
            ArrayList children = ocb.getChildren();
            for (int i=0; i < children.size(); i++) {
                IItemBean item = (IItemBean) children.get(i);
                String name = item.getName();
                if (name.startsWith("item") && name.substring(4).matches("\\d+")) {
                    int v = Integer.parseInt(name.substring(4));
                    if (v > largestIndex) {
                        largestIndex = v;
                    }           
                }       
            }
            ret = "item"+(largestIndex+1);
        }
    return ret;
    }

    /**
     * Builds a new option item that copies the parent's sub-model properties, then adds it under
     * ocb with the given id.
     */
    private OptionItemBean addOptionItem(IModelBean configModel, IOptionClassBean ocb, int id, String itemName) throws ConfiguratorException{
        ocb.getChildren().size();
        OptionItemBean oib = new OptionItemBean();      
        
        String submodelName = ocb.getStringProperty("CONFIG: SUBMODEL NAME");
        String submodelReturn = ocb.getStringProperty("CONFIG: SUBMODEL RETURN");
        String submodelDescription = ocb.getStringProperty("CONFIG: SUBMODEL DESCRIPTION");
        String submodelValidate = ocb.getStringProperty("CONFIG: VALIDATE SUBMODEL");
        String newItemName = itemName == null ? getItemName(ocb) : itemName;
        String newItemDesc = getItemName(submodelName);
        // The description is taken first from the sub-model, then from the class's sub-model
        // description property, and finally set to "".
        if (newItemDesc == null) {
            newItemDesc = submodelDescription == null ? "" : submodelDescription;
        }
        
        oib.setName(newItemName);       
        oib.setDescription(newItemDesc);
        oib.set("CONFIG: SUBMODEL NAME", submodelName);
        oib.set("CONFIG: SUBMODEL RETURN", submodelReturn);
        oib.set("UI: IGNORE IN QUOTE", "yes");
        oib.set("UI: SHOW IN SUMMARY", "yes");
        if (submodelValidate != null) {
        	oib.set("CONFIG: VALIDATE SUBMODEL", submodelValidate);
        }
        
        configModel.addObject(ocb, oib, id);    
        return oib;
    }   
    
    /**
     * Create Item
     * @deprecated
     */
    @Deprecated  
    public String createItem(String parentPath, int itemId, int configurationId, String itemName) throws ConfiguratorException{
        IItemBean parentItem = m_model.getObject(parentPath);
        String ret = null;
        if (parentItem != null && parentItem instanceof IOptionClassBean) {
            IOptionClassBean ocb = (IOptionClassBean) parentItem;
            // create the new option items
            IOptionItemBean oib = addOptionItem(m_model, ocb, itemId, itemName);
            
            String subConfigBom = null;
            String subConfigProps = null;
            
            // Locking on the session context keeps the read and increment of "subConfigIds" atomic
            // between concurrent requests in the same session.
            synchronized(m_context) {           
                Integer configIds = (Integer) m_context.getSessionAttribute("subConfigIds");
                Integer newId = null;
                
                // A negative configurationId asks for a new id: 0 when none is stored yet,
                // otherwise the stored value plus 1, for example 3 gives 4.
                if (configurationId < 0) {
                    newId = new Integer(configIds == null ? 0 : configIds.intValue()+1);   
                    configurationId = newId.intValue();             
                    m_context.setSessionAttribute("subConfigIds", newId); 
                }else {
                	newId = new Integer(configurationId);
                }
                oib.set("CONFIG: NESTED CONFIG ID", newId.intValue());  
            }
            // These session keys are read outside the lock, using the id that was either passed in
            // or just allocated.
            subConfigBom = (String) m_context.getSessionAttribute("subConfigurationBom["+configurationId+"]");
            subConfigProps = (String) m_context.getSessionAttribute("subConfigurationProps["+configurationId+"]");
            
            if (subConfigBom != null && subConfigBom.trim().length() > 0) {
                // set nestedConfiguration of submodel
                oib.setNestedConfiguration(subConfigBom);
            }
                
            if (subConfigProps != null && subConfigProps.trim().length() > 0) {
                // set nestedProperties of submodel
                oib.setNestedProperties(subConfigProps);
            } 
        ret = oib.getFullName();
        }  
    return ret;
    }
    
    
    
    /**
     * Remove Item
     * @deprecated
     */    
    @Deprecated     
    public void removeItem(String path) throws ConfiguratorException {
        // Throws ClassCastException if the path is not an option item. It also assumes the item
        // has a nested config id, and it clears that id's session entries before detaching the
        // item.
        IOptionItemBean oib = (IOptionItemBean) m_model.getObject(path);
        IOptionClassBean parent = (IOptionClassBean) m_model.getParentObject(oib.getId());      
        Integer storedId =  oib.getIntegerProperty("CONFIG: NESTED CONFIG ID");     
        m_context.setSessionAttribute("subConfigurationProps["+storedId.intValue()+"]", null);
        m_context.setSessionAttribute("subConfigurationBom["+storedId.intValue()+"]", null);
        parent.removeChild(oib);
    }
    
    /**
     * Copy Item
     * @deprecated
     */       
    @Deprecated      
    public String copyItem(String path) throws ConfiguratorException{
        IOptionItemBean copiedItem =  (IOptionItemBean) m_model.getObject(path);
        IOptionClassBean ocb = (IOptionClassBean) m_model.getParentObject(copiedItem.getId());
        
        // The copy always gets a freshly allocated id and never reuses the source id.
        int configurationId = -1;
        Integer copyId =  copiedItem.getIntegerProperty("CONFIG: NESTED CONFIG ID");

        String ret = null;
        
        if (ocb != null) {
                        
            IOptionItemBean oib = addOptionItem(m_model, ocb, -1, null);         
            String subConfigBom = null;
            String subConfigProps = null;
        
            synchronized(m_context) {            
                Integer configIds = (Integer) m_context.getSessionAttribute("subConfigIds");            
                Integer newId = new Integer(configIds == null ? 0 : configIds.intValue()+1);
                configurationId = newId.intValue();
                m_context.setSessionAttribute("subConfigIds", newId);
                    
                oib.set("CONFIG: NESTED CONFIG ID", newId.intValue());                
            }
            // copying an item        

            if (copyId != null && copyId.intValue() >= 0) {
                subConfigBom =  (String) m_context.getSessionAttribute("subConfigurationBom["+copyId.intValue()+"]");
                subConfigProps = (String) m_context.getSessionAttribute("subConfigurationProps["+copyId.intValue()+"]");
    
                if (subConfigBom != null && subConfigBom.trim().length() > 0) {
                    oib.setNestedConfiguration(subConfigBom);
                    
                    m_context.setSessionAttribute("subConfigurationBom["+configurationId+"]", subConfigBom);
                }
                
                if (subConfigProps != null && subConfigProps.trim().length() > 0) {
                    oib.setNestedProperties(subConfigProps);
                    
                    m_context.setSessionAttribute("subConfigurationProps["+configurationId+"]", subConfigProps);
                }          
            }   
            ret = oib.getFullName();
        }
    return ret;
    }
    
    /**
     * Create a dynamic sub-model item  
     * @param parentPath Parent Path - the option class holding the item
     * @param itemId optional item id, or -1
     * @param itemName name of item to create 
     * @param nestedConfiguration BOM required for sub model
     * @param nestedProperties properties required for sub model
     * @return String path to created item
     */
    public String createDynamicItem(String parentPath, int itemId, String itemName, 
            String nestedConfiguration, String nestedProperties) throws ConfiguratorException{
        
        IItemBean parentItem = m_model.getObject(parentPath);
        String ret = null;
        if (parentItem != null && parentItem instanceof IOptionClassBean) {
            IOptionClassBean ocb = (IOptionClassBean) parentItem;
            // create the new option items
            IOptionItemBean oib = addOptionItem(m_model, ocb, itemId, itemName);    
            oib.setNestedConfiguration(nestedConfiguration);
            oib.setNestedProperties(nestedProperties);
            ret = oib.getFullName();
        }  
        return ret;
    }
    
    /**
     * Copies a dynamic sub-model item  
     * @param path path of item to copy
     * @return String path to created item
     * @throws ConfiguratorException 
     */	
    public String copyDynamicItem(String path) throws ConfiguratorException{

        String ret = null;
        try {
            // A ClassCastException from this cast or the parent cast is logged and rethrown as
            // CastToOptionItemException.
            IOptionItemBean copiedItem =  (IOptionItemBean) m_model.getObject(path);            
            if (copiedItem != null) {
                IOptionClassBean ocb = (IOptionClassBean) m_model.getParentObject(copiedItem.getId());
                if (ocb != null) {
                    // Passing -1 and null lets addOptionItem choose the id and the next "itemN"
                    // name.
                    IOptionItemBean oib = addOptionItem(m_model, ocb, -1, null);      
                    String nestedConfiguration = copiedItem.getNestedConfiguration();
                    String nestedProperties = copiedItem.getNestedProperties();
                    // Null nested values are skipped, so the copy keeps whatever addOptionItem
                    // set.
                    if (nestedConfiguration != null) {
                        oib.setNestedConfiguration(nestedConfiguration);
                    }
                    if (nestedProperties != null) {
                        oib.setNestedProperties(nestedProperties);
                    }  
                    ret = oib.getFullName();
                }
            }
            
        }catch(ClassCastException ex) {
            ConfiguratorLogger.error(getClass(), "API could not instantiate sub-model due to invalid item in CopySubModel", ex);
            throw new CastToOptionItemException("API could not instantiate sub-model due to invalid item in CopySubModel", ex);
        	
        }

        return ret;
    }

    /**
     * Sets the nested configuration and properties for the item at the given path
     * @param path path to item
     * @param nestedConfiguration BOM required for sub model
     * @param nestedProperties properties required for sub model
     */
    public void setNestedConfigurationAndProperties(String path, String nestedConfiguration, String nestedProperties){
		// A ConfiguratorException is logged and not rethrown; a path that does not resolve is
		// silently ignored.
		try {
			IItemBean item = m_model.getObject(path);   
            if (item != null) {
            	item.setNestedConfiguration(nestedConfiguration);
            	item.setNestedProperties(nestedProperties);
			}
        } catch(ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(), "Caught exception setting nested configuration and properties", ex);
        }                                 		
	}							
   
 
    /**
     * Removes a dynamic item defined by a sub-model configuration
     * @param path The path of the item being removed
     * @throws ConfiguratorException 
     */
    public void removeDynamicItem(String path) throws ConfiguratorException {
        
        try {
            // Only detaches the item from its parent. Its picks in m_picks and any session entries
            // stay in place.
            IOptionItemBean oib = (IOptionItemBean) m_model.getObject(path);
            if (oib != null) {
                IOptionClassBean parent = (IOptionClassBean) m_model.getParentObject(oib.getId()); 
                parent.removeChild(oib);
            } 
        }catch(ClassCastException ex) {
            ConfiguratorLogger.error(getClass(), "API could not instantiate sub-model due to invalid item in removeSubModel", ex);
            throw new CastToOptionItemException("API could not instantiate sub-model due to invalid item in removeSubModel", ex);
        	
        }

    }		
   
	
}
