/*
 * Walks a configuration model and, on leaving each option class that has DDM data source and
 * selection criteria properties, fetches options from a data source plug-in and adds them as child
 * beans. The selection criteria can first pass through a named value resolver. That resolver gets
 * an ExpressionEvaluator over the current picks or line items, and an unresolved result skips the
 * class. Fetched option lists go through an optional cache, keyed by a generated key and checked
 * against the root model's last-modified time. After injection, pending picks under the class are
 * applied; onFinishTraversal then marks the root, rebuilds its object maps and applies the
 * remaining picks.
 */
package com.ibm.configurator.ddm;

import com.selnolia.api.apps.configService.ConfiguratorPicks;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IOptionClassBean;
import com.selnolia.api.apps.configurator.WalkModel;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.ibm.configurator.ddm.cache.CacheItem;
import com.ibm.configurator.ddm.cache.CacheItemKeyGenerator;
import com.ibm.configurator.ddm.cache.CacheService;
import com.ibm.configurator.ddm.cache.impl.DefaultCacheItem;
import com.ibm.configurator.ddm.dataobjects.Option;
import com.ibm.configurator.ddm.dataobjects.OptionClass;
import com.ibm.configurator.ddm.dataobjects.OptionItem;
import com.ibm.configurator.ddm.dataobjects.OptionTypes;
import com.ibm.configurator.ddm.datasource.DataSource;
import com.ibm.configurator.ddm.valueresolver.ResolutionResult;
import com.ibm.configurator.ddm.valueresolver.ValueResolver;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance carries request data (customer, configuration date, entitlement flag). That data
 * is passed unchanged to the value resolver, the cache key generator and the data source for every
 * qualifying option class visited.
 */
public class DDMModelUpdater extends WalkModel {

    /**
     * Supplies the tenant id and the named resolver, data source and cache configurations that are
     * looked up during the walk.
     */
    private DDMConfiguration ddmConfiguration;
    /**
     * Set only by the first constructor. Its pick map feeds expression evaluation, and its
     * non-applied picks are applied after injection; with the second constructor it stays null and
     * pick handling is skipped.
     */
    private ConfiguratorPicks cPicks;
    /**
     * Becomes true once any option class receives injected children, which tells onFinishTraversal
     * to mark the root and rebuild its object maps.
     */
    private boolean isDdmChildrenInjected = false;
    /**
     * Set only by the second constructor; when non-null, it replaces the pick map as the selection
     * source given to ExpressionEvaluator.
     */
    private ILineItemContainer lineItemContainer;
    private String customerId;
    private java.sql.Timestamp configurationDate;
    /**
     * Only forwarded to the plug-ins and the key generator; this class never reads it to make a
     * decision.
     */
    private boolean ignoreCustomerEntitlments;

    /**
     * Pick-based constructor: selections come from cPicks, and lineItemContainer stays null.
     */
    public DDMModelUpdater(IModelBean aModelbean, ConfiguratorPicks cPicks,
            DDMConfiguration ddmConfiguartion,
            String customerId, java.sql.Timestamp configurationDate,
            boolean ignoreCustomerEntitlments) {
        super(aModelbean);
        ddmConfiguration = ddmConfiguartion;
        this.cPicks = cPicks;
        this.customerId = customerId;
        this.configurationDate = configurationDate;
        this.ignoreCustomerEntitlments = ignoreCustomerEntitlments;
    }

    /**
     * Line-item-based constructor: selections come from the container, and cPicks stays null, so
     * no picks are applied.
     */
    public DDMModelUpdater(IModelBean m_model,
            ILineItemContainer lineItemContainer,
            DDMConfiguration ddmConfiguartion,
            String customerId, java.sql.Timestamp configurationDate,
            boolean ignoreCustomerEntitlments) {
        super(m_model);
        ddmConfiguration = ddmConfiguartion;
        this.lineItemContainer = lineItemContainer;
        this.customerId = customerId;
        this.configurationDate = configurationDate;
        this.ignoreCustomerEntitlments = ignoreCustomerEntitlments;
    }

