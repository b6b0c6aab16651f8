/*
 * Serves configurator requests: it loads a model by path or from XML picks, applies picks, fires
 * rules and prices, then returns a tree or flat service document or a bill of materials.
 * managePicksAndBuildResponse is the shared pipeline: it loads the model, retrieves prices,
 * applies entitlement and picks, optionally resolves an item, adds parent and external properties
 * to the state, fires rules, computes price and fills a BuildResponse. Punching into a sub-model
 * appends a ParentConfiguration to parentConfigurationList and reruns at depth plus one; returning
 * removes the last entry and reruns the parent at depth minus one. Every model from getModel or
 * the pipeline must go back through releaseModel, and every lookup uses the catalog organization
 * code set at construction.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IPresProperty;
import com.selnolia.api.appservices.rulesEngine.IPresStateEntry;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.main.ConfigState;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.appservices.configuredItem.LineItem;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Note: there are several methods in this class that do nearly the same thing.
 */
public class GetModel extends BaseService {
  /**
   * Values for the type argument of getModel; any value other than TREE_RESPONSE produces a flat
   * response.
   */
  public static final int TREE_RESPONSE = 1;
  public static final int FLAT_RESPONSE = 0;

  /**
   * Catalog organization passed to every configurator.getModel call and to the XML pick parser, so
   * all models here come from this one catalog.
   */
  protected String catalogOrganizationCode = null;

  /**
   * modelDir goes only to BaseService; this class uses only the catalog code.
   */
  public GetModel(String catalogOrgCode, String modelDir) {
    super(modelDir);
    catalogOrganizationCode = catalogOrgCode;
  }

  /**
   * Returns the model's structure without applying picks. It throws InvalidModelPathException when
   * no model exists at the path and returns null when a ConfiguratorException is caught and
   * logged.
   */
  public ServiceDocument getModel(ModelNodeFilter filter,
      String modelPath, int depth, int type, String language, String country)
      throws InvalidModelPathException {
    ServiceDocument ret = null;
    // Drops a trailing ".xml" so the path names the model, e.g. "Trucks/cab.xml" becomes
    // "Trucks/cab"; length minus 4 cuts exactly those four characters.
    if (modelPath.endsWith(".xml")) {
      modelPath = modelPath.substring(0, modelPath.length() - 4);
    }
    try {
      IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
      IModelBean model = configurator.getModel(this.catalogOrganizationCode, modelPath);
      if (model == null) {         
        throw new InvalidModelPathException();
      }
      // depth is boxed because the object manager builds the BuildResponse from a varargs argument
      // list.
      BuildResponse response = (BuildResponse) OMWrapper.getObject(BuildResponse.class, model, filter, Integer.valueOf(depth));
      if (type == GetModel.TREE_RESPONSE) {
        ret = response.createTreeResponse(modelPath, language, country);
      } else {
        ret = response.createFlatResponse(modelPath, language, country);
      }
      // The model is released only after the document is built, because building reads the model.
      configurator.releaseModel(model);
    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(getClass(), "Caught exception getting a model", ex);
    }
    return ret;
  }

