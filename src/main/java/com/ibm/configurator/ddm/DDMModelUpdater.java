/*
 * Walks a configurator model and, when it leaves each option class that names a data source and a
 * selection criteria, fetches option data and adds it under that class as new option-class and
 * option-item beans. For each such class it groups the class's DDM properties and joins their
 * numbered parts. It can pass the criteria through a value resolver, then reads the options from a
 * cache or, on a miss or stale entry, from the data source. It then converts the options into
 * beans recursively. Two pieces of state carry across the walk: a flag saying children were
 * injected, and the pick list, whose picks are applied as their targets appear. onFinishTraversal
 * then marks the root, rebuilds the object maps and applies the picks still left.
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

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DDMModelUpdater extends WalkModel
{
    /**
     * Set once any option class gets children in onItemExit. onFinishTraversal reads it to decide
     * whether to mark the root and rebuild the model's object maps.
     */
    private boolean isDdmChildrenInjected = false;
    private DDMConfiguration ddmConfiguration;
    /**
     * Stays null when the line-item-container constructor is used. Every pick step checks for null
     * and is skipped in that case.
     */
    private ConfiguratorPicks cPicks;
    private ILineItemContainer lineItemContainer;
    private String customerId;
    private Timestamp configurationDate;
    private boolean ignoreCustomerEntitlments;
    /**
     * Only the second constructor sets this map; otherwise the ExpressionEvaluator receives null
     * for it.
     */
    private Map<String, List> inputPropertiesMap;

    /**
     * Picks-based constructor without input properties. The line item container stays null, so the
     * expression evaluator is built from the pick map.
     */
    public DDMModelUpdater(IModelBean aModelbean, 
                           ConfiguratorPicks cPicks,
                           DDMConfiguration ddmConfiguartion,
                           String customerId,
                           Timestamp configurationDate,
                           boolean ignoreCustomerEntitlments)
    {
        super(aModelbean);
        ddmConfiguration = ddmConfiguartion;
        this.cPicks = cPicks;
        this.customerId = customerId;
        this.configurationDate = configurationDate;
        this.ignoreCustomerEntitlments = ignoreCustomerEntitlments;
    }
    
    /**
     * Same as the first constructor, but also keeps the input properties map, which is handed to
     * the ExpressionEvaluator during value resolution.
     */
    public DDMModelUpdater(IModelBean aModelbean, 
                           ConfiguratorPicks cPicks,
                           DDMConfiguration ddmConfiguartion,
                           String customerId,
                           Timestamp configurationDate,
                           boolean ignoreCustomerEntitlments,
                           Map<String, List> inputPropertiesMap)
    {
        super(aModelbean);
        ddmConfiguration = ddmConfiguartion;
        this.cPicks = cPicks;
        this.customerId = customerId;
        this.configurationDate = configurationDate;
        this.ignoreCustomerEntitlments = ignoreCustomerEntitlments;
        this.inputPropertiesMap = inputPropertiesMap;
    }


    /**
     * Line-item-container constructor. It leaves cPicks null, so no picks are applied after
     * injection, and the evaluator is built from this container instead of a pick map.
     */
    public DDMModelUpdater(IModelBean m_model, ILineItemContainer lineItemContainer, DDMConfiguration ddmConfiguartion, String customerId, Timestamp configurationDate, boolean ignoreCustomerEntitlments) 
    {
        super(m_model);
        ddmConfiguration = ddmConfiguartion;
        this.lineItemContainer = lineItemContainer;
        this.customerId = customerId;
        this.configurationDate = configurationDate;
        this.ignoreCustomerEntitlments = ignoreCustomerEntitlments;
    }
    
    /**
     * Acts only on option-class beans and always returns 0. Nothing is injected when the data
     * source name or selection criteria is missing, or when a resolver reports the criteria as
     * unresolved. It also does nothing when the fetched option list is null or empty.
     */
    @Override
    public int onItemExit(IItemBean item) throws ConfiguratorException
    {
        if(item instanceof IOptionClassBean)
        {
            String ddmDataSource = item.getStringProperty("DDM: DATA SOURCE NAME");
            String ddmValueResolver = item.getStringProperty("DDM: VALUE RESOLVER NAME");  
            String ddmSelectedUOM = item.getStringProperty("DDM: SELECTED UOM");
            
            // extractDDMProperties always puts all four groups in the result, so the three lookups
            // below never get null maps.
            Map<String, Map<String, String>> ddmPropertiesMap = extractDDMProperties(item.getProperties());
            Map<String, String> ddmSelectionCriterias  = ddmPropertiesMap.get("DDMSelectionCriteria");
            Map<String, String> ddmSelectionCriteriasAttribute = ddmPropertiesMap.get("DDMSelectionCriteriaAttribute");
            String ddmSelectionCriteria = ddmSelectionCriterias.get("DDM: SELECTION CRITERIA");
            int i = 1;
            // Appends numbered criteria parts in order, separated by spaces, until the first
            // missing number. For example, "DDM: SELECTION CRITERIA"="A", " 1"="B", " 2"="C" gives
            // "A B C". If part 2 is absent, part 3 is never read.
            while(true)
            {
                String criteriaValue = ddmSelectionCriterias.get("DDM: SELECTION CRITERIA "+i);
                if(criteriaValue == null)
                {
                    break;
                }
                ddmSelectionCriteria = ddmSelectionCriteria+" "+criteriaValue;
                i++;
            }
            
            String ddmAttributeSelection = ddmSelectionCriteriasAttribute.get("DDM: ATTRIBUTE SELECTIONS");
            i = 1;
            // Joins numbered attribute selections with commas, stopping at the first missing
            // number.
            while(true)
            {
                String criteriaValue = ddmSelectionCriteriasAttribute.get("DDM: ATTRIBUTE SELECTIONS "+i);
                if(criteriaValue == null)
                {
                    break;
                }
                ddmAttributeSelection = ddmAttributeSelection+","+criteriaValue;
                i++;
            }
            // Always ends the list with a comma: base "x" plus part 1 "y" becomes "x,y,".
            ddmAttributeSelection = ddmAttributeSelection +",";
            
            if(ddmDataSource == null || ddmSelectionCriteria == null)
            {
                return 0;
            }

            if(ConfiguratorLogger.isDebugEnabled(getClass()))
            {
                ConfiguratorLogger.debug(getClass(), "DDM option class = "+item.getFullName(),null);
                ConfiguratorLogger.debug(getClass(), "DataSource name = "+ddmDataSource,null);
                ConfiguratorLogger.debug(getClass(), "Selection Criteria = "+ddmSelectionCriteria,null);
                if (!YFCObject.isVoid(ddmValueResolver)) {
                    ConfiguratorLogger.debug(getClass(),"ValueResolver name = "+ddmValueResolver,null);
                } else {
                    ConfiguratorLogger.debug(getClass(),"ValueResolver not defined for this option class. Value resolution will not be performed.",null);
                }
            }

            String tenantId = ddmConfiguration.getTenantId();
            ConfiguratorContext configContext = (ConfiguratorContext) ContextHolder.get();

            boolean isResolved = true;
            Map<String, String[]> variableValues = null;
            // The resolver is used only when its name is set and a configuration exists under that
            // name. Otherwise isResolved stays true and the joined criteria pass to the data
            // source unchanged.
            if(!YFCObject.isVoid(ddmValueResolver))
            {
                NamedConfiguration vrConfig = null;
                vrConfig = ddmConfiguration.getValueResolverConfiguration(ddmValueResolver);
                if(!YFCObject.isVoid(vrConfig))
                {
                    ValueResolver valueResolver = DDMFactory.getValueResolver(tenantId, vrConfig);
                    // The evaluator reads the root model plus either the line item container or,
                    // if that is null, the pick map. The resolver returns a rewritten criteria,
                    // variable values, and whether resolution succeeded.
                    ResolutionResult aResolutionResult = valueResolver.resolve(
                            item.getFullName(), ddmSelectionCriteria, 
                            item.getProperties(), 
                            ddmPropertiesMap.get("ValueResolverProperties"), 
                            new ExpressionEvaluator((IModelBean) getRoot(),lineItemContainer==null? cPicks.getPickMap():lineItemContainer, inputPropertiesMap),
                            configContext.getCurrentLocale().toString(), 
                            configurationDate, customerId, 
                            (String) configContext.getAttribute("YIC_BUYER_USER_ID"),
                            ignoreCustomerEntitlments,
                            (Map) configContext.getAttribute("CLIENT_PROPERTIES"));
    
                    isResolved = aResolutionResult.isResolved();
                    ddmSelectionCriteria = aResolutionResult.getSelectionCriteria();
                    variableValues = aResolutionResult.getVariableValues();
    
                    if (ConfiguratorLogger.isDebugEnabled(getClass()))
                    {
                        ConfiguratorLogger.debug(getClass(), "isResolved = "+isResolved, null);
                        if (isResolved) 
                        {
                            ConfiguratorLogger.debug(getClass(), "Resolved Selection Criteria = "+ddmSelectionCriteria, null);
                        }
                    }
                }
                else
                {
                    ConfiguratorLogger.debug(getClass(), "Value Resolver configuration for '"+ddmValueResolver+"' not found.", null);
                    
                }
            }
            CacheItem cacheObject = null;
            List<Option> options = null;
            // An unresolved criteria skips both the cache and the data source, so the class gets
            // no children.
            if(isResolved)
            {
                Object cacheitemKey = null;
                CacheService cacheService = null;
    
                DDMConfiguration.DataCacheConfiguration dscConfig = ddmConfiguration.getDataCacheConfiguration();
    
                // Caching needs a data cache configuration that exists and is not marked disabled.
                boolean isDataCacheEnabled = !YFCObject.isVoid(dscConfig) && !dscConfig.isDisabled();
    
                if(isDataCacheEnabled)
                {
                    CacheItemKeyGenerator cacheItemKeyGenerator = DDMFactory.getCacheItemKeyGenerator(tenantId, dscConfig.getCacheItemKeyGeneratorConfiguration());
                    // The key is built from the resolved criteria and variable values, plus
                    // locale, configuration date, customer, buyer user id, the entitlement flag
                    // and client properties. A change in any of these inputs can produce a
                    // different cache entry.
                    cacheitemKey = cacheItemKeyGenerator.generateKey(item.getFullName(), ddmSelectionCriteria, variableValues,
                                                                     item.getProperties(), configContext.getCurrentLocale().toString(), configurationDate, customerId, 
                                                                     (String) configContext.getAttribute("YIC_BUYER_USER_ID"),
                                                                     ignoreCustomerEntitlments,                            
                                                                     (Map) configContext.getAttribute("CLIENT_PROPERTIES"));
                    
                    ConfiguratorLogger.debug(getClass(), "cache item key = "+cacheitemKey,null);
    
                    cacheService = DDMFactory.getCacheService(tenantId, dscConfig.getCacheServiceConfiguration());
                    cacheObject = cacheService.get(cacheitemKey);
    
                }
                else
                {
                    ConfiguratorLogger.debug(getClass(), "Fetching data from data source.",null);
                }
    
                // A cached entry counts only if its stamp equals the root model's current
                // lastModified. An entry stored before the model changed is treated as stale and
                // refetched.
                if(cacheObject!=null && cacheObject.getLastModified() == getRoot().getLastModified())
                {
                    ConfiguratorLogger.debug(getClass(), "Using data from cache.",null);
                    options = cacheObject.getOptions();
                }
                else
                {
                    if(ConfiguratorLogger.isDebugEnabled(getClass()))
                    {
                        if(cacheObject!=null && cacheObject.getLastModified()!=getRoot().getLastModified())
                        {
                            ConfiguratorLogger.debug(getClass(), "Data retrieved from cache is stale - cannot be used.",null);
                        }
                        ConfiguratorLogger.debug(getClass(), "Fetching data from data source.",null);
                    }                    
    
                    // Cache miss, stale entry or caching disabled: options are read from the data
                    // source configured under this name.
                    NamedConfiguration dsConfig = ddmConfiguration.getDataSourceConfiguration(ddmDataSource);
                    DataSource dataSource = DDMFactory.getDataSource(tenantId,dsConfig);
                    try
                    {
                        Map<String, String> ddmProperties = ddmPropertiesMap.get("DataSourceProperties");
                        // Adds the joined attribute selections and the selected UOM to the
                        // data-source property group itself, so the data source gets them beside
                        // its own "DDM DS" keys.
                        ddmProperties.put("DDM_ATTRIBUTE_SELECTION",ddmAttributeSelection);
                        ddmProperties.put("DDM_SELECTED_UOM",ddmSelectedUOM);
                        options = dataSource.getData(item.getFullName(), 
                                                     ddmSelectionCriteria, item.getProperties(), ddmProperties,
                                                     configContext.getCurrentLocale().toString(), 
                                                     configurationDate, 
                                                     customerId, 
                                                     (String) configContext.getAttribute("YIC_BUYER_USER_ID"),
                                                     ignoreCustomerEntitlments,                            
                                                     (Map) configContext.getAttribute("CLIENT_PROPERTIES"));
                    }
                    catch(Exception e)
                    {
                        // Any failure from the data source is printed and rethrown wrapped in
                        // ConfiguratorException, which stops this walk step.
                        e.printStackTrace();
                        throw new ConfiguratorException(e);
                    }
                    if(isDataCacheEnabled)
                    {
                        // Stores fresh results stamped with the root's lastModified, so the
                        // freshness check above rejects them once the model changes.
                        cacheObject = new DefaultCacheItem(cacheitemKey, options, getRoot().getLastModified());
                        cacheService.put(cacheObject);
                    }
                }
    
                if(options!=null && options.size()>0)
                {
                    ModelBean model = (ModelBean)getRoot();
                    // Builds the model's path and object maps if they don't exist yet, before new
                    // beans are added through addObject.
                    if(model.getPathObjectMap()==null)
                    {
                        model.createObjectMaps();
                    }
                    processOptions(options, item, model);
                    // Marks this option class with a transient "_ddmChildrenInjected" property.
                    // The same marker goes on the root in onFinishTraversal.
                    ConfigProperty newProp = new ConfigProperty("_ddmChildrenInjected","true",0);
                    newProp.setTransient();
                    item.set(newProp);
                    isDdmChildrenInjected = true;
    
                    // Picks whose path starts with this class's full name may target the children
                    // just added. They are applied here and removed from the non-applied list, so
                    // onFinishTraversal does not apply them again.
                    List<Pick> picksToBeApplied = cPicks!=null?cPicks.getNonAppliedPicks():null;
                    if(picksToBeApplied!=null && !picksToBeApplied.isEmpty())
                    {
                        List<Pick> appliedPicks = new ArrayList<Pick>();
                        for (Pick aPick : picksToBeApplied) 
                        {
                            String path = aPick.getPath();
                            if(path.startsWith(item.getFullName()))
                            {
                                aPick.apply(cPicks);
                                appliedPicks.add(aPick);
                            }
                        }
                        picksToBeApplied.removeAll(appliedPicks);
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Recursively adds beans under item in list order. Option items become leaf beans. Option
     * classes become new class beans whose child options are processed beneath them. Options of
     * any other type are ignored.
     */
    private void processOptions(List<Option> options, IItemBean item, ModelBean model) 
    {
        for (Option option : options) 
        {
            if(option.getOptionType() == OptionTypes.OPTION_ITEM)
            {
                addOptionItem((OptionItem)option, item, model);
            }
            else if(option.getOptionType() == OptionTypes.OPTION_CLASS)
            {
                OptionClass optionClass = (OptionClass)option;
                IItemBean optionClassBean = addOptionClass(optionClass, item, model);
                model.addObject((IOptionClassBean)item, optionClassBean, -1);
                
                List<Option> subOptions = optionClass.getChildOptions();
                if(subOptions!=null && !subOptions.isEmpty())
                {
                   processOptions(subOptions, optionClassBean, model);
                }
            }
        }
    }

    /**
     * Copies option properties onto the bean, skipping every key that begins with "_" or "DDM".
     * Internal markers and DDM settings from the data source therefore never override bean state,
     * while keys such as "UI: ..." do pass through.
     */
    private void addProperties(IItemBean optionItemBean, Map<String, String> properties) 
    {
        for (Map.Entry<String, String> propertiesEntry : properties.entrySet()) 
        {
            String key = propertiesEntry.getKey();
            String value = propertiesEntry.getValue();
            
            if(!key.startsWith("_") && !key.startsWith("DDM"))
            {
                optionItemBean.set(key, value);
            }
        }
    }

    /**
     * Builds a class bean for the tenant, flagged "_isDdmItem" and inheriting the parent's
     * "_modelVersion" when one is present. It attaches the bean to the parent before setting
     * price, dates and copied properties.
     */
    private IItemBean addOptionClass(OptionClass option, IItemBean parent, ModelBean model)
    {
        IOptionClassBean ocb = new OptionClassBean(ddmConfiguration.getTenantId());
        ocb.set("_isDdmItem", "true");
        ocb.setName(option.getName());
        ocb.setDescription(option.getDescription());
        String modelVersion = parent.getStringProperty("_modelVersion");
        if(modelVersion!=null)
        {
           ocb.set("_modelVersion", modelVersion);
        }
        String sku = option.getSku();
        String uom = option.getUom();
        // SKU and UOM are set only when the option supplies a non-void value, so absent values
        // leave the bean's own defaults.
        if(!YFCObject.isVoid(sku))
        {
           ocb.setSku(option.getSku());
           ocb.set("_sku", option.getSku());
        }  
        if(!YFCObject.isVoid(uom))
        {
           ocb.set("UI: PRODUCT UOM ", option.getUom());
        }
        
        String uiControl = option.getUIControl();
        String uiControlRecommendation = option.getUIControlRecommendation();

        // Any non-void UI control on the option sets a fixed control value. The option's own text
        // is not copied; the recommendation below works the same way.
        if(!YFCObject.isVoid(uiControl))
        {
           ocb.set("UI: CONTROL", "v2:display-all");
        }        
        if(!YFCObject.isVoid(uiControlRecommendation))
        {
           ocb.set("UI: CONTROL RECOMMENDATION", "v2:displayAllChildren");
        }
        model.addObject((IOptionClassBean)parent, ocb, -1);
        setCommonProperties(option, ocb);

        return ocb;
    }

    /**
     * Builds an item bean flagged "_isDdmItem" and fills SKU, UOM, UOM list, name, description and
     * viewability from the option. It then attaches the bean to the parent class and applies the
     * common properties.
     */
    private IItemBean addOptionItem(OptionItem option, IItemBean parent, ModelBean model)
    {
        IItemBean oib = new OptionItemBean();
        oib.set("_isDdmItem", "true");
        
        oib.setSku(option.getSku());
        
        //set UOM
        if (option.getProperties().get("UI: PRODUCT UOM")!=null && option.getProperties().get("UI: PRODUCT UOM").length() >0){
            oib.set("UI: PRODUCT UOM ", option.getProperties().get("UI: PRODUCT UOM"));
        }
        else {
            oib.set("UI: PRODUCT UOM ", option.getUom()); 
        }
        oib.set("_uomlist",option.getProperties().get("_uomlist"));
         
        oib.set("_sku", option.getSku());
        oib.setDescription(option.getDescription());
        oib.setName(option.getName());
        Boolean isViewable = option.isViewable();
        // Viewability is set only when the option gives one, so null keeps whatever default the
        // new bean has.
        if(isViewable!=null)
        {
            oib.setIsViewable(isViewable);
        }
         
        model.addObject((IOptionClassBean)parent, oib, -1);
        setCommonProperties(option, oib);
         return oib;
         
    }

    /**
     * Shared by classes and items. It runs after the bean is attached, and addProperties comes
     * last, so a copied property with the same key replaces the image or other values set just
     * before.
     */
    private void setCommonProperties(Option option, IItemBean oib)
    {
            String imageUrl = option.getImageUrl();
            if(!YFCObject.isVoid(imageUrl))
            {
               oib.set("UI: ICON GRAPHIC", option.getImageUrl());
            }
            Double price = option.getPrice();
            // A void price leaves the bean's price untouched.
            if(!YFCObject.isVoid(price))
            {
                oib.setPrice(price);
            }
            
            setDates(option,oib);
            
            addProperties(oib, option.getProperties());
    }

    /**
     * Fills missing validity dates so generated beans count as current. A missing start becomes
     * now minus one day.
     */
    private void setDates(Option option, IItemBean optionItemBean)
    {        
        Calendar cal = Calendar.getInstance();
        Long stDate = option.getStartDate();
        if(stDate==null)
        {
            cal.add(Calendar.DATE, -1);
            stDate = cal.getTimeInMillis();
        }
        optionItemBean.setStartDate(stDate);
        
        Long edDate = option.getEndDate();
        if(edDate==null)
        {
            // The end date is computed from the same calendar as the start. If the start was also
            // defaulted, the end is 100 years after that one-day-back instant; otherwise it is 100
            // years from now.
            cal.add(Calendar.YEAR, 100);
            edDate = cal.getTimeInMillis();
        }
        optionItemBean.setEndDate(edDate);
        
    }

    /**
     * Sorts property keys into four groups by prefix, and a key lands in the first group whose
     * prefix it matches. Keys matching none are dropped. "DDM: SELECTION CRITERIA" also matches
     * its numbered variants such as "DDM: SELECTION CRITERIA 2", which the joining loop in
     * onItemExit relies on.
     */
    private Map<String, Map<String, String>> extractDDMProperties(IPropertyList properties)
    {
        Map<String, String> dsProperties = new HashMap<String, String>();
        Map<String, String> vrProperties = new HashMap<String, String>();
        Map<String, String> selectionCriteriaProperties = new HashMap<String, String>();
        Map<String, String> selectionCriteriaAttribute = new HashMap<String, String>();
        Map<String, Map<String, String>> ddmPropertiesMap = new HashMap<String, Map<String, String>>();
        ddmPropertiesMap.put("DataSourceProperties",dsProperties);
        ddmPropertiesMap.put("ValueResolverProperties",vrProperties);
        ddmPropertiesMap.put("DDMSelectionCriteria",selectionCriteriaProperties); 
        ddmPropertiesMap.put("DDMSelectionCriteriaAttribute",selectionCriteriaAttribute);
        
        Set kSet = properties.keySet();
        Iterator kItr = kSet.iterator();
        while(kItr.hasNext())
        {
            String key = (String) kItr.next();
            if(key.startsWith("DDM VR"))
            {
                vrProperties.put(key, properties.getString(key));
            }
            else if(key.startsWith("DDM DS"))
            {
                dsProperties.put(key, properties.getString(key));
            }
            else if(key.startsWith("DDM: SELECTION CRITERIA"))
            {
                selectionCriteriaProperties.put(key, properties.getString(key));
            }
            else if(key.startsWith("DDM: ATTRIBUTE SELECTIONS"))
            {
                selectionCriteriaAttribute.put(key, properties.getString(key));
            }
        }
        return ddmPropertiesMap;

    }
    
    /**
     * Runs after every item has been visited. When any children were injected, it marks the root
     * and rebuilds the object maps before applying the picks still pending, so those picks see the
     * new beans.
     */
    @Override
    public void onFinishTraversal() throws ConfiguratorException
    {
        if(isDdmChildrenInjected)
        {
            ConfigProperty newProp = new ConfigProperty("_ddmChildrenInjected","true",0);
            newProp.setTransient();
            getRoot().set(newProp);
            
            ((ModelBean)getRoot()).createObjectMaps();
        }

        // Picks that matched no injected class in onItemExit are applied here.
        List<Pick> picksToBeApplied = cPicks!=null?cPicks.getNonAppliedPicks():null;
        if(picksToBeApplied!=null && !picksToBeApplied.isEmpty())
        {
            for (Pick aPick : picksToBeApplied) 
            {
                aPick.apply(cPicks);
            }
        }
        // The superclass's finishing step runs only after the root marker is set and the remaining
        // picks are applied.
        super.onFinishTraversal();
    }
    
}