    /**
     * Runs as the walk leaves each bean. Only option classes with both a data source name and
     * selection criteria are processed, and every other bean passes through; the return value is 0
     * on every path.
     */
    @Override
    public int onItemExit(IItemBean item) throws ConfiguratorException {
        int retCode = 0;
        if (item instanceof IOptionClassBean) {
            String ddmDataSource = item.getStringProperty("DDM: DATA SOURCE NAME");
            String ddmValueResolver = item.getStringProperty("DDM: VALUE RESOLVER NAME");
            String ddmSelectionCriteria = item.getStringProperty("DDM: SELECTION CRITERIA");

            // Both of these properties are required, while the value resolver name is optional.
            if (ddmDataSource != null && ddmSelectionCriteria != null) {
                if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
                    ConfiguratorLogger.debug(this.getClass(),
                            "DDM option class = " + item.getFullName(), null);
                    ConfiguratorLogger.debug(this.getClass(),
                            "DataSource name = " + ddmDataSource, null);
                    ConfiguratorLogger.debug(this.getClass(),
                            "Selection Criteria = " + ddmSelectionCriteria, null);
                    if (!YFCObject.isVoid(ddmValueResolver)) {
                        ConfiguratorLogger.debug(this.getClass(),
                                "ValueResolver name = " + ddmValueResolver, null);
                    } else {
                        ConfiguratorLogger.debug(this.getClass(),
                                "ValueResolver not defined for this option class."
                                + " Value resolution will not be performed.", null);
                    }
                }

                String tenantId = ddmConfiguration.getTenantId();
                // Splits the item's properties with the DDM VR and DDM DS prefixes into separate
                // maps for the resolver and the data source.
                Map<String, Map<String, String>> ddmPropertiesMap = extractDDMProperties(item.getProperties());
                ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();
                // Starts true, so that with no resolver name, or with no configuration under that
                // name, the raw selection criteria go straight to the cache or data source.
                boolean isResolved = true;

                // Stays null unless a resolver runs; when one does, these values become part of
                // the cache key.
                Map<String, String[]> variableValues = null;
                if (!YFCObject.isVoid(ddmValueResolver)) {
                    //Resolve selection criteria using value resolver
                    NamedConfiguration vrConfig = ddmConfiguration.getValueResolverConfiguration(ddmValueResolver);
                    // If no configuration exists under the resolver name, only a debug message is
                    // logged and the criteria are used unchanged.
                    if (!YFCObject.isVoid(vrConfig)) {
                        ValueResolver valueResolver = DDMFactory.getValueResolver(tenantId, vrConfig);
                        // The evaluator reads the line item container when one was given, and
                        // otherwise the pick map from cPicks.
                        ResolutionResult aResolutionResult = valueResolver.resolve(
                                item.getFullName(), ddmSelectionCriteria, item.getProperties(),
                                ddmPropertiesMap.get("ValueResolverProperties"), new ExpressionEvaluator((IModelBean) getRoot(), lineItemContainer == null
                                                ? cPicks.getPickMap()
                                                : lineItemContainer),
                                configContext.getCurrentLocale().toString(), configurationDate, customerId,
                                (String) configContext.getAttribute("YIC_BUYER_USER_ID"), ignoreCustomerEntitlments,
                                (Map) configContext.getAttribute("CLIENT_PROPERTIES"));

                        isResolved = aResolutionResult.isResolved();
                        // The resolver's output replaces the criteria used for both the cache key
                        // and the data source call.
                        ddmSelectionCriteria = aResolutionResult.getSelectionCriteria();
                        variableValues = aResolutionResult.getVariableValues();
                        if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
                            ConfiguratorLogger.debug(this.getClass(), "isResolved = " + isResolved, null);
                            //if ddmSelectionCriteria is null, then the log will print null
                            if (isResolved) {
                                ConfiguratorLogger.debug(this.getClass(),
                                        "Resolved Selection Criteria = " + ddmSelectionCriteria, null);
                            }
                        }
                    } else {
                        ConfiguratorLogger.debug(this.getClass(), "Value Resolver configuration for '"
                                + ddmValueResolver + "' not found.", null);
                    }
                }//end of value resolver

                // An unresolved result skips fetching, caching and injection entirely for this
                // class.
                if (isResolved) { //Proceed only if the resolver was resovled successfully
                    CacheItem cacheObject = null;
                    List<Option> options = null;
                    Object cacheitemKey = null;
                    CacheService cacheService = null;
                    DDMConfiguration.DataCacheConfiguration dscConfig = ddmConfiguration.getDataCacheConfiguration();

                    //Check if cache is enabled or not
                    boolean isDataCacheEnabled = !YFCObject.isVoid(dscConfig) && !dscConfig.isDisabled();
                    // The key generator receives the criteria, the resolved variable values, the
                    // item properties and the request data (locale, date, customer, buyer user,
                    // entitlement flag, client properties).
                    if (isDataCacheEnabled) {
                        //Generate cache item key using selection criteria and other properties that affect it
                        CacheItemKeyGenerator cacheItemKeyGenerator = DDMFactory.getCacheItemKeyGenerator(tenantId,
                                dscConfig.getCacheItemKeyGeneratorConfiguration());
                        cacheitemKey = cacheItemKeyGenerator.generateKey(item.getFullName(), ddmSelectionCriteria, variableValues,
                                item.getProperties(), configContext.getCurrentLocale().toString(), configurationDate, customerId,
                                (String) configContext.getAttribute("YIC_BUYER_USER_ID"), ignoreCustomerEntitlments,
                                (Map) configContext.getAttribute("CLIENT_PROPERTIES"));
                        ConfiguratorLogger.debug(this.getClass(), "cache item key = " + cacheitemKey, null);

                        cacheService = DDMFactory.getCacheService(tenantId, dscConfig.getCacheServiceConfiguration());
                        //Fetch cache item using key from cache service
                        cacheObject = cacheService.get(cacheitemKey);
                    } else {
                        ConfiguratorLogger.debug(this.getClass(), "Fetching data from data source.", null);
                    }

                    // A cached entry is used only when its stored last-modified time equals the
                    // root model's. For example, an entry saved at 1000 is ignored once the model
                    // reports 1200, and the data source is queried again.
                    if (cacheObject != null && cacheObject.getLastModified() == getRoot().getLastModified()) {
                        ConfiguratorLogger.debug(this.getClass(), "Using data from cache.", null);
                        //Proceed with data in cache
                        options = cacheObject.getOptions();
                    } else {
                        if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
                            if (cacheObject != null && cacheObject.getLastModified() != getRoot().getLastModified()) {
                                ConfiguratorLogger.debug(this.getClass(), "Data retrieved from cache is stale - cannot be used.", null);
                            }
                            ConfiguratorLogger.debug(this.getClass(), "Fetching data from data source.", null);
                        }
                        //Obtain data source configuration for provided data source name
                        NamedConfiguration dsConfig = ddmConfiguration.getDataSourceConfiguration(ddmDataSource);

                        //Get appropriate data source plug-in instance
                        DataSource dataSource = DDMFactory.getDataSource(tenantId, dsConfig);
                        //execute data source plug-in
                        try {
                            // Any exception from the plug-in is printed and then rethrown wrapped
                            // in ConfiguratorException, so it propagates out of onItemExit.
                            options = dataSource.getData(
                                    item.getFullName(),
                                    ddmSelectionCriteria,
                                    item.getProperties(), 
                                    ddmPropertiesMap.get("DataSourceProperties"),
                                    configContext.getCurrentLocale().toString(), configurationDate, customerId,
                                    (String) configContext.getAttribute("YIC_BUYER_USER_ID"), ignoreCustomerEntitlments,
                                    (Map) configContext.getAttribute("CLIENT_PROPERTIES"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new ConfiguratorException(e);
                        }
                        // Fresh data, including an empty list, replaces the missing or stale
                        // entry. It is stamped with the model's current last-modified time, so the
                        // check above accepts it until that time changes.
                        if (isDataCacheEnabled) {
                            //Store options in cache and also save the last modified time at the moment of creating cache
                            cacheObject = new DefaultCacheItem(cacheitemKey, options, getRoot().getLastModified());
                            cacheService.put(cacheObject);
                        }
                    }
                    // A null or empty list adds no beans and leaves the injected flag and the
                    // pending picks untouched.
                    if (options != null && options.size() > 0) {//Process options data only if it's not null or empty
                        ModelBean model = (ModelBean) getRoot();
                        // Builds the model's object maps if they have not been built yet, before
                        // any new beans are added.
                        if (model.getPathObjectMap() == null) {
                            model.createObjectMaps();
                        }
                        processOptions(options, item, model);

                        // Transient marker on the option class recording that its children were
                        // injected.
                        ConfigProperty newProp = new ConfigProperty("_ddmChildrenInjected", "true", 0);
                        newProp.setTransient();
                        item.set(newProp);

                        isDdmChildrenInjected = true;

                        // Pending picks whose path begins with this class's full name are applied
                        // now that the children exist, then dropped from the list returned by
                        // getNonAppliedPicks; other picks wait for onFinishTraversal.
                        List<Pick> picksToBeApplied = cPicks != null ? cPicks.getNonAppliedPicks() : null;
                        if (picksToBeApplied != null && !picksToBeApplied.isEmpty()) {
                            List<Pick> appliedPicks = new ArrayList<Pick>();//this should contain the list of picks that need to be removed from the picks to be applied list 
                            for (Pick aPick : picksToBeApplied) {
                                String path = aPick.getPath();
                                if (path.startsWith(item.getFullName())) {
                                    aPick.apply(cPicks);
                                    appliedPicks.add(aPick);
                                }
                            }
                            // Removal happens after the loop because removing inside the for-each
                            // would throw ConcurrentModificationException.
                            picksToBeApplied.removeAll(appliedPicks);
                        }
                    }
                }
            }
        }
        return retCode;
    }

    /*
     * Adds beans for the given options below the item, descending into child options of option classes.
     */
    private void processOptions(List<Option> options, IItemBean item, ModelBean model) {
        for (Option option : options) {
            // Option items become leaf beans. Option classes become beans whose child options are
            // processed recursively beneath them, and options of any other type are ignored.
            if (option.getOptionType() == OptionTypes.OPTION_ITEM) {
                addOptionItem((OptionItem) option, item, model);
            } else if (option.getOptionType() == OptionTypes.OPTION_CLASS) {
                OptionClass optionClass = (OptionClass) option;
                IItemBean optionClassBean = addOptionClass(optionClass, item, model);
                model.addObject((IOptionClassBean) item, optionClassBean,-1);

                List<Option> subOptions = optionClass.getChildOptions();
                if (subOptions != null && !subOptions.isEmpty()) {
                    processOptions(subOptions, optionClassBean, model);
                }
            }
        }
    }

    /**
     * Copies an option's properties onto the bean, skipping keys that begin with an underscore or
     * with DDM. For example, Color is copied, but _sku and DDM DS Table are not.
     */
    private void addProperties(IItemBean optionItemBean, Map<String, String> properties) {
        for (Map.Entry<String, String> propertiesEntry : properties.entrySet()) {
            String key = propertiesEntry.getKey();
            String value = propertiesEntry.getValue();
            if (!key.startsWith("_") && !key.startsWith("DDM")) {
                optionItemBean.set(key, value);
            }
        }
    }

    /**
     * Builds an option class bean for the tenant, flags it as a DDM item and attaches it under the
     * parent before the common properties are set.
     */
    private IItemBean addOptionClass(OptionClass option, IItemBean parent, ModelBean model) {
        IOptionClassBean ocb = new OptionClassBean(ddmConfiguration.getTenantId());
        ocb.set("_isDdmItem", "true");
        ocb.setName(option.getName());
        ocb.setDescription(option.getDescription());

        //Inherit model version from parent if possible
        String modelVersion = parent.getStringProperty("_modelVersion");
        // Left unset when the parent has no _modelVersion property.
        if (modelVersion != null) {
            ocb.set("_modelVersion", modelVersion);
        }
        String sku = option.getSku();
        String uom = option.getUom();
        // The SKU is stored both as the bean's SKU and as the _sku property; a void SKU or UOM
        // leaves the matching properties unset.
        if (!YFCObject.isVoid(sku)) {
            ocb.setSku(option.getSku());
            ocb.set("_sku", option.getSku());
        }
        if (!YFCObject.isVoid(uom)) {
            ocb.set("UI: PRODUCT UOM ", option.getUom());
        }
        String uiControl = option.getUIControl();
        String uiControlRecommendation = option.getUIControlRecommendation();

        // Only presence is checked here: any non-void control value sets the same fixed control,
        // and likewise for the recommendation.
        if (!YFCObject.isVoid(uiControl)) {
            ocb.set("UI: CONTROL", "v2:display-all");
        }
        if (!YFCObject.isVoid(uiControlRecommendation)) {
            ocb.set("UI: CONTROL RECOMMENDATION", "v2:displayAllChildren");
        }
        model.addObject((IOptionClassBean) parent, ocb, -1);
        setCommonProperties(option, ocb);
        return ocb;
    }

    /**
     * Builds an option item bean. Unlike option classes, SKU and UOM are set without a void check,
     * and visibility changes only when the option gives a non-null value.
     */
    private IItemBean addOptionItem(OptionItem option, IItemBean parent, ModelBean model) {
        IItemBean oib = new OptionItemBean();
        oib.set("_isDdmItem", "true");
        oib.setSku(option.getSku());
        oib.set("UI: PRODUCT UOM ", option.getUom());
        oib.set("_sku", option.getSku());
        oib.setDescription(option.getDescription());
        oib.setName(option.getName());
        Boolean isViewable = option.isViewable();
        if (isViewable != null) {
            oib.setIsViewable(isViewable);
        }
        model.addObject((IOptionClassBean) parent, oib, -1);
        setCommonProperties(option, oib);
        return oib;
    }

    /**
     * Shared by class and item beans: sets the image URL and price when they are not void, then
     * the dates, and finally the option's own properties.
     */
    private void setCommonProperties(Option option, IItemBean oib) {
        String imageUrl = option.getImageUrl();
        if (!YFCObject.isVoid(imageUrl)) {
            oib.set("UI: ICON GRAPHIC", option.getImageUrl());
        }
        Double price = option.getPrice();
        if (!YFCObject.isVoid(price)) {
            oib.setPrice(price);
        }
        setDates(option, oib);
        addProperties(oib, option.getProperties());
    }

    /**
     * Missing dates get defaults from one shared Calendar, so the end depends on whether the start
     * was defaulted. With both dates null at time T, start is T minus one day and end is T minus
     * one day plus 100 years; with only the end null, end is T plus 100 years.
     */
    private void setDates(Option option, IItemBean optionItemBean) {
        Calendar cal = Calendar.getInstance();
        Long stDate = option.getStartDate();
        if (stDate == null) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            stDate = cal.getTimeInMillis();
        }
        optionItemBean.setStartDate(stDate);
        Long edDate = option.getEndDate();
        if (edDate == null) {
            cal.add(Calendar.YEAR, 100);
            edDate = cal.getTimeInMillis();
        }
        optionItemBean.setEndDate(edDate);
    }

    /**
     * Both map entries are always present, even when empty, so the lookups in onItemExit by
     * DataSourceProperties and ValueResolverProperties never return null.
     */
    private Map<String, Map<String, String>> extractDDMProperties(IPropertyList properties) {
        Map<String, String> dsProperties = new HashMap<String, String>();
        Map<String, String> vrProperties = new HashMap<String, String>();
        Map<String, Map<String, String>> ddmPropertiesMap = new HashMap<String, Map<String, String>>();

        ddmPropertiesMap.put("DataSourceProperties", dsProperties);
        ddmPropertiesMap.put("ValueResolverProperties", vrProperties);

        Set kSet = properties.keySet();
        Iterator kItr = kSet.iterator();
        while (kItr.hasNext()) {
            String key = (String) kItr.next();
            // For example, DDM VR Timeout goes to the resolver map, DDM DS Table goes to the data
            // source map, and DDM: DATA SOURCE NAME goes to neither because of its colon.
            if (key.startsWith("DDM VR")) {
                vrProperties.put(key, properties.getString(key));
            } else if (key.startsWith("DDM DS")) {
                dsProperties.put(key, properties.getString(key));
            }
        }
        return ddmPropertiesMap;
    }

    @Override
    public void onFinishTraversal() throws ConfiguratorException {
        // Marks the root once if any class received children, and rebuilds the root's object maps
        // after all injections are done.
        if (isDdmChildrenInjected) {
            ConfigProperty newProp = new ConfigProperty("_ddmChildrenInjected", "true", 0);
            newProp.setTransient();
            getRoot().set(newProp);
            ((ModelBean) getRoot()).createObjectMaps();
        }

        // Any picks still pending, including ones outside injected classes, are applied here; this
        // loop does not remove them from the list.
        List<Pick> picksToBeApplied = cPicks == null ? null : cPicks.getNonAppliedPicks();
        if (picksToBeApplied != null && !picksToBeApplied.isEmpty()) {
            for (Pick aPick : picksToBeApplied) {
                aPick.apply(cPicks);
            }
        }
        // The base class handling runs last, after injection and pick application.
        super.onFinishTraversal();
    }
}
