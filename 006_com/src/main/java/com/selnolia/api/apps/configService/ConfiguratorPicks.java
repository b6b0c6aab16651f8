package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.CastToOptionItemException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IOptionItemBean;
import com.selnolia.api.apps.configurator.OptionClassControlsHolder;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class ConfiguratorPicks
{
	protected static final int QUANTITY_UNDEFINED = -2;
	protected static final int QUANTITY_NONE = -1;

	/**
	 * Keys are item ids as strings mapping to an Integer quantity, "uev" plus id mapping to a user
	 * value, and id plus "none" mapping to QUANTITY_NONE.
	 */
	protected HashMap m_picks = new HashMap();
	protected IModelBean m_model = null;
	protected OptionClassControlsHolder m_controls = null;
  private ConfiguratorContext m_context= (ConfiguratorContext)ContextHolder.get();
  private List<Pick> nonAppliedPickList = new ArrayList();
  /**
   * Set only while the list constructor applies picks, so addPick and removePick know which pick
   * to record as not applied when its path is missing from the model.
   */
  private Pick currentPick = null;

	public ConfiguratorPicks( IModelBean model, ArrayList<Pick> pickList) throws ConfiguratorException
	{
		m_model = model;
		m_controls = OptionClassControlsHolder.getInstance();
    for (int i = 0; pickList != null && i < pickList.size(); i++) {
      Pick pick = (Pick)pickList.get(i);
      // Must be set before apply so any path that fails to resolve during apply is added to
      // nonAppliedPickList with this pick.
      currentPick = pick;
      pick.apply(this);
      //A pick on an optionclass path also records an explicit "none" entry for that optionclass
      IItemBean item = m_model.getObject(currentPick.m_path);
      if (item != null && item instanceof IOptionClassBean){
        m_picks.put(item.getId() + "none", QUANTITY_NONE);
      }
    }
    // Reset so later direct calls to addPick or removePick never record a non-applied pick.
    currentPick = null;
	}

	public ConfiguratorPicks( IModelBean model, Element pickNode)
	{
		m_model = model;

	}

	public ConfiguratorPicks( IModelBean model)
	{
		m_model = model;
	}

	public HashMap getPickMap()
	{
		return m_picks;
	}

  public List<Pick> getNonAppliedPicks()
  {
    return nonAppliedPickList;
  }

	/**
	 * Removes the picks of every child of ocb except the one whose id equals id. Children with no
	 * entry under their plain id key are left alone.
	 */
	protected void clearSiblings( IOptionClassBean ocb, int id)
	{
		ArrayList children = ocb.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IItemBean child = (IItemBean)children.get(i);
			String key = "" + child.getId();
			if (m_picks.get( key) != null && child.getId() != id) {
				removePick( child);
			}
		}
	}

	/**
	 * Recursive: for an optionclass the whole subtree is cleared first, then the item's own
	 * quantity and user value entries. Removing an item that has no pick is harmless.
	 */
	protected void removePick( IItemBean item)
	{
		if (item instanceof IOptionClassBean) {
			IOptionClassBean ocb = (IOptionClassBean)item;
			ArrayList children = ocb.getChildren();
			for (int i = 0; i < children.size(); i++) {

				IItemBean child = (IItemBean)children.get( i);
				removePick( child);
			}
		}
		m_picks.remove( "" + item.getId());
		m_picks.remove( "uev" + item.getId());
	}


	/**
	 * Adds a pick to the configuration.
	 *
	 * @param path     - path to the picked item
	 * @param quantity - quantity for the pick
	 * @param value    - optional uservalue
	 */
	public void addPick( String path, int quantity, String value)
	{
		try {
			IItemBean item = m_model.getObject( path);
			if (item != null) {
				int id = item.getId();
				IItemBean parent = m_model.getParentObject( id);
				// single-select controls allow only one pick per optionclass
				if (parent instanceof IOptionClassBean) {
					IOptionClassBean ocb = (IOptionClassBean)parent;
					String controlName = ocb.getControlName();
					if (m_controls == null) {
						m_controls = OptionClassControlsHolder.getInstance();
					}
					String behaviors = m_controls.getControlBehavior( m_model
							.getCatalogOrgCode(), controlName);

					// Matches "single" anywhere in the behavior string. With no behavior defined,
					// sibling picks are kept.
					if (behaviors != null && behaviors.indexOf( "single") >= 0) {
						clearSiblings( ocb, item.getId());
					}
				}
				// Replaces any earlier quantity for the same item. The user value is only
				// overwritten when value is non-null, so an older value stays otherwise.
				m_picks.put( Integer.toString( id), new Integer( quantity));
				if (value != null) {
					m_picks.put( "uev" + id, value);
				}
			}else{
        //The item is not in the model, so the pick is recorded as not applied
        if(currentPick != null){nonAppliedPickList.add(currentPick);}
      }

		} catch (ConfiguratorException ex) {
			// Failures are logged and swallowed, so callers get no signal that the pick was not
			// added.
			ConfiguratorLogger.error(getClass(),
					"Caught exception adding a pick", ex);
		}
	}

	/**
	 *  Gets the item id.
	 *
	 * @param path - path to item
	 * @return item id
	 */
	public Integer getItemId( String path)
	{
		Integer itemId = null;
		try {
			IItemBean item = m_model.getObject( path);
			if (item != null) {
				itemId = new Integer(item.getId());
			}
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(),
					"Caught exception getting item id", ex);
		}
		return itemId;
	}

	/**
	 * Removes a pick from the configuration.
	 *
	 * @param path - path of item to remove
	 */
	public void removePick( String path)
	{
		try {
      //Path has to END in the .* regardless if if it ends up having nothing behind the dot ".*"
      if(path.endsWith(".*")){
        String updatedPath = path.substring(0, path.length()-2);
        IItemBean item = m_model.getObject( updatedPath);

        if (item instanceof IOptionClassBean) {
          IOptionClassBean ocb = (IOptionClassBean)item;
          ArrayList<IItemBean> children = ocb.getChildren();
          for (int i = 0; i < children.size(); i++) {
            IItemBean child = (IItemBean)children.get( i);
            removePick( child);
          }
        }
      }else{
        IItemBean child = m_model.getObject( path);
        if(child != null){
          removePick( child);
        }else{
          // Only the plain-path form records a missing item as not applied.
          if(currentPick != null){nonAppliedPickList.add(currentPick);}
        }
      }
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(),
					"Caught exception removing a pick", ex);
		}
	}


	/**
	 *  Gets the description of a model (submodel)
	 *
	 * @param modelName - model name/sku
	 */
	private String getItemName( String modelName)
			throws ConfiguratorException
	{
		// Looks up the submodel only to read its description. It is released right away so the
		// configurator's model cache is not held.
		IConfigurator configurator = (IConfigurator)OMWrapper
				.getObject( IConfigurator.class);

		// try to see if really sku exists/valid model
		IModelBean model = configurator.getModel( m_model.getCatalogOrgCode(),
				modelName);
		if (model != null) {
			String desc = model.getDescription();
			String cacheKey = model.getCacheKey();
			configurator.releaseModel( model, cacheKey);
			return desc;
		}
		return null;
	}


	/**
	 *  Calculates new name for option items based on index
	 *
	 * @param ocb - parent
	 */
	private String getItemName( IOptionClassBean ocb)
	{
		int count = ocb.getChildren().size();
		int largestIndex = 0;
		String ret = null;

		if (count == 0) {
			ret = "item" + (count + 1);
		} else {
			ArrayList children = ocb.getChildren();
			for (int i = 0; i < children.size(); i++) {
				IItemBean item = (IItemBean)children.get( i);
				String name = item.getName();
				if (name.startsWith( "item")) {
					try {
						int v = Integer.parseInt( name.substring( 4));
						if (v > largestIndex) {
							largestIndex = v;
						}
					} catch (NumberFormatException ex) {
						// name does not end in an index, so it does not count
					}
				}
			}
			ret = "item" + (largestIndex + 1);
		}
		return ret;
	}


	/**
	 *  Adds an option item to parent optionclass (using the static submodel property of the OCB).
	 *
	 * @param configModel - model containing optionclass
	 * @param ocb - parent optionclass
	 * @param id - id desired. -1 indicates don't care, API will generate one for you.
	 * @param itemName - item name desired. null indicates don't care, API will generate one for you.
	 */
	private OptionItemBean addOptionItem( IModelBean configModel,
			IOptionClassBean ocb, int id, String itemName)
			throws ConfiguratorException
	{
		int count = ocb.getChildren().size();
		OptionItemBean oib = new OptionItemBean();
		String submodelName = (String)ocb
				.getStringProperty( "CONFIG: SUBMODEL NAME");
		String submodelReturn = (String)ocb
				.getStringProperty( "CONFIG: SUBMODEL RETURN");
		String submodelDescription = (String)ocb
				.getStringProperty( "CONFIG: SUBMODEL DESCRIPTION");

		String submodelValidate = (String)ocb
				.getStringProperty( "CONFIG: VALIDATE SUBMODEL");

		String newItemName = itemName == null ? getItemName( ocb) : itemName;

		// Description precedence: the submodel's own description, then the optionclass's SUBMODEL
		// DESCRIPTION property, then an empty string.
		String newItemDesc = getItemName( submodelName);
		if (newItemDesc == null) {
			newItemDesc = submodelDescription == null ? "" : submodelDescription;
		}
		oib.setName( newItemName);
		oib.setDescription( newItemDesc);
		oib.set( "CONFIG: SUBMODEL NAME", submodelName);
		oib.set( "CONFIG: SUBMODEL RETURN", submodelReturn);
		oib.set( "UI: IGNORE IN QUOTE", "yes");
		oib.set( "UI: SHOW IN SUMMARY", "yes");

		if (submodelValidate != null) {
			oib.set( "CONFIG: VALIDATE SUBMODEL", submodelValidate);
		}
		// An id of -1 lets the model assign the id.
		configModel.addObject( ocb, oib, id);
		return oib;
	}


	/**
	 *  Creates an option item for use as a submodel. Sub models are always  defined under submodel
	 *
	 *  Deprecated. use CreateDynamicItem instead.
	 *
	 * @param parentPath - path to the optionclass that has the static submodel
	 * @param itemId - id desired. -1 indicates don't care, config service will generate one for you
	 * @param configurationId - current session id. -1 indicates don't care, API will generate one for you.
	 * @param itemName - item name desired. null indicates don't care, API will generate one for you.
	 */
	@Deprecated
	public String createItem( String parentPath, int itemId, int configurationId, String itemName)
			throws ConfiguratorException
	{
		IItemBean parentItem = m_model.getObject( parentPath);
		String ret = null;

		if (parentItem != null && parentItem instanceof IOptionClassBean) {
			IOptionClassBean ocb = (IOptionClassBean)parentItem;

			IOptionItemBean oib = addOptionItem( m_model, ocb, itemId, itemName);
			String subConfigBom = null;
			String subConfigProps = null;

			// The session counter "subConfigIds" holds the last id issued. Reading, incrementing
			// and storing it must happen as one step under the context lock, or two concurrent
			// calls could get the same id. The first id issued is 0, the next 1.
			synchronized( m_context){
        Integer configIds = (Integer)m_context.getSessionAttribute( "subConfigIds");
        Integer newId = null;
        if (configurationId < 0) {
          newId = new Integer( configIds == null ? 0 : configIds.intValue() + 1);
          configurationId = newId.intValue();
          m_context.setSessionAttribute( "subConfigIds", newId);
        } else {
          newId = new Integer( configurationId);
        }
        oib.set( "CONFIG: NESTED CONFIG ID", newId.intValue());
			}

			// A sub-configuration already stored in the session under this id, for example from an
			// earlier session, is attached to the new item. Blank strings are ignored.
			subConfigBom = (String)m_context.getSessionAttribute(
					"subConfigurationBom[" + configurationId + "]");
			subConfigProps = (String)m_context.getSessionAttribute(
					"subConfigurationProps[" + configurationId + "]");
			if (subConfigBom != null && subConfigBom.trim().length() > 0) {
				oib.setNestedConfiguration( subConfigBom);
			}

			if (subConfigProps != null && subConfigProps.trim().length() > 0) {
				oib.setNestedProperties( subConfigProps);
			}
			ret = oib.getFullName();
		}
		return ret;
	}


	/**
	 *  Removes an option item created using createItem
	 *
	 *  Deprecated. use removeDynamicItem instead.
	 *
	 * @param path - path to the option item
	 */
	@Deprecated
	public void removeItem( String path)
			throws ConfiguratorException
	{
		// Expects the path to resolve to an option item created by createItem that carries a
		// NESTED CONFIG ID.
		IOptionItemBean oib = (IOptionItemBean)m_model.getObject( path);
		IOptionClassBean parent = (IOptionClassBean)m_model.getParentObject( oib
				.getId());

		Integer storedId = (Integer)oib.getIntegerProperty(
				"CONFIG: NESTED CONFIG ID");
		// make sure that submodel stored inside item is cleaned too
		m_context.setSessionAttribute( "subConfigurationProps[" + storedId.intValue() + "]",
				null);
		m_context.setSessionAttribute( "subConfigurationBom[" + storedId.intValue() + "]",
				null);
		// The session entries are cleared before the item is detached, while its stored id is
		// still readable.
		parent.removeChild( oib);
	}

	/**
	 *  Clones an option item created using createItem into its parent optionclass
	 *
	 *  Deprecated. Use CopyDynamicItem instead
	 *
	 * @param path - path to the option item to be copied
	 */
	@Deprecated
	public String copyItem( String path)
			throws ConfiguratorException
	{
		IOptionItemBean copiedItem = (IOptionItemBean)m_model.getObject( path);
		IOptionClassBean ocb = (IOptionClassBean)m_model.getParentObject( copiedItem
				.getId());
		IOptionItemBean oib;
		int configurationId = -1;
		Integer copyId = (Integer)copiedItem.getIntegerProperty(
				"CONFIG: NESTED CONFIG ID");
		String ret = null;
		if (ocb != null) {
			oib = addOptionItem( m_model, ocb, -1, null);
			String subConfigBom = null;
			String subConfigProps = null;
			Integer newId = null;

			// A copy always gets a freshly allocated id, even when the source has none, so the two
			// items never share session entries.
			synchronized( m_context){
			  Integer configIds = (Integer)m_context.getSessionAttribute( "subConfigIds");
			  newId = new Integer( configIds == null ? 0 : configIds.intValue() + 1);
			  configurationId = newId.intValue();
			  m_context.setSessionAttribute( "subConfigIds", newId);
			  oib.set( "CONFIG: NESTED CONFIG ID", newId.intValue());
			}

			// only an existing sub-configuration can be copied
			if (copyId != null && copyId.intValue() >= 0) {
				subConfigBom = (String)m_context.getSessionAttribute(
						"subConfigurationBom[" + copyId.intValue() + "]");
				subConfigProps = (String)m_context.getSessionAttribute(
						"subConfigurationProps[" + copyId.intValue() + "]");

				if (subConfigBom != null && subConfigBom.trim().length() > 0) {
					oib.setNestedConfiguration( subConfigBom);
					m_context.setSessionAttribute(
							"subConfigurationBom[" + configurationId + "]",
							subConfigBom);
					// also keep it in the session, not only in the model
				}
				if (subConfigProps != null && subConfigProps.trim().length() > 0) {
					oib.setNestedProperties( subConfigProps);
					m_context.setSessionAttribute(
							"subConfigurationProps[" + configurationId + "]",
							subConfigProps);
				}
			}
			ret = oib.getFullName();
		}
		return ret;
	}


	/**
	 *  Creates a dynamic option item to the parent optionclass
	 *
	 * @param parentPath - path to the optionclass that has the static submodel
	 * @param itemId - id desired. -1 indicates don't care, config service will generate one for you
	 * @param itemName - item name desired. null indicates don't care, API will generate one for you.
	 * @param nestedConfiguration
	 * @param nestedProperties
	 */
	public String createDynamicItem( String parentPath, int itemId, String itemName,
			String nestedConfiguration, String nestedProperties)
			throws ConfiguratorException
	{
		IItemBean parentItem = m_model.getObject( parentPath);
		String ret = null;

		if (parentItem != null && parentItem instanceof IOptionClassBean) {
			IOptionClassBean ocb = (IOptionClassBean)parentItem;

			// Unlike createItem, nothing is read from or written to the session. The nested data
			// lives only on the item, and null values are passed through as given.
			IOptionItemBean oib = addOptionItem( m_model, ocb, itemId, itemName);
			oib.setNestedConfiguration( nestedConfiguration);
			oib.setNestedProperties( nestedProperties);
			ret = oib.getFullName();
		}
		return ret;
	}


	/**
	 *  Copy a dynamic model to the parent optionclass
	 *
	 * @param path - path to the item to be copied
	 */
	public String copyDynamicItem( String path)
			throws ConfiguratorException
	{
    String ret = null;
    try{
      IOptionItemBean copiedItem = (IOptionItemBean)m_model.getObject( path);
      if(copiedItem != null){
        IOptionClassBean ocb = (IOptionClassBean)m_model.getParentObject( copiedItem
          .getId());
        IOptionItemBean oib;

        if (ocb != null) {
          oib = addOptionItem( m_model, ocb, -1, null);

          String nestedConfiguration = copiedItem.getNestedConfiguration();
          String nestedProperties = copiedItem.getNestedProperties();

          // Only non-null values are copied, leaving the new item's defaults otherwise.
          if (nestedConfiguration != null) {oib.setNestedConfiguration( nestedConfiguration);}
          if (nestedProperties != null) {oib.setNestedProperties( nestedProperties);}
          ret = oib.getFullName();
        }
      }
      return ret;
    }catch(java.lang.ClassCastException ex){
      //Thrown when the item at the path or its parent is not of the expected bean type
      ConfiguratorLogger.error(getClass(),
          "API could not instantiate sub-model due to invalid item in CopySubModel", ex);
      throw new CastToOptionItemException("API could not instantiate sub-model due to" +
          " invalid item in CopySubModel", ex);
    }
	}


	/**
	 *  Sets the nested configuration and properties to an existing dynamic item created by the API
	 *
	 * @param path - path to the existing dynamic item
	 * @param nestedConfiguration
	 * @param nestedProperties
	 */
	public void setNestedConfigurationAndProperties( String path, String nestedConfiguration,
			String nestedProperties)
	{
		// A missing path is silently ignored. Lookup failures are logged and not thrown.
		try{
      IItemBean item = (IItemBean)m_model.getObject( path);
      if(item != null){
        item.setNestedConfiguration( nestedConfiguration);
				item.setNestedProperties( nestedProperties);
      }
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(getClass(),
					"Caught exception setting nested configuration and properties", ex);
		}
	}


	/**
	 *  Removes a dynamic option item from the parent option class
	 *
	 * @param path - path to the dynamic item
	 */
	public void removeDynamicItem( String path)
			throws ConfiguratorException
	{
    try{
      IOptionItemBean oib = (IOptionItemBean)m_model.getObject( path);
      if(oib != null){
        IOptionClassBean parent = (IOptionClassBean)m_model.getParentObject( oib.getId());
        // Only the item is detached. Any pick entries for its id remain in m_picks.
        parent.removeChild( oib);
      }
    }catch(java.lang.ClassCastException ex){
      //Thrown when the item at the path or its parent is not of the expected bean type
      ConfiguratorLogger.error(getClass(),
          "API could not instantiate sub-model due to invalid item in removeSubModel", ex);
      throw new CastToOptionItemException("API could not instantiate sub-model due to" +
          " invalid item in removeSubModel", ex);
    }
  }
}