  /**
   * Makes resolveItem the picked child of its option class and records in the model state what was
   * changed. If the item or its parent cannot be found, the failure is logged and neither picks
   * nor state change. Example: in a single-select class, A (id 5) is picked with quantity 1 and B
   * (id 7) is the resolve item and unpicked. A is removed from picks, B is put with quantity -2,
   * _undoId is "5" and _removeId is 7.
   */
  protected void handleResolve(IModelBean mBean, Map picks, IState mState, String resolveItem) {
    IItemBean item = null;
    IOptionClassBean parent = null;
    try {
      item = mBean.getObject(resolveItem);
    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(getClass(), "could not find item " + resolveItem, ex);
    }
    if (item != null) {
      try {
        parent = (IOptionClassBean) mBean.getParentObject(item.getId());
      } catch (ConfiguratorException ex) {
        ConfiguratorLogger.error(getClass(), "could not find parent of item " + resolveItem, ex);
      }
      if (parent != null) {
        ArrayList children = parent.getChildren();
        String undoId = null;
        // Stays -2 when the resolve item has no entry in picks; otherwise it becomes the item's
        // current quantity.
        int qty = -2;
        // Flags written under "_model" so that rule firing can see that a resolve took place and
        // which item it concerned.
        mState.add("_model", new ConfigProperty("resolveConstraints", "yes", 0), 1);
        mState.add("_model", new ConfigProperty("resolveItemName", item.getFullName(), 0), 1);

        for (int i = 0; i < children.size(); i++) {
          IItemBean child = (IItemBean) children.get(i);
          String childId = Integer.toString(child.getId());

          // Picks are keyed by the item id as a String and hold Integer quantities.
          Integer q = (Integer) picks.get(childId);
          // Only siblings that are already picked reach this branch. The else branch therefore
          // reads a quantity only from the resolve item's own entry.
          if (child.getId() != item.getId() && q != null) {
            // A multi-select class keeps its other picks. In a single-select class each picked
            // sibling is removed, and undoId keeps the last one removed.
            if (parent.getIsSingleSelect()) {
              picks.remove(childId);
              undoId = childId;
            }
          } else {
            if (q != null) {
              qty = q.intValue();
            }
          }
        }
        // The key is the item id as a String, matching the lookups above.
        picks.put(Integer.toString(item.getId()), new Integer(qty));
        // undoId is null when no sibling was removed.
        mState.add("_model", new ConfigProperty("_undoId", undoId, 0), 1);
        mState.add("_model", new ConfigProperty("_removeId", Integer.valueOf(item.getId()), 0), 1);
      }
    }
  }

