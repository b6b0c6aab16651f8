/*
 * Serves configurator models to callers: it loads a model by path for an organization, applies
 * picks, prices and rules, and renders the outcome as a ServiceDocument, a Model tree or flat
 * view, or a bill of materials. The shared engine is managePicksAndBuildResponse, which the
 * managePicks, punch-in and return methods call and which leaves the loaded model held until the
 * caller releases it. Nested sub-models are handled as a stack: punchIntoSubModel pushes the
 * current model's BOM, punch-in item and input properties onto the parent configuration list and
 * descends one depth, and returnFromSubModel pops the last entry, rebuilds that parent from its
 * BOM XML and stores the sub-model's output on the punch-in item. Parent and external input
 * properties travel in a map keyed "parent" and "external" and are merged into the rule state
 * before rules fire.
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
import com.selnolia.apps.configurator.main.ExpansionHandlerResolver;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.model.ResponseXMLConstants;
import com.selnolia.appservices.configuredItem.LineItem;
import com.ibm.configurator.configservice.JacksonBuildResponse;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.ddm.DDMManager;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.selnolia.api.apps.configurator.IPresItemBean;

/**
 * GetModel Utility Class that will return a ServiceDocument representing the
 * configurator model.
 * 
 */
public class GetModel extends BaseService {
	/**
	 * Response layout selectors compared against the type argument of getModel and getModelObject;
	 * only the value 1 yields a tree response, so 0 or any other number yields a flat one.
	 */
	public static final int TREE_RESPONSE = 1;
	public static final int FLAT_RESPONSE = 0;

	/**
	 * Organization code passed to every model lookup and XML pick parse in this class, set once by
	 * the constructor.
	 */
	protected String catalogOrganizationCode = null;

	/**
	 * Constructor to assign the catalog organization code and the model directory
	 */
	public GetModel(String catalogOrgCode, String modelDir) {
		super(modelDir);
		catalogOrganizationCode = catalogOrgCode;
	}// end GetModel

	/**
	 * Method to return the model xml as a Document
	 */
	public ServiceDocument getModel(ModelNodeFilter filter, String modelPath, int depth, int type, String language,
			String country) throws InvalidModelPathException {

		ServiceDocument ret = null;

		// Strips a trailing ".xml" so a path such as "cars/sedan.xml" is looked up as
		// "cars/sedan"; the suffix check is case-sensitive, so ".XML" is kept.
		if (modelPath.endsWith(".xml")) {
			modelPath = modelPath.substring(0, modelPath.length() - 4);
		}
		try {
			// Fetches the configurator from the object manager, loads the model, builds the
			// response with the filter and depth, then releases the model; a ConfiguratorException
			// is logged and leaves null as the result, while a null model throws
			// InvalidModelPathException.
			IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
			IModelBean model = configurator.getModel(catalogOrganizationCode, modelPath);

			if (model == null) {
				throw new InvalidModelPathException();
			}

			BuildResponse response = (BuildResponse) OMWrapper.getObject(BuildResponse.class, model, filter,
					Integer.valueOf(depth));
			if (type == GetModel.TREE_RESPONSE) {
				ret = response.createTreeResponse(modelPath, language, country);
			} else {
				ret = response.createFlatResponse(modelPath, language, country);
			}// end else

			// The model is released only after the response has been created from it.
			configurator.releaseModel(model);
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception getting a model", ex);
		}// end catch

		return ret;
	}// end getModel

	/**
	 * Method to return the model as a Model object
	 */
	public Model getModelObject(ModelNodeFilter filter, String modelPath, int depth, int type, String language,
			String country) throws InvalidModelPathException {

		Model modelObject = null;

		if (modelPath.endsWith(".xml")) {
			modelPath = modelPath.substring(0, modelPath.length() - 4);
		}
		try {
			IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
			IModelBean model = configurator.getModel(catalogOrganizationCode, modelPath);
			ConfiguratorLogger.debug(this.getClass(), "catalogOrganizationCode: " + catalogOrganizationCode);
			ConfiguratorLogger.debug(this.getClass(), "modelPath: " + modelPath);

			if (model == null) {
				throw new InvalidModelPathException();
			}

			// Same flow as getModel, but the Jackson-based builder returns a Model object instead
			// of a ServiceDocument; the organization code and stripped path are logged at debug
			// level before the null check.
			JacksonBuildResponse response = (JacksonBuildResponse) OMWrapper.getObject(JacksonBuildResponse.class, model,
					filter, Integer.valueOf(depth));
			if (type == GetModel.TREE_RESPONSE) {
				modelObject = response.createTreeResponse(modelPath, language, country);
			} else {
				modelObject = response.createFlatResponse(modelPath, language, country);
			}// end else

			configurator.releaseModel(model);
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception getting a model", ex);
		}// end catch

		return modelObject;
	}// end getModelObject