  /**
   * Same as the fuller overload with no firing phase.
   */
  public ServiceDocument managePicks(
   ArrayList<Pick> picksList, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
      throws InvalidModelPathException {
    // Passes null for sFiringPhase so the configurator's firing phase is set to null.
    return managePicks(picksList, filter, modelPath, depth, language, 
        country, resolveItem, currency, customerId, enterpriseCode, 
        organizationCode,configurationDate, ignoreCustomerEntitlments, null, ignoreValidatedBOM);
  }

  public ServiceDocument managePicks(
   ArrayList<Pick> picksList, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, String sFiringPhase, boolean ignoreValidatedBOM)
      throws InvalidModelPathException {
    // Starts a top-level request: no XML picks, model depth 0, and no input properties or parent
    // configurations.
    return managePicks(picksList, filter, modelPath, depth, language, 
        country, resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate, 
        ignoreCustomerEntitlments, sFiringPhase, null, 0, null, null, ignoreValidatedBOM);
  }

  /**
   * This method is called internally from managePicks.
   */
  @SuppressWarnings("unchecked")
	protected BuildResponse managePicksAndBuildResponse(
      ArrayList<Pick> picksList, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, 
      Timestamp configurationDate, boolean ignoreCustomerEntitlments, 
      String sFiringPhase, String xmlPicks, int modelDepth, 
      Map<String, List> inputPropertiesMap, 
      ArrayList<ParentConfiguration> parentConfigurationList, 
      String childConfiguration, String childProperties, 
      String punchInItem,boolean ignoreValidatedBOM)
      throws InvalidModelPathException, ConfiguratorException {
    // The firing phase is set before any rules fire, even when it is null. The model in the
    // returned response is not released; the caller must call releaseModel on
    // response.getModelBean() once it has finished with it.
    IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
    configurator.setFiringPhase(sFiringPhase);
    // Null at the top level; inside a sub-model it is the id of the parent's punch-in item, passed
    // to applyPicks.
    Integer parentPunchInItemId = getParentPunchInItemId(parentConfigurationList);
    
    IModelBean model = null;
    Map pickMap = null;
    boolean usingXmlPicks = false;

    // Picks come from one of two sources. XML picks, such as a nested or parent configuration, are
    // parsed into both the model and the pick map, and modelPath is not used. Otherwise the model
    // is loaded by path and the Pick list is converted into a map.
    if (xmlPicks != null) {
      IXmlPickMapper xmlPickMapper = (IXmlPickMapper) OMWrapper.getObject(IXmlPickMapper.class);
      model = xmlPickMapper.parse(this.catalogOrganizationCode, xmlPicks, 
          configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
      pickMap = xmlPickMapper.getPicks();
      usingXmlPicks = true;
      // External input properties carried in the xml picks.
      List externalInputProperties = xmlPickMapper.getExternalInputProperties();
      List mergedList = null;
      // When properties were passed in, the list passed in wins over the XML one for the same name
      // and path. Otherwise a new map is created so the XML external properties still reach the
      // state and the response.
      if(inputPropertiesMap != null) {
        mergedList = mergeExternalInputPropertiesList(externalInputProperties, inputPropertiesMap.get("external"));
      } else {
        mergedList = externalInputProperties;
        inputPropertiesMap = new HashMap(2);
      }
      // Replaces the "external" entry, which changes the caller's map in place when one was
      // passed.
      inputPropertiesMap.put("external", mergedList);
    } else {
      // Same ".xml" suffix stripping as in getModel.
      if (modelPath.endsWith(".xml")) {
        modelPath = modelPath.substring(0, modelPath.length() - 4);
      }
      
      model = configurator.getModel(this.catalogOrganizationCode, modelPath);
      if (model == null) {
        throw new InvalidModelPathException();
      }

      ConfiguratorPicks picks = (ConfiguratorPicks) OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
      pickMap = picks.getPickMap();
    }
    
    //childConfiguration is the child BOM
    //childProperties is the child state
    if((childConfiguration != null || childProperties != null) && punchInItem != null) {
      IItemBean punchInItemBean = model.getObject(punchInItem);
      punchInItemBean.setNestedConfiguration(childConfiguration);
      punchInItemBean.setNestedProperties(childProperties);
    }
    
    // depth limits how much of the model tree the response covers.
    BuildResponse response = (BuildResponse) OMWrapper.getObject(BuildResponse.class, model, filter, Integer.valueOf(depth));

    // The pick gatherer reads the same tabs the response will render, so the picks and summaries
    // it reports match the response.
    GatherPicks pickFinder = (GatherPicks) OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
    pickFinder.setApiFlow(true);
    
    // Prices are retrieved before picks are applied because applyEntitlementAndPrice needs them.
    IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
    
    // The same empty list is given to the state as its log, when tracing is requested, and to the
    // response as its trace.
    ArrayList debugLog = new ArrayList();
    configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
    // The returned state is the one that resolve, the input properties, rule firing and the
    // response all work on.
    IState state = configurator.applyPicks(model, pickMap, usingXmlPicks, parentPunchInItemId, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);

    // Resolve runs only for a non-blank item name and before rules fire, so the "_model" flags it
    // adds are present during firing.
    if ((resolveItem != null) && (resolveItem.trim().length() > 0)) {
      handleResolve(model, pickMap, state, resolveItem);
    }
    
    // Tracing needs a ConfigState and a non-null filter that includes the trace log element;
    // otherwise the log stays unset on the state.
    if ((state instanceof ConfigState) && (filter != null) && 
    		filter.include(ResponseXMLConstants.TRACELOG.getValue(ConfiguratorUtils.getResponseOption()), null, null, null)) {
      ConfigState cState = (ConfigState) state;
      cState.setLog(debugLog);
    }
    // Parent properties are prefixed with the depth, e.g. modelDepth 1 gives "_parent[1].", while
    // external properties are added without a prefix. Both are added before fireRules so rules can
    // read them.
    if (inputPropertiesMap != null) {
      IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
      if (parentState != null) {
        state.add(parentState, "_parent[" + modelDepth + "].");
        ConfiguratorLogger.debug(getClass(), "Adding parent state to model state before rule firing. Model Name:" + model.getModelName(), null);
      }
      IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
      if (externalState != null) {
        state.add(externalState);
        ConfiguratorLogger.debug(getClass(), "Adding external input properties to model state before rule firing. Model Name:" + model.getModelName(), null);
      }
    }
    
    // Price is computed after rules fire so that rule changes are included.
    configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
    configurator.computePrice(model);
    

    // The configurator and state are stored so callers can build a BOM and release the model from
    // the response alone.
    response.setConfigurator(configurator);
    response.setPicks(pickFinder.getPicks());
    response.setState(state);
    response.setTrace(debugLog);
    response.setSummaryItems(pickFinder.getSummaryItems());
    response.setSummaryNames(pickFinder.getSummaryNames());
    // In the XML branch this may be the map created above rather than the caller's.
    response.setInputProperties(inputPropertiesMap);
    response.setParentConfigurationList(parentConfigurationList);
    response.setModelDepth(modelDepth);
    return response;
  }

  /**
   * Merges the external properties from the XML pick file (first list) with those passed in as
   * "input properties" (second list). Where both lists hold the same property, the one from the
   * second list is kept.
   */
  protected List mergeExternalInputPropertiesList(List externalInputProperties1, List externalInputProperties2) {
    // A null or empty first list returns the second list itself, which may be null; a null or
    // empty second list returns the first. Only when both have entries is a new list built,
    // starting from all of the second list. Example: first {A@x, B@x} and second {A@x, C@y} give
    // {A@x from the second, C@y, B@x}.
    if (externalInputProperties1 == null || externalInputProperties1 != null && externalInputProperties1.size() <= 0) {
      return externalInputProperties2;
    } else if (externalInputProperties2 == null || externalInputProperties2 != null && externalInputProperties2.size() <= 0) {
      return externalInputProperties1;
    } else {
      List mergedList = new ArrayList();
      mergedList.addAll(externalInputProperties2);
      Iterator externalPropIt1 = externalInputProperties1.iterator();
      while (externalPropIt1.hasNext()) {
        Object extPropObj1 = externalPropIt1.next();
        IStateEntry extProp1 = (IStateEntry) extPropObj1;
        // Entries count as the same only when both name and path match, so one name under two
        // paths keeps both entries.
        String propName = extProp1.getProperty().getName();
        String propPath = extProp1.getPath();
        boolean propertyExists = false;
        Iterator externalPropIt2 = externalInputProperties2.iterator();
        while (externalPropIt2.hasNext()) {
          Object extPropObj2 = externalPropIt2.next();
          IStateEntry extProp2 = (IStateEntry) extPropObj2;
          if (propName.equals(extProp2.getProperty().getName()) && propPath.equals(extProp2.getPath())) {
            //This property already exists in the second list, so just ignore it. The value in the second list will be used.
            propertyExists = true;
            break;
          }
        }
        if (!propertyExists) {
          mergedList.add(extProp1);
        }
      }
      return mergedList;
    }
  }
  
  
  /**
   * Returns the item id of the punch-in item of the immediate parent configuration,
   * or null if there is no parent configuration.
   */
  protected Integer getParentPunchInItemId(ArrayList<ParentConfiguration> parentConfigurationList) {
    // The last element is the immediate parent because punchIntoSubModel appends each new level at
    // the end. The parent's punch-in item name is looked up in that configuration's line-item map
    // to get its item id.
    Integer parentPunchInItemId = null;
    if((parentConfigurationList != null) && (parentConfigurationList.size() > 0)) {
      //Parent Information
      ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
      String parentPunchInItem = immediateParent.getPunchInItem();
      LineItem aLineItem = (LineItem)immediateParent.getConfiguration().getLineItemMap().get(parentPunchInItem);
      parentPunchInItemId = Integer.valueOf(aLineItem.getItemId());
    }
    return parentPunchInItemId;
  }
  
  
  public ServiceDocument managePicks(
   ArrayList<Pick> picksList, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, Timestamp configurationDate, 
      boolean ignoreCustomerEntitlments, String sFiringPhase, String xmlPicks, int modelDepth, 
      Map<String, List> inputPropertiesMap, 
      ArrayList<ParentConfiguration> parentConfigurationList, boolean ignoreValidatedBOM)  throws InvalidModelPathException {

    // Stays null when a ConfiguratorException is caught and logged; an invalid model path is
    // thrown instead.
    ServiceDocument ret = null;

    try { 
      // Passes no child configuration, child properties or punch-in item, so nothing is attached
      // to an option item.
      BuildResponse response = managePicksAndBuildResponse(picksList, filter, modelPath, depth, language, country, resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, sFiringPhase, xmlPicks, modelDepth, inputPropertiesMap, parentConfigurationList, null, null, null, ignoreValidatedBOM);
      // Always a tree response, whatever response type the caller might want.
      ret = response.createTreeResponse(modelPath, language, country);
      // Releases the model the pipeline left loaded, after the tree document has been built from
      // it.
      response.getConfigurator().releaseModel(response.getModelBean());
    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(getClass(), "Caught exception managing picks", ex);
    }
    return ret;
  }

  /**
   * Punch into the specified sub-model. 
   */
  public ServiceDocument punchIntoSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth, String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase, int modelDepth, String punchInItem, Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList, boolean ignoreValidatedBOM) throws ConfiguratorException, InvalidModelPathException {
    // Applies picks to the parent model, checks the punch-in item, adds the parent's state to a
    // new ParentConfiguration and then opens the sub-model one depth lower. Any
    // ConfiguratorException is logged and rethrown, unlike in managePicks. parentConfigurationList
    // must be non-null because its size is read.
    ServiceDocument ret = null;
    try {
      BuildResponse response = managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country, resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList, null, null, null, ignoreValidatedBOM);
      // Don't release the model bean as we need it here
      IModelBean parentModel = response.getModelBean();
      IState state = response.getState();
      
      // The punch-in item is looked up by name in the parent model after the picks have been
      // applied.
      IItemBean punchInItemBean  = parentModel.getObject(punchInItem);
      
      //All the validations here
      if(YFCObject.isVoid(punchInItemBean)) {
        ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem + "' doesn't exist in the model '" + modelPath + "'.");
        throw e;
      }
      if(punchInItemBean.getType() != 2) {
        ConfiguratorException e = new ConfiguratorException("The punch-in item '" + punchInItem + "' is not an option item. Punch into sub-model can be performed only on option items.");
        throw e;
      }
      // The item must already be selected by the picks just applied; it cannot be picked and
      // punched in one call.
      if(!punchInItemBean.getIsSelected()) {
        ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem + "' is not added to the set of picks. Punch into sub-model can be performed only after adding the option item associated with the sub-model to the set of picks.");
        throw e;
      }
      // A configuration kept from an earlier return becomes the sub-model's XML picks. When it is
      // null the sub-model is loaded by path with an empty pick list.
      String nestedConfiguration=punchInItemBean.getNestedConfiguration();
      punchInItemBean.getNestedProperties();
      
      String subModelPath = punchInItemBean.getStringProperty("CONFIG: SUBMODEL NAME");
      if (YFCObject.isVoid(subModelPath)) {
          ConfiguratorException e = new ConfiguratorException("No sub-model is associated with the option item " + punchInItem);
          throw e;
      }

      // Both flags are read from the option item's properties and stored on the
      // ParentConfiguration for use later.
      boolean subModelReturn = getBooleanValue(punchInItemBean.getStringProperty("CONFIG: SUBMODEL RETURN"));
      boolean subModelValidate = getBooleanValue(punchInItemBean.getStringProperty("CONFIG: VALIDATE SUBMODEL"));
      
      IConfigurator configurator = response.getConfigurator();
      // The sub-model is loaded here only to read its declared input properties; it is released
      // before managePicks loads it again.
      IModelBean subModel = configurator.getModel(this.catalogOrganizationCode, subModelPath);
      if (subModel == null) {
        throw new InvalidModelPathException("Sub-Model " + subModelPath +" does not exist.");
      }
  
      
      Map subPropMap = subModel != null ? subModel.getInputProperties() : null;
      // Only the parent state entries that match the sub-model's input properties are kept.
      ArrayList filteredParentProps = (subPropMap != null ) ? configurator.getFilteredProperties(state, subPropMap) : null;
      ArrayList parentPropsForSubModel = getParentPropertiesForSubModel(filteredParentProps, parentModel, punchInItemBean);
      Map<String, List> parentPropertiesMap = null;
      // The map is created only when some parent property qualifies. It holds only "parent", so
      // the sub-model receives no external properties from this call.
      if(parentPropsForSubModel != null && parentPropsForSubModel.size() > 0){
        parentPropertiesMap = new HashMap<String, List>();
        parentPropertiesMap.put("parent", parentPropsForSubModel);
      }
      // The parent BOM is built from the state after rules fired, so it reflects the picks just
      // applied. With no input properties map, no external properties are passed.
      ILineItemContainer parentConfiguration = configurator.buildBom(parentModel, state, configurationDate, inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
      
      // The new entry's index is the list size before it is added, so the first punch-in gets 0.
      ParentConfiguration immediateParentConfiguration = (ParentConfiguration) OMWrapper.getObject(ParentConfiguration.class, parentConfigurationList.size(), parentConfiguration);     
      immediateParentConfiguration.setPunchInItem(punchInItem);
      immediateParentConfiguration.setSubModelReturn(subModelReturn);
      immediateParentConfiguration.setSubModelValidate(subModelValidate);
      // Saved so returnFromSubModel can give the parent back its own input properties.
      immediateParentConfiguration.setInputProperties(inputPropertiesMap);
      // Appended last, which is where getParentPunchInItemId and returnFromSubModel look for the
      // immediate parent.
      parentConfigurationList.add(immediateParentConfiguration);
      
      
      //Release the parent model
      configurator.releaseModel(parentModel);
      //Release the sub-model
      configurator.releaseModel(subModel);

      // Returns the sub-model's tree response at modelDepth + 1 with an empty pick list. The picks
      // come from nestedConfiguration when one exists.
      ret =  managePicks(new ArrayList<Pick>(0), filter, subModelPath, depth, language, 
          country, resolveItem, currency, customerId, enterpriseCode, 
          organizationCode, configurationDate, 
          ignoreCustomerEntitlements, sFiringPhase, nestedConfiguration, 
          modelDepth + 1, parentPropertiesMap, parentConfigurationList, ignoreValidatedBOM);

    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(getClass(), "Caught exception punching into sub-model", ex);
      // Rethrown after logging so the caller sees the failure instead of a null document.
      throw ex;
    }
    return ret;
  }

  /**
   * Keeps the global, non-null parent properties, leaving out entries whose full name starts with
   * "_parent." or with the punch-in item's own name. For example, with punch-in item "Engine",
   * "Engine.hp" is left out. Returns null rather than an empty list, which tells the caller to
   * build no parent map.
   */
  protected ArrayList getParentPropertiesForSubModel(ArrayList filteredParentProps, IModelBean model, IItemBean child ) {
    ArrayList parentPropertiesForSubModel = new ArrayList();
    if(filteredParentProps != null) {
      for (int i = 0; i < filteredParentProps.size(); ++i) {
        IPresStateEntry ipse = (IPresStateEntry) filteredParentProps.get(i);
        IPresProperty prop = ipse.getProperty();
                    
        String scope = model.getPropertyScope(prop.getName());
        if (scope.equals("global")) {
          prop.getType();
          Object value = prop.getValue();
          if (value != null) {
            String name = ipse.getPath()+ "." + prop.getName();
            if (!name.startsWith("_parent.") && !name.startsWith(child.getFullName()+".")) {
              parentPropertiesForSubModel.add(ipse);
            } //end if
          } //end if
        } //end if
      } //end for
    } //end if
    return parentPropertiesForSubModel.size() == 0 ? null : parentPropertiesForSubModel;
  }

  /**
   * Returns selection from the sub-model back into the parent model. 
   */
  public ServiceDocument returnFromSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth, String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase, int modelDepth, Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList, boolean abandonFlag, boolean ignoreValidatedBOM) throws ConfiguratorException, InvalidModelPathException {
    // Applies the sub-model picks. Unless abandonFlag is set, it captures the sub-model's output
    // properties and BOM as XML strings. It then removes the last parent configuration and reruns
    // the parent at modelDepth - 1 from the parent's saved BOM, attaching the child results to the
    // punch-in item. parentConfigurationList must hold at least one entry.
    ServiceDocument ret = null;
    try {
      BuildResponse response = managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country, resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList, null, null, null, ignoreValidatedBOM);
      
      // don't release the model bean after managePickAndBuildResponse
      // as we need the info from here along with the parent info.
      IModelBean subModel = response.getModelBean();
      IState state = response.getState();

      IConfigurator configurator = response.getConfigurator();     
      String childProperty = null;
      String childConfiguration = null;
      // When abandoning, both child strings stay null, so the parent rerun attaches nothing to the
      // punch-in item.
      if(!abandonFlag) {   
        Map subPropMap = subModel.getOutputProperties();
        // Only state entries that match the sub-model's declared output properties are sent back
        // to the parent.
        ArrayList childProps = (subPropMap != null ? configurator.getFilteredProperties(state, subPropMap) : null);   
        childProperty = buildPropertyXML(subModel, childProps);
        ILineItemContainer childConfigurationContainer=configurator.buildBom(subModel, state, configurationDate, inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
        // The child BOM travels as an XML string that becomes the punch-in item's nested
        // configuration.
        childConfiguration=ConfiguratorUtils.convertLineItemContainerToXML(childConfigurationContainer).getDocumentElement().toString();
      }
      
      
      //Parent Information
      ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
      // Removed before the parent rerun, so during that rerun the parent punch-in id comes from
      // the level above, or is null at the top level.
      parentConfigurationList.remove(immediateParent);
      String parentPunchInItem = immediateParent.getPunchInItem();
      YFCElement parentBOMElem = immediateParent.getConfigurationXML();
      String parentModelPath = immediateParent.getConfiguration().getModelName();
      
      // Restores the input properties the parent had when it was punched from, replacing the
      // sub-model's.
      inputPropertiesMap = immediateParent.getInputProperties();
      
      String parentXMLPicks = null;
      // Without a saved BOM element the parent rerun takes the path branch with parentModelPath
      // and no picks.
      if(parentBOMElem != null) {       
          parentXMLPicks = parentBOMElem.toString();
      }
      
      
      // The sub-model is released once its properties and BOM have been captured and before the
      // parent is loaded.
      configurator.releaseModel(subModel);

      // No picks are added when returning from the sub-model
      response = managePicksAndBuildResponse(new ArrayList<Pick>(0), filter, parentModelPath, 
          depth, 
          language, country, resolveItem, currency, customerId, enterpriseCode, 
          organizationCode, configurationDate, 
          ignoreCustomerEntitlements, sFiringPhase, parentXMLPicks, 
          modelDepth - 1, inputPropertiesMap, parentConfigurationList,
          childConfiguration, childProperty, parentPunchInItem, ignoreValidatedBOM);
      
      //Create a tree response now.
      ret = response.createTreeResponse(parentModelPath, language, country);
      
      
      //Release the parent model
      response.getConfigurator().releaseModel(response.getModelBean());


    } catch (ConfiguratorException ex) {
      ConfiguratorLogger.error(getClass(), "Caught exception returning from sub-model", ex);
      throw ex;
    }
    return ret;
  }

  /**
   * Serializes the property entries as a small XML document. It keeps only global properties whose
   * names do not start with "CONFIG: " or "UI: ", have a non-null value and whose full name does
   * not start with "_parent". Type 1 is written as numeric, 3 as int, 0 as string and 2 as list;
   * any other type is skipped. Example: path "Engine", name "hp", type 3 and value 200 give "
   * <property name='Engine.hp' type='int' value='200' />". A null list still produces an empty
   * properties element.
   */
  protected String buildPropertyXML(IModelBean modelBean, ArrayList childProps) {
    
    StringBuffer propsBuffer = new StringBuffer();
    propsBuffer.append("<?xml version='1.0'?>\n");
    propsBuffer.append("<properties>\n");
    if(childProps != null) {
      for (int i = 0; i < childProps.size(); ++i) {
        IPresStateEntry ipse = (IPresStateEntry) childProps.get(i);
        IPresProperty prop = ipse.getProperty();
    
        String scope = modelBean.getPropertyScope(prop.getName());
        if (scope.equals("global") && !prop.getName().startsWith("CONFIG: ") && !prop.getName().startsWith("UI: ")) {
          int type = prop.getType();
          Object value = prop.getValue();
          if (value != null) {
            String name = ipse.getPath()+ "." + prop.getName();
            String typeString = null;
            if (!name.startsWith("_parent")) {
              if (type == 1) {
                propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='numeric' value='").append(escapeXml(value.toString())).append("' />\n");
              } else if (type == 3) {
                propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='int' value='").append(escapeXml(value.toString())).append("' />\n");
              } else if (type == 0) {
                propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='string' value='").append(escapeXml(value.toString())).append("' />\n");
              } else if (type == 2) {
                propsBuffer.append("  <property name='").append(escapeXml(name)).append("' type='list' value='").append(escapeXml(value.toString())).append("' />\n");
              } // end if
            } // end if
          } // end if
        } // end if
      } // end for
    } //end if
    propsBuffer.append("</properties>\n");
    return propsBuffer.toString();
  }

  // Escapes text placed inside an XML attribute value.
  private static String escapeXml(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("'", "&apos;").replace("\"", "&quot;");
  }

  /**
   * Case-insensitive "Y", "Yes" or "1" gives true; null, empty and anything else, including
   * "true", give false.
   */
  protected boolean getBooleanValue(String stringProperty) {
    
    if(stringProperty != null && stringProperty.length() > 0) {
      if(stringProperty.equalsIgnoreCase("Y") || stringProperty.equalsIgnoreCase("Yes") || stringProperty.equalsIgnoreCase("1")) {
        return true;
      }
    }
    return false;
  }

  protected ServiceDocument createBomResponse(ILineItemContainer container) {
    // Builds a ServiceDocument named "ConfiguratorBOM" from the name alone.
    ServiceDocument doc = new ServiceDocument("ConfiguratorBOM");
    return doc;
  }
  
  public ILineItemContainer generateBom(ArrayList<Pick> picks,String modelPath, String lang, String cntry, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM) throws InvalidModelPathException{
    
    // Top-level BOM request: model depth 0 and no input properties.
    return generateBom(picks,modelPath,lang, cntry, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, 0, null, ignoreValidatedBOM);
  }
  
  public ILineItemContainer generateBom(
          ArrayList<Pick> picksList, String modelPath, String language,
              String country, String currency, String customerId,String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, 
              int modelDepth, 
              Map<String, List> inputPropertiesMap, boolean ignoreValidatedBOM)
            throws InvalidModelPathException {
    // Passes no firing phase, so the configurator keeps whatever phase it had before.
    return generateBom(picksList, modelPath, language, country, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, modelDepth, inputPropertiesMap, null, ignoreValidatedBOM);
  }
  
  
  public ILineItemContainer generateBom(
      ArrayList<Pick> picksList, String modelPath, String language,
      String country, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments,  int modelDepth, Map<String, List> inputPropertiesMap, String firingPhase, boolean ignoreValidatedBOM)
      throws InvalidModelPathException {
    // Stays null when a ConfiguratorException is caught and logged.
    ILineItemContainer ret = null;
    if (modelPath.endsWith(".xml")) {  
      modelPath = modelPath.substring(0, modelPath.length() - 4);
    }
    try{
    IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
    // Unlike managePicksAndBuildResponse, a null or blank phase is not set here.
    if (firingPhase != null && firingPhase.trim().length() > 0) {
      configurator.setFiringPhase(firingPhase);
    }
    IModelBean model = configurator.getModel(this.catalogOrganizationCode, modelPath);
    if (model == null) {
        throw new InvalidModelPathException();
    }
    ConfiguratorPicks picks = (ConfiguratorPicks) OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
    // Uses a filter from the object manager and a depth of -1.
    BuildResponse response = (BuildResponse) OMWrapper.getObject(BuildResponse.class, model, (ModelNodeFilter) OMWrapper.getObject(ModelNodeFilter.class), Integer.valueOf(-1));
    GatherPicks pickFinder = (GatherPicks) OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
    pickFinder.setApiFlow(true);
    IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
    ArrayList debugLog = new ArrayList();
    IState state = null;
    configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
    // Picks always come from the Pick list here, with no XML picks and no parent punch-in id.
    state = configurator.applyPicks(model, picks.getPickMap(),false,null,configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    // Parent and external properties are added with the same prefixing as in
    // managePicksAndBuildResponse, before rules fire.
    if (inputPropertiesMap != null) {
      IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
      if (parentState != null) {
        state.add(parentState, "_parent[" + modelDepth + "].");
        ConfiguratorLogger.debug(getClass(), "Adding parent state to model state before rule firing. Model Name:" + model.getModelName(), null);
      }
      IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
      if (externalState != null) {
        state.add(externalState);
        ConfiguratorLogger.debug(getClass(), "Adding external input properties to model state before rule firing. Model Name:" + model.getModelName(), null);
      }
    }
      
    configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate,ignoreCustomerEntitlments);
    configurator.computePrice(model);
    
      
    response.setPicks(pickFinder.getPicks());
    response.setState(state);
    response.setTrace(debugLog);

    // The BOM is built from the state after rules fired and price was computed; the model is
    // released only after that.
    ret=configurator.buildBom(model, state, configurationDate, inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
    configurator.releaseModel(model);
    }catch(ConfiguratorException ex){
      ConfiguratorLogger.error(getClass(),"Caught exception generating bom",ex);
    }
    return ret;
    }

  /**
   * Instantiates the sub-model based on the specifed pick list. 
   * This will fire rules in the sub-model.
   */
public ServiceDocument instantiateSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth, String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase, int modelDepth, Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList, boolean ignoreValidatedBOM) throws InvalidModelPathException {
    
    // Applies the given picks to the sub-model at the depth given, with its input properties and
    // parent list, and returns its tree response. It returns null when a ConfiguratorException is
    // caught and logged.
    ServiceDocument ret = managePicks(pickList, filter, modelPath, depth, language, country, resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList, ignoreValidatedBOM);

    return ret;
  }  

};