	/**
	 * Marks a resolve request in the rule state and rewrites the pick map around the item to
	 * resolve. It looks up the item by name and then its parent option class; if either lookup
	 * fails the error is logged and nothing changes. Otherwise it adds resolveConstraints and
	 * resolveItemName under "_model", drops other picked siblings when the parent is
	 * single-select, re-puts the resolve item with its kept quantity, and records "_undoId" and
	 * "_removeId". Example: single-select parent with children 5 and 7, picks {"5"=1,"7"=2},
	 * resolve item 7: "5" is removed, undoId is "5", qty stays 2, and "_removeId" is 7.
	 */
	protected void handleResolve(IModelBean mBean, Map picks, IState mState, String resolveItem) {
		IItemBean item = null;
		IOptionClassBean parent = null;

		try {
			item = mBean.getObject(resolveItem);
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "could not find item " + resolveItem, ex);
		}
		if (item != null) {
			try {
				parent = (IOptionClassBean) mBean.getParentObject(item.getId());
			} catch (ConfiguratorException ex) {
				ConfiguratorLogger.error(this.getClass(), "could not find parent of item " + resolveItem, ex);
			}
			if (parent != null) {
				ArrayList children = parent.getChildren();
				String childId = null;
				IItemBean child = null;
				Integer q = null;
				String undoId = null;
				int qty = -2;

				// These two entries are added before the loop, so they are present even when no
				// sibling is dropped.
				mState.add("_model", new ConfigProperty("resolveConstraints", "yes", 0), 1);
				mState.add("_model", new ConfigProperty("resolveItemName", item.getFullName(), 0), 1);
				// loop through all children.
				for (int i = 0; i < children.size(); i++) {
					child = (IItemBean) children.get(i);
					childId = Integer.toString(child.getId());
					// get quantity for current child.
					q = (Integer) picks.get(childId);
					// Pick map keys are child ids as decimal strings, which is why the lookup uses
					// childId rather than the int id.
					if (child.getId() != item.getId() && q != null) {
						// another child is picked; drop it when only one child may be selected.
						if (parent.getIsSingleSelect()) {
							picks.remove(childId);
							// When several siblings are picked, every one is removed but undoId
							// keeps only the last one seen in child order; for a multi-select
							// parent undoId stays null.
							undoId = childId;
						}
					} else if (q != null) {
						// keep the quantity already picked for the resolve item.
						qty = q.intValue();
					}
				}
				// The resolve item is stored under its id as a String, like the lookups above, with
				// the quantity it already had, or -2 when it had none in the pick map.
				picks.put(Integer.toString(item.getId()), new Integer(qty));
				// "_undoId" is stored as null when nothing was dropped.
				mState.add("_model", new ConfigProperty("_undoId", undoId, 0), 1);
				mState.add("_model", new ConfigProperty("_removeId", Integer.valueOf(item.getId()), 0), 1);
			}
		}
	}

	/**
	 * Method to return the model after applying a set of picks
	 */
	public Model managePicks(ArrayList<Pick> picksList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments,
			boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList) throws InvalidModelPathException {

		// Delegates with a null firing phase.
		return managePicks(picksList, filter, modelPath, depth, language, country, resolveItem, currency, customerId,
				enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, null, ignoreValidatedBOM,
				unwantedPropsList);
	}// end managePicks

	/**
	 * Method to return the model after applying a set of picks
	 */
	public Model managePicks(ArrayList<Pick> picksList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, String sFiringPhase,
			boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList) throws InvalidModelPathException {

		// Forwards with no XML picks, model depth 0, no input properties and no parent
		// configuration list, so the model is loaded by path at the top level.
		return managePicks(picksList, filter, modelPath, depth, language, country, resolveItem, currency, customerId,
				enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, sFiringPhase, null, 0, null,
				null, ignoreValidatedBOM, unwantedPropsList);
	}// end managePicks

	/**
	 * Core engine for the pick-based methods. It loads the model either from XML picks or from
	 * modelPath plus the pick list, stores any returned child configuration on the punch-in item,
	 * applies entitlements and prices, applies picks to get the rule state, handles a resolve
	 * request, adds parent and external input properties, fires rules, computes the price and
	 * fills the returned response. The model stays held: callers release response.getModelBean()
	 * through the response's configurator. ConfiguratorException propagates to the caller.
	 */
	protected JacksonBuildResponse managePicksAndBuildResponse(ArrayList<Pick> picksList, ModelNodeFilter filter,
			String modelPath, int depth, String language, String country, String resolveItem, String currency,
			String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate,
			boolean ignoreCustomerEntitlments, String sFiringPhase, String xmlPicks, int modelDepth,
			Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList,
			String childConfiguration, String childProperties, String punchInItem, boolean ignoreValidatedBOM,
			ArrayList<String> unwantedPropsList) throws InvalidModelPathException, ConfiguratorException {

		IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
		// The firing phase is always set here, even when null, unlike generateBom, which sets it
		// only for a non-blank value.
		configurator.setFiringPhase(sFiringPhase);
		// Resolved before loading the model because applyPicks below takes the item id the parent
		// punched in from; it is null at the top level.
		Integer parentPunchInItemId = getParentPunchInItemId(parentConfigurationList);
		IModelBean model = null;
		Map pickMap = null;
		boolean usingXmlPicks = false;

		// XML picks, such as a stored BOM, take priority: the model is then built by the parser,
		// and the model path and pick list are not used to load it.
		if (xmlPicks != null) {
			IXmlPickMapper xmlPickMapper = (IXmlPickMapper) OMWrapper.getObject(IXmlPickMapper.class);
			model = xmlPickMapper.parse(catalogOrganizationCode, xmlPicks, configurationDate, ignoreCustomerEntitlments,
					ignoreValidatedBOM);
			pickMap = xmlPickMapper.getPicks();
			usingXmlPicks = true;
			List externalInputProperties = xmlPickMapper.getExternalInputProperties();
			List mergedList = null;
			// External properties from the XML are merged with those in the request, the request
			// entries winning on the same name and path; a null map is created here so the merged
			// list always ends up under "external", and a map passed by the caller is changed in
			// place.
			if (inputPropertiesMap != null && inputPropertiesMap.get("external") != null) {
				mergedList = mergeExternalInputPropertiesList(externalInputProperties, inputPropertiesMap.get("external"));
			} else {
				mergedList = externalInputProperties;
				if (inputPropertiesMap == null) {
					inputPropertiesMap = new HashMap(2);
				}
			}
			inputPropertiesMap.put("external", mergedList);
		} else {
			if (modelPath.endsWith(".xml")) {
				modelPath = modelPath.substring(0, modelPath.length() - 4);
			}
			model = configurator.getModel(catalogOrganizationCode, modelPath);
			if (model == null) {
				throw new InvalidModelPathException();
			}
			// The pick list is wrapped so the DDM manager can update the model with the picks,
			// customer, date and input properties before the pick map is read.
			ConfiguratorPicks picks = (ConfiguratorPicks) OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
			DDMManager.getInstance().updateModel(model, catalogOrganizationCode, picks, customerId, configurationDate,
					ignoreCustomerEntitlments, inputPropertiesMap);

			pickMap = picks.getPickMap();
		}

		// Only returnFromSubModel passes these values; a child configuration or properties without
		// a punch-in item is ignored. After an abandoned return both are null and the item is left
		// untouched.
		if (childConfiguration != null || childProperties != null) {
			if (punchInItem != null) {
				// Update properties and configuration on the item that was punched into
				// sub-model.
				IItemBean punchInItemBean = model.getObject(punchInItem);
				punchInItemBean.setNestedConfiguration(childConfiguration);
				punchInItemBean.setNestedProperties(childProperties);
			}
		}
		// The response builder and pick gatherer are created here, but their results are read at
		// the end, after rules have fired and the price is computed.
		JacksonBuildResponse response = (JacksonBuildResponse) OMWrapper.getObject(JacksonBuildResponse.class, model,
				filter, Integer.valueOf(depth));
		response.setConfigurationDate(configurationDate);
		response.setUnwantedPropsList(unwantedPropsList);
		GatherPicks pickFinder = (GatherPicks) OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
		pickFinder.setApiFlow(true);

		// Prices are retrieved and entitlements and prices applied before picks, so the state from
		// applyPicks is built on a priced model.
		IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode,
				configurationDate, ignoreCustomerEntitlments);
		ArrayList debugLog = new ArrayList();
		configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode,
				configurationDate, ignoreCustomerEntitlments);

		IState state = configurator.applyPicks(model, pickMap, usingXmlPicks, parentPunchInItemId, configurationDate,
				ignoreCustomerEntitlments, ignoreValidatedBOM);

		// A blank or whitespace-only resolve item is ignored. Running it after applyPicks and
		// before fireRules means the "_model" entries it adds are in the state the rules see.
		if (resolveItem != null && (resolveItem.trim()).length() > 0) {
			handleResolve(model, pickMap, state, resolveItem);
		}

		if (state instanceof ConfigState) {
			// The trace log list is attached to the state only when the state is a ConfigState and
			// the filter includes the trace-log value for the configured response option.
			if (filter != null && filter.include(ResponseXMLConstants.TRACELOG.getValue(ConfiguratorUtils.getResponseOption()),
					null, null, null)) {
				ConfigState cState = (ConfigState) state;
				cState.setLog(debugLog);
			}
		}

		if (inputPropertiesMap != null) {
			IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
			if (parentState != null) {
				// Parent properties are prefixed with the depth, so at model depth 1 a parent
				// entry is added under "_parent[1]." and entries from different nesting levels
				// stay apart.
				state.add(parentState, "_parent[" + modelDepth + "].");
				ConfiguratorLogger.debug(this.getClass(),
						"Adding parent state to model state before rule firing. Model Name:" + model.getModelName());
			}
			// The external state built here is only checked for null; the entries themselves are
			// applied by updateState, which returns the state used from then on.
			IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
			if (externalState != null) {
				state = ConfiguratorUtils.updateState(state, inputPropertiesMap.get("external"));
				ConfiguratorLogger.debug(this.getClass(),
						"Adding external input properties to model state before rule firing. Model Name:"
								+ model.getModelName());
			}
		}
		configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate,
				ignoreCustomerEntitlments);
		configurator.computePrice(model);
		// The total is read after computePrice, so it reflects the priced and rule-fired model,
		// and is stored on the model as a transient "_totalPrice" property.
		ConfigProperty prop1 = new ConfigProperty("_totalPrice", configurator.getTotalPrice(), 1);
		/*
		 * transient config property
		 */
		prop1.setTransient();
		model.set(prop1);

		// The response carries the configurator so callers can release the model through
		// response.getConfigurator().
		response.setConfigurator(configurator);
		response.setPicks(pickFinder.getPicks());
		response.setState(state);
		response.setTrace(debugLog);
		response.setSummaryItems(pickFinder.getSummaryItems());
		response.setSummaryNames(pickFinder.getSummaryNames());
		response.setInputProperties(inputPropertiesMap);
		response.setParentConfigurationList(parentConfigurationList);
		response.setModelDepth(modelDepth);
		return response;
	}

	/**
	 * Merges two lists of state entries, matching on property name plus path. A null or empty list
	 * makes the method return the other list itself, not a copy. Otherwise every entry of the
	 * second list is kept and an entry of the first is added only when the second has none with
	 * the same name and path. Example: first [color at root, size at root], second [color at
	 * root]: the result is the second list's color at root followed by size at root.
	 */
	protected List mergeExternalInputPropertiesList(List externalInputProperties1, List externalInputProperties2) {
		if (externalInputProperties1 == null || externalInputProperties1.size() == 0) {
			return externalInputProperties2;
		} else if (externalInputProperties2 == null || externalInputProperties2.size() == 0) {
			return externalInputProperties1;
		}

		List mergedList = new ArrayList();
		mergedList.addAll(externalInputProperties2);
		IStateEntry extProp1, extProp2;
		String propName = null;
		String propPath = null;
		boolean propertyExists = false;
		for (Iterator iter1 = externalInputProperties1.iterator(); iter1.hasNext();) {
			extProp1 = (IStateEntry) iter1.next();
			propName = extProp1.getProperty().getName();
			propPath = extProp1.getPath();
			// The flag is reset for each entry of the first list, and the inner loop stops at the
			// first match.
			propertyExists = false;
			for (Iterator iter2 = externalInputProperties2.iterator(); iter2.hasNext();) {
				extProp2 = (IStateEntry) iter2.next();
				if (propName.equals(extProp2.getProperty().getName()) && (propPath.equals(extProp2.getPath()))) {
					propertyExists = true;
					break;
				}
			}
			if (propertyExists == false) {
				mergedList.add(extProp1);
			}
		}
		return mergedList;
	}

	/**
	 * Returns the id of the item in the immediate parent configuration that the current sub-model
	 * was punched in from, or null when the list is null or empty. The last list entry is the
	 * immediate parent, because punchIntoSubModel appends and returnFromSubModel removes from the
	 * end. The punch-in item name keys the parent's line item map, and that line item's item id is
	 * boxed.
	 */
	protected Integer getParentPunchInItemId(ArrayList<ParentConfiguration> parentConfigurationList) {
		Integer parentPunchInItemId = null;

		if (parentConfigurationList != null && parentConfigurationList.size() > 0) {
			ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
			String parentPunchInItem = immediateParent.getPunchInItem();
			LineItem aLineItem = (LineItem) immediateParent.getConfiguration().getLineItemMap().get(parentPunchInItem);
			parentPunchInItemId = Integer.valueOf(aLineItem.getItemId());
		}
		return parentPunchInItemId;
	}

	/**
	 * Method to return the model after applying a set of picks
	 */
	public Model managePicks(ArrayList<Pick> picksList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, String sFiringPhase,
			String xmlPicks, int modelDepth, Map<String, List> inputPropertiesMap,
			ArrayList<ParentConfiguration> parentConfigurationList, boolean ignoreValidatedBOM,
			ArrayList<String> unwantedPropsList) throws InvalidModelPathException {

		Model ret = null;

		try {
			// Runs the shared engine with no child configuration, then walks the model and state
			// with ExpansionHandlerResolver, builds the tree response and releases the model; a
			// ConfiguratorException is logged and the method returns null.
			JacksonBuildResponse response = managePicksAndBuildResponse(picksList, filter, modelPath, depth, language, country,
					resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate,
					ignoreCustomerEntitlments, sFiringPhase, xmlPicks, modelDepth, inputPropertiesMap, parentConfigurationList,
					null, null, null, ignoreValidatedBOM, unwantedPropsList);
			response.setConfigurationDate(configurationDate);
			response.setUnwantedPropsList(unwantedPropsList);

			ExpansionHandlerResolver ehr = (ExpansionHandlerResolver) OMWrapper.getObject(ExpansionHandlerResolver.class,
					response.getModelBean(), response.getState());
			// The walk runs before createTreeResponse, so the tree is built from the model after
			// the walk.
			ehr.doWalk();

			ret = response.createTreeResponse(modelPath, language, country);

			response.getConfigurator().releaseModel(response.getModelBean());
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception managing picks", ex);
		}

		return ret;
	}// end managePicks

	/**
	 * Applies the picks to the current model, then descends into the sub-model attached to the
	 * punch-in option item. The item must exist, be an option item, be selected and carry a
	 * "CONFIG: SUBMODEL NAME"; each failure releases the current model and throws
	 * ConfiguratorException, and a missing sub-model throws InvalidModelPathException. The current
	 * BOM, punch-in item, return and validate flags and input properties are pushed onto
	 * parentConfigurationList, which must not be null and is changed in place, and the sub-model
	 * is loaded at modelDepth + 1. ConfiguratorExceptions are logged and rethrown.
	 */
	public Model punchIntoSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase,
			int modelDepth, String punchInItem, Map<String, List> inputPropertiesMap,
			ArrayList<ParentConfiguration> parentConfigurationList, boolean ignoreValidatedBOM,
			ArrayList<String> unwantedPropsList) throws ConfiguratorException, InvalidModelPathException {

		Model ret = null;

		try {
			JacksonBuildResponse response = managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country,
					resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate,
					ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList,
					null, null, null, ignoreValidatedBOM, unwantedPropsList);
			response.setConfigurationDate(configurationDate);
			response.setUnwantedPropsList(unwantedPropsList);

			IModelBean parentModel = response.getModelBean();
			IState state = response.getState();
			/*
			 * Now parentModel should contain the value set by the last "manage picks"
			 * call. Hence, the picks from the parent into the next level of child model
			 * will be added to the parentModel.
			 */
			IItemBean punchInItemBean = parentModel.getObject(punchInItem);
			if (YFCObject.isVoid(punchInItemBean)) {
				ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem
						+ "' doesn't exist in the model '" + modelPath + "'.");
				response.getConfigurator().releaseModel(parentModel);
				throw e;
			}

			if (punchInItemBean.getType() != IPresItemBean.OPTION_ITEM) {
				ConfiguratorException e = new ConfiguratorException("The punch-in item '" + punchInItem
						+ "' is not an option item. Punch into sub-model can be performed only on option items.");
				response.getConfigurator().releaseModel(parentModel);
				throw e;
			}

			if (punchInItemBean.getIsSelected() == false) {
				ConfiguratorException e = new ConfiguratorException("The punch-in option item '" + punchInItem
						+ "' is not added to the set of picks. Punch into sub-model can be performed only "
						+ "after adding the option item associated with the sub-model to the set of picks.");
				response.getConfigurator().releaseModel(parentModel);
				throw e;
			}

			/*
			 * Read the nested configuration stored on the punch-in item.
			 */
			String nestedConfiguration = punchInItemBean.getNestedConfiguration();
			punchInItemBean.getNestedProperties();

			/*
			 * Get the sub-model path associated with the punch-in item. We will perform a
			 * getModel on that model path.
			 */
			String subModelPath = punchInItemBean.getStringProperty("CONFIG: SUBMODEL NAME");

			if (YFCObject.isVoid(subModelPath)) {
				ConfiguratorException e = new ConfiguratorException("No sub-model is associated with the option item "
						+ punchInItem);
				response.getConfigurator().releaseModel(parentModel);
				throw e;
			}

			// Flags are read with getBooleanValue, so only "Y", "Yes" or "1", in any case, set
			// them.
			boolean subModelReturn = (getBooleanValue(punchInItemBean.getStringProperty("CONFIG: SUBMODEL RETURN")));
			boolean subModelValidate = (getBooleanValue(punchInItemBean.getStringProperty("CONFIG: VALIDATE SUBMODEL")));

			IConfigurator configurator = response.getConfigurator();

			// The sub-model is loaded here to read its declared input properties; it is released
			// below and loaded again by managePicks.
			IModelBean subModel = configurator.getModel(catalogOrganizationCode, subModelPath);
			if (subModel == null) {
				configurator.releaseModel(parentModel);
				throw new InvalidModelPathException("Sub-Model " + subModelPath + " does not exist.");
			}

			Map subPropMap = (subModel != null ? subModel.getInputProperties() : null);
			// Parent state entries are filtered by the sub-model's input property map, then
			// narrowed to global parent properties.
			ArrayList filteredParentProps = (subPropMap != null ? configurator.getFilteredProperties(state, subPropMap)
					: null);

			ArrayList parentPropsForSubModel = getParentPropertiesForSubModel(filteredParentProps, parentModel,
					punchInItemBean);
			Map<String, List> parentPropertiesMap = null;

			// When nothing qualifies the map stays null; in either case the sub-model gets no
			// "external" entry, and the current map is kept on the ParentConfiguration and
			// restored on return.
			if (parentPropsForSubModel != null && parentPropsForSubModel.size() > 0) {
				// Add parent properties to map.
				parentPropertiesMap = new HashMap<String, List>();
				parentPropertiesMap.put("parent", parentPropsForSubModel);
			}
			// The parent BOM is built with the current external properties and saved so
			// returnFromSubModel can rebuild the parent from it.
			ILineItemContainer parentConfiguration = configurator.buildBom(parentModel, state, configurationDate,
					inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);

			// The index given is the list size before the add, so the first punch-in gets 0,
			// matching its position in the list.
			ParentConfiguration immediateParentConfiguration = (ParentConfiguration) OMWrapper.getObject(
					ParentConfiguration.class, Integer.valueOf(parentConfigurationList.size()), parentConfiguration);
			immediateParentConfiguration.setPunchInItem(punchInItem);
			immediateParentConfiguration.setSubModelReturn(subModelReturn);
			immediateParentConfiguration.setSubModelValidate(subModelValidate);
			immediateParentConfiguration.setInputProperties(inputPropertiesMap);
			parentConfigurationList.add(immediateParentConfiguration);

			// Release the parent and submodel exclusively.
			configurator.releaseModel(parentModel);
			configurator.releaseModel(subModel);

			// An empty pick list plus the nested configuration as XML picks replays the sub-model
			// as last returned, one depth further down.
			ret = managePicks(new ArrayList(0), filter, subModelPath, depth, language, country, resolveItem, currency,
					customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements,
					sFiringPhase, nestedConfiguration, (modelDepth + 1), parentPropertiesMap, parentConfigurationList,
					ignoreValidatedBOM, unwantedPropsList);
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception punching into sub-model", ex);
			throw ex;
		}

		return ret;
	}

	/**
	 * Narrows the filtered parent entries to those a sub-model should receive. An entry is kept
	 * only when the parent model gives its property global scope, its value is not null, and its
	 * full name, the entry path plus "." plus the property name, neither starts with "_parent."
	 * nor starts with the punch-in item's full name and a dot. Example: path "root" and property
	 * "color" give "root.color", kept if global and set. Returns null rather than an empty list
	 * when nothing is kept.
	 */
	protected ArrayList getParentPropertiesForSubModel(ArrayList filteredParentProps, IModelBean model, IItemBean child) {
		ArrayList parentPropertiesForSubModel = new ArrayList();
		if (filteredParentProps != null) {
			// Get global properties of the parent.
			for (int i = 0; i < filteredParentProps.size(); i++) {
				IPresStateEntry ipse = (IPresStateEntry) filteredParentProps.get(i);
				IPresProperty prop = ipse.getProperty();
				// The parent model decides the scope, since the same property can have
				// different scopes in different models.
				String scope = model.getPropertyScope(prop.getName());
				if (scope.equals("global") == false) {
					continue;
				}
				prop.getType();
				Object value = prop.getValue();
				if (value == null) {
					continue;
				}
				String name = ipse.getPath() + "." + prop.getName();
				// Do not add "_parent." to prevent multiple nesting at each level,
				if (name.startsWith("_parent.")) {
					continue;
				}
				// For a punch-in item whose full name is X, any name starting with "X." is left
				// out, so the item's own properties are not sent down.
				if (name.startsWith(child.getFullName() + ".")) {
					continue;
				}
				parentPropertiesForSubModel.add(ipse);
			}
		}
		return (parentPropertiesForSubModel.size() == 0 ? null : parentPropertiesForSubModel);
	}

	/**
	 * Method to return the parent model after returning from a sub-model
	 */
	public Model returnFromSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase,
			int modelDepth, Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList,
			boolean abandonFlag, boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList)
			throws ConfiguratorException, InvalidModelPathException {
		Model ret = null;

		String childConfiguration = null;
		String childProperty = null;
		try {
			// Applies the picks to the sub-model; then, unless abandonFlag is set, its output
			// properties become property XML and its BOM becomes configuration XML. The last
			// parent configuration is popped, its input property map restored, and the parent
			// rebuilt from its stored BOM at modelDepth - 1, with the child XML handed to the
			// engine so it is stored on the punch-in item. The rebuilt parent is walked, returned
			// as a tree and released; ConfiguratorExceptions are logged and rethrown.
			JacksonBuildResponse response = managePicksAndBuildResponse(pickList, filter, modelPath, depth, language, country,
					resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate,
					ignoreCustomerEntitlements, sFiringPhase, null, modelDepth, inputPropertiesMap, parentConfigurationList,
					null, null, null, ignoreValidatedBOM, unwantedPropsList);
			response.setConfigurationDate(configurationDate);
			response.setUnwantedPropsList(unwantedPropsList);

			IModelBean subModel = response.getModelBean();
			IState state = response.getState();
			IConfigurator configurator = response.getConfigurator();

			/*
			 * Now, if the request is not to abandon the subModel, then, the values set in
			 * the subModel have to be returned back to the parent model.
			 */
			if (abandonFlag == false) {
				// Only properties listed in the sub-model's output property map are returned; a
				// null map gives no entries and a document with an empty properties element.
				Map subPropMap = subModel.getOutputProperties();
				ArrayList childProps = (subPropMap != null ? configurator.getFilteredProperties(state, subPropMap) : null);
				childProperty = buildPropertyXML(subModel, childProps);

				/*
				 * Build the child conf.
				 */
				ILineItemContainer childConfigurationContainer = configurator.buildBom(subModel, state, configurationDate,
						inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
				childConfiguration = ConfiguratorUtils.convertLineItemContainerToXML(childConfigurationContainer)
						.getDocumentElement().toString();
			}
			/*
			 * Parent model from the parent configuration list.
			 */
			ParentConfiguration immediateParent = parentConfigurationList.get(parentConfigurationList.size() - 1);
			parentConfigurationList.remove(immediateParent);
			String parentPunchInItem = immediateParent.getPunchInItem();

			// Get the parent bom
			YFCElement parentBOMElem = immediateParent.getConfigurationXML();
			String parentModelPath = immediateParent.getConfiguration().getModelName();
			// The parent's own input property map, saved at punch-in, replaces the sub-model's map
			// so the parent is rebuilt with its original parent and external properties.
			inputPropertiesMap = immediateParent.getInputProperties();
			String parentXMLPicks = null;

			// Without stored configuration XML the parent picks stay null and the engine loads the
			// parent by its model name with no picks.
			if (parentBOMElem != null) {
				parentXMLPicks = parentBOMElem.toString();
			}
			// release the current model after getting the bom and model name.
			configurator.releaseModel(subModel);

			response = managePicksAndBuildResponse(new ArrayList(0), filter, parentModelPath, depth, language, country,
					resolveItem, currency, customerId, enterpriseCode, organizationCode, configurationDate,
					ignoreCustomerEntitlements, sFiringPhase, parentXMLPicks, modelDepth - 1, inputPropertiesMap,
					parentConfigurationList, childConfiguration, childProperty, parentPunchInItem, ignoreValidatedBOM,
					unwantedPropsList);

			ExpansionHandlerResolver ehr = (ExpansionHandlerResolver) OMWrapper.getObject(ExpansionHandlerResolver.class,
					response.getModelBean(), response.getState());
			ehr.doWalk();

			ret = response.createTreeResponse(parentModelPath, language, country);

			response.getConfigurator().releaseModel(response.getModelBean());
		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception returning from sub-model", ex);
			throw ex;
		}
		return ret;
	}

	/**
	 * Renders returned sub-model properties as a small XML document with one property element per
	 * kept entry inside a properties root. Entries are skipped when not global in the sub-model,
	 * when named with a "CONFIG: " or "UI: " prefix, when the value is null, when the full name
	 * starts with "_parent", or when the type code is not one of the four mapped below. Example:
	 * path "root", property "width", type 1, value 12.5 gives a property element with name
	 * 'root.width', type 'numeric' and value '12.5'.
	 */
	protected String buildPropertyXML(IModelBean modelBean, ArrayList childProps) {

		StringBuffer propsBuffer = new StringBuffer();
		propsBuffer.append("<?xml version='1.0'?>\n");
		propsBuffer.append("<properties>\n");
		if (childProps != null) {
			for (int i = 0; i < childProps.size(); i++) {
				IPresStateEntry ipse = (IPresStateEntry) childProps.get(i);
				IPresProperty prop = ipse.getProperty();
				/*
				 * Get the type and the value for the property.
				 */
				String scope = modelBean.getPropertyScope(prop.getName());
				if (scope.equals("global") == false
						|| prop.getName().startsWith("CONFIG: ")
						|| prop.getName().startsWith("UI: ")) {
					continue;
				}
				int type = prop.getType();
				Object value = prop.getValue();
				if (value == null) {
					continue;
				}
				String name = ipse.getPath() + "." + prop.getName();
				// The global properties of all the descendant models can come as input
				// properties. So, those have to be filtered here.
				if (name.startsWith("_parent")) {
					continue;
				}

				String typeString = null;
				// Type codes 1, 3, 0 and 2 map to numeric, int, string and list; any other code
				// drops the entry.
				if (type == 1) {
					typeString = "numeric";
				} else if (type == 3) {
					typeString = "int";
				} else if (type == 0) {
					typeString = "string";
				} else if (type == 2) {
					typeString = "list";
				} else {
					continue;
				}

				// Name and value are escaped; the type string comes from the fixed set above.
				propsBuffer.append("  <property name='").append(escapeXmlAttribute(name))
						.append("' type='").append(typeString).append("' value='")
						.append(escapeXmlAttribute(value.toString())).append("' />\n");
			}
		}
		propsBuffer.append("</properties>\n");
		return propsBuffer.toString();
	}

	// Escapes the characters that would break a single-quoted XML attribute value.
	private static String escapeXmlAttribute(String text) {
		// The ampersand is replaced first so the ampersands of entities added later are not
		// escaped again; for example a<b&'c becomes a&lt;b&amp;&apos;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	/**
	 * True only for "Y", "Yes" or "1", ignoring case; null, empty and any other text, including
	 * "true", give false.
	 */
	protected boolean getBooleanValue(String stringProperty) {
		if (stringProperty != null && stringProperty.length() > 0) {
			if (stringProperty.equalsIgnoreCase("Y") || stringProperty.equalsIgnoreCase("Yes")
					|| stringProperty.equalsIgnoreCase("1")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a new ServiceDocument with the root name "ConfiguratorBOM" and returns it.
	 */
	protected ServiceDocument createBomResponse(ILineItemContainer container) {
		ServiceDocument doc = new ServiceDocument("ConfiguratorBOM");
		return doc;
	}

	public ILineItemContainer generateBom(ArrayList<Pick> picks, String modelPath, String lang, String cntry,
			String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate,
			boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM) throws InvalidModelPathException {
		// Delegates with model depth 0, no input properties and, through the next overload, no
		// firing phase.
		return generateBom(picks, modelPath, lang, cntry, currency, customerId, enterpriseCode, organizationCode,
				configurationDate, ignoreCustomerEntitlments, 0, null, ignoreValidatedBOM);
	}

	public ILineItemContainer generateBom(ArrayList<Pick> picksList, String modelPath, String language, String country,
			String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate,
			boolean ignoreCustomerEntitlments, int modelDepth, Map<String, List> inputPropertiesMap,
			boolean ignoreValidatedBOM) throws InvalidModelPathException {
		// The modelDepth and inputPropertiesMap passed to this overload are forwarded with no
		// firing phase.
		return generateBom(picksList, modelPath, language, country, currency, customerId, enterpriseCode, organizationCode,
				configurationDate, ignoreCustomerEntitlments, modelDepth, inputPropertiesMap, null, ignoreValidatedBOM);
	}

	/**
	 * Loads the model by path, applies entitlements, prices, the picks and any parent or external
	 * input properties, fires rules, computes the price and returns the resulting bill of
	 * materials. It follows the same steps as managePicksAndBuildResponse but without XML picks,
	 * resolve handling or punch-in lookup, passing false and null to applyPicks. A
	 * ConfiguratorException is logged and the result is null.
	 */
	public ILineItemContainer generateBom(ArrayList<Pick> picksList, String modelPath, String language, String country,
			String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate,
			boolean ignoreCustomerEntitlments, int modelDepth, Map<String, List> inputPropertiesMap, String firingPhase,
			boolean ignoreValidatedBOM) throws InvalidModelPathException {

		ILineItemContainer ret = null;

		if (modelPath.endsWith(".xml")) {
			modelPath = modelPath.substring(0, modelPath.length() - ".xml".length());
		}

		try {

			IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
			// setFiringPhase is called only for a non-blank phase.
			if (firingPhase != null && firingPhase.trim().length() > 0) {
				configurator.setFiringPhase(firingPhase);
			}
			IModelBean model = configurator.getModel(catalogOrganizationCode, modelPath);

			if (model == null) {
				throw new InvalidModelPathException();
			}

			ConfiguratorPicks picks = (ConfiguratorPicks) OMWrapper.getObject(ConfiguratorPicks.class, model, picksList);
			DDMManager.getInstance().updateModel(model, catalogOrganizationCode, picks, customerId, configurationDate,
					ignoreCustomerEntitlments, inputPropertiesMap);

			// The response is built with a default filter from the object manager and depth -1;
			// its tabs feed the pick gatherer.
			BuildResponse response = (BuildResponse) OMWrapper.getObject(BuildResponse.class, model,
					(ModelNodeFilter) OMWrapper.getObject(ModelNodeFilter.class), Integer.valueOf(-1));
			GatherPicks pickFinder = (GatherPicks) OMWrapper.getObject(GatherPicks.class, model, response.getTabs());
			pickFinder.setApiFlow(true);
			IPricingCache prices = configurator.retrievePrices(model, currency, customerId, enterpriseCode, organizationCode,
					configurationDate, ignoreCustomerEntitlments);
			ArrayList debugLog = new ArrayList();

			IState state = null;
			configurator.applyEntitlementAndPrice(model, prices, currency, customerId, enterpriseCode, organizationCode,
					configurationDate, ignoreCustomerEntitlments);
			state = configurator.applyPicks(model, picks.getPickMap(), false, null, configurationDate,
					ignoreCustomerEntitlments, ignoreValidatedBOM);
			if (inputPropertiesMap != null) {
				IState parentState = ConfiguratorUtils.buildState(inputPropertiesMap.get("parent"));
				if (parentState != null) {
					// Same prefix scheme as the engine, so with the default depth 0 parent entries
					// go under "_parent[0].".
					state.add(parentState, "_parent[" + modelDepth + "].");
					ConfiguratorLogger.debug(this.getClass(),
							"Adding parent state to model state before rule firing. Model Name:" + model.getModelName());
				}
				IState externalState = ConfiguratorUtils.buildState(inputPropertiesMap.get("external"));
				if (externalState != null) {
					state = ConfiguratorUtils.updateState(state, inputPropertiesMap.get("external"));
					ConfiguratorLogger.debug(this.getClass(),
							"Adding external input properties to model state before rule firing. Model Name:"
									+ model.getModelName());
				}
			}
			configurator.fireRules(model, state, currency, customerId, enterpriseCode, organizationCode, configurationDate,
					ignoreCustomerEntitlments);
			configurator.computePrice(model);
			response.setPicks(pickFinder.getPicks());
			response.setState(state);
			response.setTrace(debugLog);

			// The BOM is built before the model is released, from the rule-fired state and the
			// external properties.
			ret = configurator.buildBom(model, state, configurationDate,
					inputPropertiesMap != null ? inputPropertiesMap.get("external") : null);
			configurator.releaseModel(model);

		} catch (ConfiguratorException ex) {
			ConfiguratorLogger.error(this.getClass(), "Caught exception generating bom", ex);
		}

		return ret;
	}

	/**
	 * Method to instantiate a sub model
	 */
	public Model instantiateSubModel(ArrayList<Pick> pickList, ModelNodeFilter filter, String modelPath, int depth,
			String language, String country, String resolveItem, String currency, String customerId, String enterpriseCode,
			String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlements, String sFiringPhase,
			int modelDepth, Map<String, List> inputPropertiesMap, ArrayList<ParentConfiguration> parentConfigurationList,
			boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList) throws InvalidModelPathException {
		// Same as the full managePicks with no XML picks: the model at modelPath is loaded at the
		// given depth with the given input properties and parent list, and its tree response is
		// returned.
		Model ret = managePicks(pickList, filter, modelPath, depth, language, country, resolveItem, currency, customerId,
				enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements, sFiringPhase, null,
				modelDepth, inputPropertiesMap, parentConfigurationList, ignoreValidatedBOM, unwantedPropsList);
		return ret;
	}
}// end class
