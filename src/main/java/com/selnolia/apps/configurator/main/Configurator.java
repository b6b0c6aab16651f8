package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configurator.BadCacheElementException;
import com.selnolia.api.apps.configurator.ConfigLog;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IBuildBomMessage;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IFunctionHandlerGetter;
import com.selnolia.api.apps.configurator.IItemBean;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.IPresModelBean;
import com.selnolia.api.apps.configurator.IPriceItem;
import com.selnolia.api.apps.configurator.IPricingCache;
import com.selnolia.api.apps.configurator.IRuleFirer;
import com.selnolia.api.apps.configurator.IXmlPickMapper;
import com.selnolia.api.apps.configurator.ItemNotFoundException;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.apps.configurator.OptionClassControls;
import com.selnolia.api.apps.configurator.PricingCacheFactory;
import com.selnolia.api.apps.util.ConfiguratorUtils;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.BadTypeException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IRuleFunctionHandler;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.caching.ISelnoliaCache;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.apps.configurator.model.ConfigProperties;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.apps.configurator.modelloader.ModelManager;
import com.selnolia.apps.configurator.util.ConfigUtils;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;

public class Configurator
    implements IConfigurator
{
    protected ModelManager modelManager = null;
    protected HashMap<String, IRuleFunctionHandler> m_functionHandlers = null;
    protected double leadTime = -1;
    protected double totalPrice = -1;
    protected ArrayList m_totalAuxPrice = new ArrayList();
    protected Map m_picks = new HashMap();
    protected Map m_remainingPicks = null;
    protected boolean m_usingXml = false;
    protected String m_rulePhase = PHASES[0];

/**
 * Sets the firing phase
 * @param phase one of the values in PHASES[]
 */
    @Override
    public void setFiringPhase(String phase)
    {
        m_rulePhase = phase;
    }

/**
 * Returns the firing phase
 * @returns a phase, one of the values in PHASES[]
 */
    @Override
    public String getFiringPhase()
    {
        return m_rulePhase;
    }


/**
 * Sole Constructor.
 */
    public Configurator()
    throws ConfiguratorException
    {
        modelManager = ModelManager.getModelManager();
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) on the passed in configuration, starting from a new state.
 * @param xmlConfiguraation the configuration to validate
 * @param log the log to fill while firing the rules
 * @param properties receives the output properties of the configuration
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date of the configuration
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(ILineItemContainer xmlConfiguraation, ArrayList log, ArrayList properties, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws InvalidModelPathException, ConfiguratorException
    {
        IState state = createNewState();
        ILineItemContainer ret = internalValidate( state, xmlConfiguraation, log, properties, null, null, null, null
                                                   , catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
        return ret;
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) on the passed in configuration, starting from a new state.
 * @param xmlConfiguraation the configuration to validate
 * @param log the log to fill while firing the rules
 * @param properties receives the output properties of the configuration
 * @param currency - session currency
 * @param customerId the buyer id of the customer
 * @param enterpriseCode enterprise code
 * @param catalogOrgCode the catalog organization code
 * @param organizationCode the organization code
 * @param configurationDate the date of the configuration
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(ILineItemContainer xmlConfiguraation, ArrayList log, ArrayList properties, String currency, String customerId, String enterpriseCode, String catalogOrgCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws InvalidModelPathException, ConfiguratorException
    {
        IState state = createNewState();
        ILineItemContainer ret = internalValidate( state, xmlConfiguraation, log, properties, currency, customerId, enterpriseCode, organizationCode
                                                   , catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
        return ret;
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) on an xml configuration, starting from a new state.
 * @param xml the configuration to validate
 * @param log the log to fill while firing the rules
 * @param properties receives the output properties of the configuration
 * @param currency - session currency
 * @param customerId the buyer id of the customer
 * @param enterpriseCode enterprise code
 * @param organizationCode the organization code
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date of the configuration
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(String xml, ArrayList log, ArrayList properties, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        IState state = createNewState();
        return internalValidate( state, xml, log, properties, currency, customerId, enterpriseCode
                                 , organizationCode, catalogOrgCode, configurationDate, ignoreCustomerEntitlments
                                 , ignoreValidatedBOM );
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) on an xml configuration, starting from a new state.
 * @param xml the value to validate
 * @param log the log to fill while firing the rules
 * @param properties receives the output properties of the configuration
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date of the configuration
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(String xml, ArrayList log, ArrayList properties, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        IState state = createNewState();
        return internalValidate(state, xml, log, properties, null, null, null, null, catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    }


    @Override
    public IPropertyList getStatus()
    {
        IPropertyList ret = null;

        // A null manager or a null status both produce a placeholder property list.
        if ( modelManager != null )
            ret = modelManager.getStatus();
        if ( ret == null )
        {
            ret = new ConfigProperties();
            ret.set( "modelManager", "no model manager" );
        }
        return ret;
    }


/**
 * Clears the cached models
 */
    @Override
    public void clear()
    {
        if ( modelManager != null )
        {
            modelManager.clear();
        }
    }


/**
 * Clears org caches and the cached models
 */
    @Override
    public void clearAll()
    {
        if ( modelManager != null )
        {
            modelManager.clearAll();
        }
    }


/**
 * Clears the cached model associated with the specified key
 */
    @Override
    public void clear( String key )
    {
        // Exceptions from clearing one key are logged with their stack trace, never thrown.
        try
        {
            if ( modelManager != null )
            {
                modelManager.clear( key );
            }
        }
        catch ( Exception e )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            e.printStackTrace( pw );
            ConfiguratorLogger.error( getClass(), sw.toString() );
        }
    }



/**
 * Returns a clean model instance associated with the specified model name
 * @param catalogOrgCode the catalog organization code
 * @param modelName the name of the model to retrieve
 * @return a clean instance of the IModelBean that was requested
 * @throws ConfiguratorException
 */
    @Override
    public IModelBean getModel( String catalogOrgCode, String modelName )
    throws ConfiguratorException
    {
        // The returned model must be handed back through releaseModel so it is reset and pooled.
        try
        {
            IModelBean model = null;

            // if the next call succeeds a 'dirty' model instance will be created.
            // a walk must occur so that the model is 'scrubbed' (this process called
            // 'the get up walk').
            if( (model = modelManager.getModel(catalogOrgCode, modelName)) != null )
            {
                SetStandardPicks setPicks = (SetStandardPicks)OMWrapper.getObject(SetStandardPicks.class, model );
                setPicks.doWalk();
            }
            return model;
        }
        // all errors count as a ModelNotFound error for now
        catch( Exception e )
        {
            // Any failure, including one during the walk, is rethrown as ModelNotFoundException
            // with the cause attached.
            e.printStackTrace();
            throw new ModelNotFoundException( " Failed loading model " + modelName + "\n Reason: " + e.toString(), e );
        }
    }



/**
 * Returns a clean model instance associated with the specified model name and locale
 * @param catalogOrgCode the catalog organization code
 * @param modelName the name of the model to retrieve
 * @param locale the locale of the model
 * @return a clean instance of the IModelBean that was requested
 * @throws ConfiguratorException
 */
    public IModelBean getModel( String catalogOrgCode, String modelName, String locale  )
    throws ConfiguratorException
    {
        try
        {
            IModelBean model = null;

            // if the next call succeeds a 'dirty' model instance will be created.
            // a walk must occur so that the model is 'scrubbed' (this process called
            // 'the get up walk').
            if( (model = modelManager.getModel(catalogOrgCode, modelName, locale)) != null )
            {
                SetStandardPicks setPicks = (SetStandardPicks)OMWrapper.getObject(SetStandardPicks.class, model );
                setPicks.doWalk();
            }
            return model;
        }
        // all errors count as a ModelNotFound error for now
        catch( Exception e )
        {
            // Unlike the two-argument form, this variant neither prints the stack nor chains the
            // cause.
            throw new ModelNotFoundException( " Failed loading model " + modelName + "\n Reason: " + e.toString() );
        }
    }



/**
 * Releases the model instance back to the pool
 * @param model the model to release
 * @param name the model's path (unused, the model's cache key is used instead)
 */
    @Override
    public void releaseModel( IModelBean model, String name )
    {
        releaseModel( model );
    }



/**
 * Releases the model instance back to the pool
 * @param model the model to release
 */
    @Override
    public void releaseModel( IModelBean model )
    {
        // Resets the model before pooling it under its own cache key. Every failure is logged and
        // swallowed, so a model that fails to reset is not returned to the pool.
        try
        {
            // release the model to the pool
            String name = model.getCacheKey();
            ResetModel reset = (ResetModel)OMWrapper.getObject(ResetModel.class, model);
            reset.doWalk();
            modelManager.releaseModel( model, name );
        }
        catch( BadCacheElementException bcee )
        {
            ConfiguratorLogger.error( getClass(), "An attempt to add a bad configurator model to the cache" +
                                " has been detected" );
        }
        catch( BadTypeException ce )
        {
            ConfiguratorLogger.error( getClass(), "bad type", ce );

        }
        catch( Exception ce )
        {
            ConfiguratorLogger.error( getClass(), "Unable to reset a model" );

        }
    }



/**
 * Computes the lead time, total price and total auxiliary prices of the model.
 */
    @Override
    public void computePrice(IModelBean modelBean
    )
    throws ConfiguratorException
    {
        PriceAndAvailabilityWalk pna = (PriceAndAvailabilityWalk)OMWrapper.getObject(PriceAndAvailabilityWalk.class,
                                modelBean );
        pna.doWalk();

        // Results are kept in instance fields, so a Configurator instance holds the totals of the
        // last computePrice call; concurrent use of one instance would mix results. Before the
        // first call leadTime and totalPrice are -1.
        leadTime = pna.getLeadTime();
        totalPrice = pna.getTotalPrice();
        m_totalAuxPrice = pna.getTotalAuxPrice();
    }

    @Override
    public void computePrice(IModelBean modelBean, String configurationID
                             , ILineItemContainer origBom)
    throws ConfiguratorException
    {
        PriceAndAvailabilityWalk pna = (PriceAndAvailabilityWalk)OMWrapper.getObject(PriceAndAvailabilityWalk.class, modelBean );
        ISelnoliaCache cache = CacheFactory.getMRUCache();

        // An original bom is tied to a configuration id ("-1" means none). The first bom seen for
        // an id is stored in the MRU cache and reused on later calls, even if a different origBom
        // is passed.
        if ( configurationID != null && !configurationID.equals("-1")
            && origBom != null )
        {
            // Example key: for id 42 this is "<class name>.lineItemContainer[42]", so subclasses
            // get separate entries.
            String cacheId = getClass().getName() + ".lineItemContainer[" + configurationID + "]";
            ILineItemContainer originalBom = null;
            if ( (originalBom = (ILineItemContainer)cache.getAttribute( cacheId )) == null )
            {
                originalBom = origBom;
                cache.setAttribute( cacheId, originalBom );
            }
            pna.setOriginalLineItems( originalBom );
        }
        pna.doWalk();

        leadTime = pna.getLeadTime();
        totalPrice = pna.getTotalPrice();
        m_totalAuxPrice = pna.getTotalAuxPrice();
    }

/**
 * Lead time for this configuration.
 * @return the lead time
 */
    @Override
    public double getLeadTime()
    {
        return leadTime;
    }


/**
 * Total price for this configuration.
 * @return the price  Configuration
 */
    @Override
    public double getTotalPrice()
    {
        return totalPrice;
    }



/**
 * Iterates through the rules actually firing them, and preforms post firing rule logic
 * (cleans up modified flags, expands properties, marks trees and items, sets initial
 * priority on every new item in the bom tree).  The configuration is in the reflow state
 * after this call
 * @param model the model to be walked
 * @param customerId the buyer id
 * @param enterpriseCode the buyer's enterprise code
 * @param configurationDate the date of the configuration
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 */
    @Override
    public IRuleFirer fireRules(IModelBean model, IState state, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments)
    throws ConfiguratorException
    {
        ConfiguratorLogger.beginTimer( getClass(), "fireRules" );

        // The rule firer gets the picks and remaining picks left by the most recent applyPicks on
        // this instance, so applyPicks must run first.
        FireRules ruleFirer = (FireRules)OMWrapper.getObject(FireRules.class, model, state, getFunctionHandlers( model.getCatalogOrgCode() ), m_picks, Boolean.valueOf( m_usingXml ), m_remainingPicks, currency, customerId, enterpriseCode, organizationCode, configurationDate, Boolean.valueOf( ignoreCustomerEntitlments ) );

        if( m_rulePhase != null && m_rulePhase.length() > 0 )
        {
            ConfiguratorLogger.debug( getClass(), " Firing rules for phase " + m_rulePhase );
        }
        else
        {
            ConfiguratorLogger.debug( getClass(), " Firing rules" );
        }

        ruleFirer.setFiringPhase( m_rulePhase );
        ruleFirer.doWalk();

        // The trace log is concatenated only when debug logging is on, to avoid building a large
        // string otherwise. Entries must be ConfigLog instances or the cast fails.
        if( ConfiguratorLogger.isLoggingEnabled( getClass(), Level.DEBUG ) )
        {
            ArrayList debugLog = state.getLog();
            if ( debugLog != null && debugLog.size() > 0 )
            {
                StringBuilder strbldr = new StringBuilder();

                for( Object configLogObj : debugLog )
                {
                    ConfigLog le = (ConfigLog) configLogObj;

                    strbldr.append( "Time: " + le.getTime() );
                    strbldr.append( " - Message: " + le.getMessage() );
                    strbldr.append( "\n" );
                }
                
                ConfiguratorLogger.debug( getClass(), "Begin: TraceLog" );
                ConfiguratorLogger.debug( getClass(), strbldr.toString() );
                ConfiguratorLogger.debug( getClass(), "End: TraceLog" );
            }
        }

        ConfiguratorLogger.endTimer( getClass(), "fireRules" );
        return ruleFirer;
    }



/**
 * This method applies picks into a model returning the resulting state
 * @param item and IModelBean to be walked
 * @param picks a set of picks to apply to the model.  The hashMap maps as follows:
 *        KEY     -   VALUE
 *        String      Integer
 *
 *        with the String representing the itemId of the item to apply the
 *        qty of the item specified in the integer that follows
 *
 * @param usingXmlPicks if TRUE the picks encoded to the hashMap came from
 * and xml message input.
 */
    @Override
    public IState applyPicks(IModelBean item, Map picks, boolean usingXmlPicks, Integer subConfigId, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws ConfiguratorException
    {
        // The walker is built from the incoming arguments before m_picks is replaced; fireRules
        // later reads m_picks, m_usingXml and m_remainingPicks from these fields.
        ApplyPicks applyPicks = (ApplyPicks)OMWrapper.getObject(ApplyPicks.class, item, picks, Boolean.valueOf( usingXmlPicks )
                                , configurationDate, Boolean.valueOf( ignoreCustomerEntitlments ), Boolean.valueOf( ignoreValidatedBOM ));

        m_picks = picks;
        m_usingXml = usingXmlPicks;


        // The first-fire flag is 0 when picks were supplied and 1 when the map is empty. A null
        // picks map throws here.
        if ( picks.size() > 0 )
            applyPicks.getState().add(item.getFullName(),
                                  new ConfigProperty("CONFIG: FIRST FIRE", new Double(0), 1), 1);
        else
            applyPicks.getState().add(item.getFullName(),
                                  new ConfigProperty("CONFIG: FIRST FIRE", new Double(1), 1), 1);

        // The sub-configuration id goes under the "model" path with type 3, matching the Integer
        // type used for other integer flags.
        if ( subConfigId != null )
            applyPicks.getState().add("model",
                                  new ConfigProperty("_subConfigurationId", subConfigId, 3), 1);

        applyPicks.doWalk();
        // Picks the walk could not place are kept for the next fireRules call on this instance.
        m_remainingPicks = applyPicks.getRemainingPicks();

        // send the state back for firing
        return applyPicks.getState();
    }


/** Instructs all items that have an expanded qty > than 1 to expand their children
 * @throws ConfiguratorException
 * @param item the item to expand
 * @param configurationDate the configuration date
 */
    @Override
    public void expandPicks( IModelBean item, Timestamp configurationDate ) throws ConfiguratorException
    {
        ExpandPicks expandPicks = (ExpandPicks)OMWrapper.getObject(ExpandPicks.class, item, null, configurationDate );

        expandPicks.doWalk();
    }


/**
 * Sets the valid entitlements for the current configuration
 * @param item the model to walk (the model will be left in transient state if the pricing cache is provided)
 * @param prices (a pricing cache) sets the passed in pricing cache
 * @param customerId the buyer id
 * @param enterpriseCode the buyer's enterprise code
 * @param configurationDate the configuration date
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 */
    @Override
    public void applyEntitlementAndPrice( IModelBean item, IPricingCache prices, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments)
    throws ConfiguratorException
    {
        List<String> attrValues = getAttributeValueListForPricingCache();

        SetEntitlement applyEntitlement = (SetEntitlement)OMWrapper.getObject(SetEntitlement.class, item, currency, customerId, enterpriseCode, organizationCode, configurationDate, Boolean.valueOf( ignoreCustomerEntitlments ), attrValues );

        applyEntitlement.setPrices( prices );

        applyEntitlement.apply();
    }



    // Puts the prices of line items passed in lock state in an xml punchin into the pricing cache
    protected void applyOverridenPrices( IModelBean model, IPricingCache prices, ILineItemContainer container  )
    throws ConfiguratorException
    {
        ArrayList items = container.getAllLineItems();

        // Only price-locked lines are applied. An existing cache entry gets its price and
        // auxiliary prices replaced; a missing path gets a new entitled entry with price and sku
        // but no auxiliary prices.
        for( int i=0; i<items.size(); i++ )
        {
            ILineItem li = (ILineItem)items.get(i);
            if ( li.getIsPriceLocked() != null && li.getIsPriceLocked() == true )
            {
                IPriceItem oldPrice = null;
                if ( (oldPrice = prices.get( li.getFullName() )) != null )
                {
                    ConfiguratorLogger.debug( getClass(), "  Overriding price for "
                                        + li.getFullName() + " to " + li.getPrice() + " because it was passed in lock state in an xml punchin"  );
                    oldPrice.setPrice( li.getPrice() );
                    oldPrice.setAuxillaryPrices( li.getAuxilaryPrices() );
                }
                else
                {
                    IPriceItem pi = (IPriceItem)OMWrapper.getObject(IPriceItem.class);
                    pi.setPath( li.getFullName() );
                    pi.setPrice( li.getPrice() );
                    pi.setIsEntitled( Boolean.TRUE );
                    pi.setSKU( li.getSku() );
                    prices.put( pi );
                    ConfiguratorLogger.debug( getClass(), "  Setting price for "
                                        + li.getFullName() + " to " + li.getPrice() + " because it was passed in lock state in an xml punchin"  );
                }
            }
        }
    }


/**
 * Retrieves prices (entitlements) for the current configuration, building and caching them if needed.
 * @param model the model to walk
 * @param customerId the buyer id
 * @param enterpriseCode the buyer's enterprise code
 * @param configurationDate the configuration date
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 */
    @Override
    public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments)
    throws ConfiguratorException
    {
        final String THIS_METHOD = "retrievePrices";

        ConfiguratorLogger.entryTrace(getClass(), THIS_METHOD);

        List<String> attrValues = getAttributeValueListForPricingCache();

        // retrieve the currency and change it to isoCurrency, if needed.
        currency = ConfiguratorUtils.resolveCurrency(currency);

        // get the default customer id if one is not specified.
        customerId = ConfiguratorUtils.resolveCustomerId(customerId);

        organizationCode = ConfiguratorUtils.resolveOrganizationCode(organizationCode);

        // retrieve a pricing cache if one exits
        IPricingCache ret = PricingCacheFactory.get(model.getModelName(), currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, attrValues);

        ConfiguratorLogger.debug( getClass(), "Pricing Cache = " + ret );

        // The cache is rebuilt when it is missing, stale against the model's last-modified value,
        // or when the model reports injected children. In that last case the still-current cache
        // is passed into the rebuild so existing entries can be reused.
        if ( ret == null || ret.getLastModified() != model.getLastModified()
                             || Boolean.parseBoolean(model.getStringProperty("_ddmChildrenInjected")))
        {
            ConfiguratorLogger.debug( getClass(), "No Cache. Building pricing cache" );

            IPricingCache oldCache = null;
            if ( ret != null )
            {
                // A stale cache is discarded completely; it is reused only when timestamps match
                // and the rebuild was forced by _ddmChildrenInjected.
                if ( ret.getLastModified() != model.getLastModified() )
                {
                    ConfiguratorLogger.debug( getClass(), ret.getLastModified() + "!= " + model.getLastModified() );
                }
                else
                {
                    oldCache = ret;
                }
            }
            
            ret = buildEntitlementAndPrice( model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, attrValues, oldCache );

            PricingCacheFactory.put( ret );

            ConfiguratorLogger.debug( getClass(), "Adding to pricing cache :" + ret );
        }

        return ret;
    }


/**
 * Returns the attribute values that have to be includes in the pricing cache for
 * each BC instance.
 * @return a        List of String
 */
protected List<String> getAttributeValueListForPricingCache()
{
    // apply the buyer user id to attrValues.
    ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();

    String buyerUserId = (String) context.getAttribute( "YIC_BUYER_USER_ID" );

    List<String> attrValues = new ArrayList<String>();

    // the parameters must match the pricing cache parameters exactly, including their order.
    attrValues.add( buyerUserId );

    // append the saved pricing cache parameter values, if any
    List<String> savedAttrValues = (List<String>) context.getAttribute( "YIC_PRICING_CACHE_PARAM_VALUES" );

    if( savedAttrValues != null )
    {
        attrValues.addAll( savedAttrValues );
    }

    return attrValues;
}


/**
 * Performs a build of entitlements and price for a model.
 * @param item - Model Bean.
 * @param currency
 * @param customerId
 * @param enterpriseCode
 * @param configurationDate
 * @param ignoreCustomerEntitlments
 * @param attrValues - the pricing cache attribute values.
 * @return Instance of PricingCache.
 * @throws ConfiguratorException
 */
protected IPricingCache buildEntitlementAndPrice( IModelBean item, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, List<String> attrValues )
 throws ConfiguratorException
{
    return buildEntitlementAndPrice(item, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, attrValues, null );
}

protected IPricingCache buildEntitlementAndPrice( IModelBean item, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, List<String> attrValues, IPricingCache existingPriceCache )
 throws ConfiguratorException
{
    IPricingCache ret = null;
    // Pricing type is read from configuration on every build. Only the DYNAMIC_PRICING and
    // OVERRIDE_PRICING values walk the model for prices; any other value yields an empty cache
    // stamped with the model's last-modified time and name, so retrievePrices treats it as
    // current.
    String typeString = ConfigUtils.getProperty("pricingType","DYNAMIC_PRICING");

    if (typeString.equals("DYNAMIC_PRICING") || typeString.equals("OVERRIDE_PRICING"))
    {
        // price all items
        SetEntitlement applyEntitlement = (SetEntitlement)OMWrapper.getObject(SetEntitlement.class, item, currency, customerId, enterpriseCode, organizationCode, configurationDate, Boolean.valueOf( ignoreCustomerEntitlments ), attrValues );

        // existingPriceCache may be null, which means a full build; when it is non-null the walk
        // works from that cache.
        applyEntitlement.setPrices( existingPriceCache );

        applyEntitlement.doWalk();
        ret = applyEntitlement.getPrices();
    }
    else
    {
        // build pricing cache.
        ret = (IPricingCache)OMWrapper.getObject(IPricingCache.class);
        ret.setLastModified( item.getLastModified() );
        ret.setModelName( item.getModelName() );
    }
    return ret;
}

/**
 * Retrieves prices (entitlements) for the current configuration and applies the locked prices of the passed in bom.
 * @param model the model to walk
 * @param customerId the buyer id
 * @param enterpriseCode the buyer's enterprise code
 * @param items the bom to run this through.
 * @param configurationDate the configuration date
 * @param ignoreCustomerEntitlements flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 */
    @Override
    public IPricingCache retrievePrices( IModelBean model, String currency, String customerId, String enterpriseCode, String organizationCode, ILineItemContainer items, Timestamp configurationDate, boolean ignoreCustomerEntitlements )
    throws ConfiguratorException
    {
        IPricingCache ret = retrievePrices( model, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlements );
        if ( ret != null )
        {
            applyOverridenPrices( model, ret, items );
        }
        return ret;
    }


/**
 * Meant to set user entered prompts and their values; does nothing in this implementation.
 * @param model the IModelBean to walk (in most cases this will be the root)
 * @param uevMap a map of the uev prompts to their values
 */
    public void setUserEnteredValues( IItemBean model, HashMap uevMap )
    {
    }


    /**
     * Synchronized lazy load. The handlers are fetched once, using the first organization code
     * seen, and are then returned for every later organization code.
     */
    protected synchronized HashMap getFunctionHandlers( String organizationCode
    )
    throws ConfiguratorException
    {
        ConfiguratorContext context = (ConfiguratorContext)ContextHolder.get();

        // load the function handlers lazily
        if ( this.m_functionHandlers == null )
        {
            // A missing context attribute gives a null getter and a NullPointerException here.
            IFunctionHandlerGetter funcHndlrGetter = (IFunctionHandlerGetter )context.getContextAttribute( "com.selnolia.apps.configurator.main.Configurator.functionHandlers" );
            this.m_functionHandlers = funcHndlrGetter.getFunctionHandlers( organizationCode );
        }

        return this.m_functionHandlers;
    }


/**
 * This method returns an array of the function names that are in the function handler hash table.
 * @return String array: The array of function name keys.
 */
    @Override
    public String[] getFunctionNames( String organizationCode )
    throws ConfiguratorException
    {
        HashMap handlers = getFunctionHandlers( organizationCode );
        Iterator i = handlers.keySet().iterator();
        // The array is sized from the key set and filled in iteration order, which a HashMap does
        // not fix.
        String [] vals = new String [handlers.keySet().size()];
        int j = 0;
        while( i.hasNext() ) {

            String key = (String) i.next();
            vals[j++] = key;

        }
        return vals;
    }


/**
 * This method returns a vector of function names that are in the function handler hash table and
 * are marked as Public.
 * @return Vector: The vector of key names.
 */
    @Override
    public Vector getPublicFunctionNames( String organizationCode )
    throws ConfiguratorException
    {
        HashMap handlers = getFunctionHandlers( organizationCode );
        Iterator i = handlers.keySet().iterator();
        Vector ret = new Vector();
        while( i.hasNext() )
        {
            String key = (String) i.next();
            IRuleFunctionHandler handler= (IRuleFunctionHandler) handlers.get(key);
            // Null handlers are skipped; the result uses each handler's own function name, which
            // may differ from its map key.
            if ( handler!=null && handler.isPublicHandler() )
            {
                ret.add(handler.getFuncName());
            }
        }
        return ret;
    }


/**
 * This method returns a vector of IControlHandler objects
 * @return Vector: The vector of handler objects.
 */
    @Override
    public Vector getControlHandlers( String catalogOrgCode )
    {
        return OptionClassControls.getControlHandlers( catalogOrgCode );
    }


/**
 * This method will build the bom. The basic assmuption is that the model has already
 * been primed by the rules engine. e.g. model is in the 'ready' state after the rules
 * have fired.
 * @param model the model to walk
 * @param configurationDate the configuration date
 * @return ILineItemContainer the bom for this configuration (refer to the ILineItemContainer reference for information on it's interface)
 */
    @Override
    public ILineItemContainer buildBom( IModelBean model, IState state, Timestamp configurationDate )
    throws ConfiguratorException
    {
        return buildBom( model, state, configurationDate, null );
    }


/**
 * This method will build the bom. The basic assmuption is that the model has already
 * been primed by the rules engine. e.g. model is in the 'ready' state after the rules
 * have fired.
 * @param model the model to walk
 * @param configurationDate the configuration date
 * @param externalInputProperties the external input properties of the configuration
 * @return ILineItemContainer the bom for this configuration (refer to the ILineItemContainer reference for information on it's interface)
 */
    @Override
    public ILineItemContainer buildBom( IModelBean model, IState state, Timestamp configurationDate, List<IStateEntry> externalInputProperties )
    throws ConfiguratorException
    {
        ILineItemContainer ret = null;

        // now build the container and fill it out
        IBuildBomMessage bomBuilder = (IBuildBomMessage)OMWrapper.getObject( IBuildBomMessage.class, model, model.getModelName(), state, configurationDate, externalInputProperties );

        bomBuilder.doWalk();

        ret = bomBuilder.getLineItems();

        return ret;
    }



/**
 * This method will build the bom. The basic assmuption is that the model has already
 * been primed by the rules engine. e.g. model is in the 'ready' state after the rules
 * have fired. Commerce item keys of the original bom are copied onto the new line items.
 * @param model the model to walk
 * @param originalId the configuration id that is associated with this configuration (if none pass in -1)
 * @param origBom the original bom used to build this configuration (if none pass in null)
 * @param configurationDate the configuration date
 * @return ILineItemContainer the bom for this configuration (refer to the ILineItemContainer reference for information on it's interface)
 */
    @Override
    public ILineItemContainer buildBom( IModelBean model, IState state, String originalId, ILineItemContainer origBom, Timestamp configurationDate  )
    throws ConfiguratorException
    {
        ILineItemContainer ret = null;

        // now build the container and fill it out
        IBuildBomMessage bomBuilder = (IBuildBomMessage)OMWrapper.getObject(IBuildBomMessage.class, model, model.getModelName(), state, configurationDate );

        bomBuilder.doWalk();

        ret = bomBuilder.getLineItems();


        // Commerce keys are copied only when an original id other than "-1" and an original bom
        // are both present; targets are matched by full name.
        if ( originalId != null && !originalId.equals("-1")
             && origBom != null )
        {
            ILineItemContainer originalBom = origBom;
            Map pathMap = originalBom.getLineItemMap();

            if ( pathMap != null )
            {
                ArrayList lineItems = ret.getAllLineItems();

                for( int i=0; i<lineItems.size(); i++ )
                {
                    ILineItem target = (ILineItem)lineItems.get(i);
                    if ( target != null )
                    {
                        ILineItem source = (ILineItem)pathMap.get( target.getFullName() );
                        if ( source != null && source.getCommerceItemKey() != null )
                            target.setCommerceItemKey( source.getCommerceItemKey() );
                    }
                }
            }
        }
        return ret;
    }


    public void printModels()
    {
    }


/**
 * Creates a new ConfigState
 * @return an initialized IState instance
 */
    @Override
    public IState createNewState()
    {
        // Each new state is seeded with the configured user properties under the "root" path.
        IState ret = new ConfigState();

        ArrayList props = ConfigUtils.getUserProperties();

        for( int i=0; i<props.size(); i++ )
        {
            IProperty prop = (IProperty)props.get(i);
            ret.add( "root", prop, 1 );
        }

        return ret;
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) accepting an IState representing the state of the configuration.
 * @param ioState the state to start the configuration from; receives the output state
 * @param config the configuration to validate
 * @param log the log to fill while firing the rules
 * @param retProps receives the output properties of the configuration
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date to use for expiring currently entitled items
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(IState ioState, ILineItemContainer config, ArrayList log, ArrayList retProps, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws InvalidModelPathException, ConfiguratorException
    {
        return  internalValidate(ioState, config, log, retProps, null, null, null, null, catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) accepting an IState representing the state of the configuration.
 * @param ioState the state to start the configuration from; receives the output state
 * @param config the configuration to validate
 * @param log the log to fill while firing the rules
 * @param retProps receives the output properties of the configuration
 * @param currency - session currency
 * @param customerId the buyer id of the customer
 * @param enterpriseCode enterprise code
 * @param organizationCode the organization code
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date to use for expiring currently entitled items
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(IState ioState, ILineItemContainer config, ArrayList log, ArrayList retProps, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws InvalidModelPathException, ConfiguratorException
    {
        return  internalValidate(ioState, config, log, retProps, currency, customerId, enterpriseCode, organizationCode, catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) accepting an IState representing the state of the configuration.
 * @param ioState the state to start the configuration from; receives the output state
 * @param configXml the xml configuration to validate
 * @param log the log to fill while firing the rules
 * @param retProps receives the output properties of the configuration
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date to use for expiring currently entitled items
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(IState ioState, String configXml, ArrayList log, ArrayList retProps, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        return internalValidate(ioState, configXml, log, retProps, null, null, null, null, catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    }


/**
 * Performs a full configurator compute loop (state introduction, rule firing, expansion, pricing
 * availability, and bom building) accepting an IState representing the state of the configuration.
 * @param ioState the state to start the configuration from; receives the output state
 * @param configXml the xml configuration to validate
 * @param log the log to fill while firing the rules
 * @param retProps receives the output properties of the configuration
 * @param currency - session currency
 * @param customerId the buyer id of the customer
 * @param enterpriseCode enterprise code
 * @param organizationCode the organization code
 * @param catalogOrgCode the catalog organization code
 * @param configurationDate the date to use for expiring currently entitled items
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @param ignoreValidatedBOM if true no bom is built, only an empty container is returned
 */
    @Override
    public ILineItemContainer validate(IState ioState, String configXml, ArrayList log, ArrayList retProps, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        return internalValidate(ioState, configXml, log, retProps, currency, customerId, enterpriseCode, organizationCode, catalogOrgCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM);
    }


/**
 * This method creates and returns a fully marked config container to the caller for use in interactive configuration interfaces
 * e.g. yic storefront
 * @param modelName the name of the model to retrieve
 * @param customerId the buyer id of the customer
 * @param enterpriseCode enterprise code
 * @param configurationDate the date parameter to inject into the model for expiration checks
 * @param ignoreCustomerEntitlments flag. If false use cached prices/avail (if there are any).  If true use ignore cached prices/avail
 * @return the fully marked ILineItemContainer that acts as a starting point for further configuration, or null on error
 */
    @Override
    public ILineItemContainer buildContainer(String modelName, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        // Errors are logged and null returned. Pricing here is built with null currency, customer,
        // enterprise and organization, while those values are used only when entitlements are
        // applied.
        try
        {
            // get the basic model
            IModelBean model = getModel(catalogOrgCode, modelName);

            ConfigState state = (ConfigState)createNewState();
            HashMap picks = new HashMap();

            List<String> attrValues = getAttributeValueListForPricingCache();

            // get prices
            IPricingCache v = buildEntitlementAndPrice(model, null, null, null, null, configurationDate, ignoreCustomerEntitlments, attrValues);
            // set prices into state
            applyEntitlementAndPrice(model, v, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
            // config the state
            state = (ConfigState)applyPicks( model, picks, true, null, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
            // and return the turned on bom
            return buildBom( model, state, configurationDate );
        }
        catch ( Exception ex )
        {
            ConfiguratorLogger.error( getClass(), "error buildContainer", ex );
            return null;
        }
    }


/**
 * This method fills prices from a passed in flat xml priced line
 * item container and clears the rule picked flags
 * @param order           an ILineItemContainer containing the prices of a previously priced configuration
 * @param maint           an ILineItemContainer containing the current configuration
 */
    @Override
    public void fillPricesClearFlags(ILineItemContainer order, ILineItemContainer maint)
    {
        // Lines are matched by sku, not by path: the first pass clears rule-picked flags and
        // snapshots the order lines per sku.
        ArrayList allContainerItems = maint.getAllLineItems();

        HashMap skuMap = new HashMap();

        // clear the rule picked flags on the current bom and collect the order items per sku
        for( int i=0; i<allContainerItems.size(); i++ )
        {
            ILineItem item = (ILineItem)allContainerItems.get(i);
            String sku = null;

            if( item.getIsRulePicked() )
            {
                item.setIsRulePicked( false );
            }

            if( (sku = item.getSku()) != null && sku.trim().length() > 0 && !skuMap.containsKey( sku ) )
            {
                ArrayList items = order.findLineItems( sku );
                if ( items != null && items.size() > 0 )
                {
                    // A copy is stored because the second pass removes entries from it, and the
                    // list returned by findLineItems must not be consumed.
                    ArrayList copy = new ArrayList( items );
                    skuMap.put( sku, copy );
                }
            }
        }

        // copy the prices of the matching order items
        for( int i=0; i<allContainerItems.size(); i++ )
        {
            ILineItem item = (ILineItem)allContainerItems.get(i);
            String sku = null;

            if( (sku = item.getSku()) != null && sku.trim().length() > 0 && skuMap.containsKey( sku ) )
            {
                ArrayList items = (ArrayList)skuMap.get( sku );

                // The Nth current line with a given sku takes the price of the Nth order line with
                // that sku; extra current lines keep their prices.
                ILineItem orderItem = items.size() > 0 ?  (ILineItem)items.remove(0) : null;

                if ( orderItem != null )
                {
                    item.setPrice( orderItem.getPrice() );
                    item.setAuxilaryPrices( orderItem.getAuxilaryPrices() );
                }
            }
        }
    }


    /**
     * String-input wrapper: parse the xml into a model, run the core loop, and always return the
     * model to the pool. Exceptions, including parse failures, are logged and turn into a null
     * result.
     */
    protected ILineItemContainer internalValidate(IState startingProps, String xml, ArrayList log, ArrayList properties, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        ILineItemContainer ret = null;
        IModelBean mBean = null;
        try
        {
            // handle the picks/items stuff
            IXmlPickMapper xmlPicks = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);

            // mBean is set before the core loop runs, so the finally block releases it even when
            // validation fails.
            mBean = xmlPicks.parse( catalogOrgCode, xml, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
            ret = internalValidate( xmlPicks, mBean, startingProps, log, properties, currency, customerId
                                    , enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
        }
        catch( Exception e )
        {
            ConfiguratorLogger.error( getClass(), "Configurator.validate threw an exception", e );
        }
        finally
        {
            if( mBean != null )
            {
                releaseModel( mBean );
                mBean = null;
            }
        }
        return ret;
    }


    /**
     * Container-input wrapper; unlike the xml form it lets exceptions propagate to the caller, but
     * still releases the model in finally.
     */
    protected ILineItemContainer internalValidate(IState startingProps, ILineItemContainer config, ArrayList log, ArrayList retProps, String currency, String customerId, String enterpriseCode, String organizationCode, String catalogOrgCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    throws InvalidModelPathException, ConfiguratorException
    {
        ILineItemContainer ret = null;
        IModelBean mBean = null;
        try
        {
            // handle the picks/items stuff
            IXmlPickMapper xmlPicks = (IXmlPickMapper)OMWrapper.getObject(IXmlPickMapper.class);

            mBean = xmlPicks.parse( catalogOrgCode, config, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );

            ret = internalValidate( xmlPicks, mBean, startingProps, log, retProps, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );
        }
        finally
        {
            if ( mBean != null )
            {
                releaseModel( mBean );
                mBean = null;
            }
        }
        return ret;
    }


    /**
     * Walks the line item tree depth-first and copies a commerce key wherever the map has one for
     * the item's full name; items missing from the map keep their current key.
     */
    protected void preserveCommerceKeys( ILineItem line, Map keyMapper )
    {
        String val = null;
        ArrayList children = line.getLineItems();

        if ( (val = (String)keyMapper.get( line.getFullName() )) != null )
        {
            line.setCommerceItemKey( val );
        }

        for( int i=0; children != null && i<children.size(); i++ )
        {
            preserveCommerceKeys( (ILineItem)children.get(i), keyMapper );
        }
    }


    /**
     * Recursively pushes line item properties onto the matching model items. A missing item is
     * logged and skipped, but its children are still visited. A new name is added as transient; an
     * existing name is overwritten only when the types match, and a type mismatch is silently
     * ignored.
     */
    protected void preserveLineItemProperties( IModelBean model, ILineItem line )
    {
        Long val = null;
        ArrayList children = line.getLineItems();
        List props = line.getProperties();

        IItemBean item = null;
        try {
            item = model.getObject( line.getFullName() );
        } catch (Exception ex) {
            ConfiguratorLogger.error(this.getClass(), "couldn't find item " + line.getFullName(), ex);
        }

        if ( item != null && props != null && props.size() > 0 )
        {
            for( int i=0; i<props.size(); i++ )
            {
                IProperty aProp = (IProperty)props.get(i);
                IProperty baseProp = null;

                // check name coll and type
                if ( (baseProp = item.getProperties().get( aProp.getName() )) == null  )
                {
                    ConfigProperty newProp = new ConfigProperty( aProp.getName(), aProp.getValue(), aProp.getType() );
                    newProp.setTransient();
                    item.set( newProp );
                }
                else if ( baseProp.getType() == aProp.getType() )
                {
                    item.getProperties().set( aProp.getName(), aProp.getValue(), aProp.getType() );
                }
            }
        }

        for( int i=0; children != null && i<children.size(); i++ )
        {
            preserveLineItemProperties( model, (ILineItem)children.get(i) );
        }
    }


    /**
     * Core compute loop shared by every validate overload: seed properties from the incoming bom,
     * price, apply picks, merge starting and external state, fire rules, expand, compute totals,
     * then build or stub the bom. Any exception is logged and swallowed, so callers get null (or a
     * partly built container) instead of an error; the bom dump after the catch still runs
     * whenever a container was produced.
     */
    protected ILineItemContainer internalValidate(IXmlPickMapper xmlPicks, IModelBean mBean, IState startingProps, ArrayList log, ArrayList retProps, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
    {
        ILineItemContainer ret = null;
        ILineItemContainer start = xmlPicks.getItems();

        try
        {
            String modelName = xmlPicks.getModelName();
            Map picks = xmlPicks.getPicks();


            ConfigState state = null;
            IBuildBomMessage bom = null;

            IConfiguredItem parser = (IConfiguredItem)OMWrapper.getObject(IConfiguredItem.class);

            String bomXml = null;

            // first apply properties that are inside the bom
            if ( start != null ) {
                // Bom-carried properties and the punch-in sku are written onto the model before
                // pricing and pick application, so rules fired later see them.
                ILineItem root = start.getMajorLineItem();
                if ( ConfiguratorLogger.isLoggingEnabled( getClass(), Level.DEBUG ) )
                {
                    ConfiguratorLogger.debug( getClass(), "validate methods starting bom" );
                    start.dumpBom();
                }

                // check passed in sysnchronicity of the model
                if ( root != null )
                {
                    String productId = root.getSku();
                    if ( productId != null && productId.trim().length()> 0 )
                    {
                        // Existence is checked before the set so that only a property this call
                        // creates is marked transient; a property the model already defined keeps
                        // its normal lifecycle.
                        boolean propExists = mBean.exists("CONFIG: PUNCHIN SKU");
                        ConfigProperty prop = null;
                        mBean.set( "CONFIG: PUNCHIN SKU", productId );

                        if ( !propExists
                             && (prop = (ConfigProperty)mBean.getProperties().get("CONFIG: PUNCHIN SKU")) != null)
                        {
                            prop.setTransient();
                        }
                    }
                }

                // Skipped when the container has no major line item, since
                // preserveLineItemProperties dereferences its line argument at once.
                if ( root != null )
                    preserveLineItemProperties( mBean, root );
            }

            // Prices are retrieved and applied before applyPicks, so the pick walk runs against a
            // model whose entitlements are already set.
            IPricingCache v = retrievePrices( mBean, currency, customerId
                                                               , enterpriseCode, organizationCode, configurationDate
                                                               , ignoreCustomerEntitlments );
            // sets prices into state
            applyEntitlementAndPrice(mBean, v, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments);
            // config the state
            state = (ConfigState)applyPicks( mBean, picks, true, null, configurationDate, ignoreCustomerEntitlments, ignoreValidatedBOM );

            // Caller-supplied starting state is merged after applyPicks, because applyPicks
            // returns a fresh state that replaces the local reference; merging earlier would be
            // lost.
            if( startingProps != null )
            {
                state.add( startingProps );
            }

            List<IStateEntry> extrnalInputProperties = xmlPicks.getExternalInputProperties();
            IState externalState = ConfiguratorUtils.buildState(extrnalInputProperties);

            // External input properties are applied only when buildState yields a state, and they
            // overwrite the merged state before any rule fires.
            if( externalState != null )
            {
                state = (ConfigState) ConfiguratorUtils.updateState(state, extrnalInputProperties);
                ConfiguratorLogger.debug( getClass(), "Adding external input properties to model state before rule firing." +
                                          " Model Name:"+xmlPicks.getModelName() );
            }

            // and set the log
            if ( log != null )
                state.setLog( log );

            // fire the rules
            fireRules( mBean, state, currency, customerId, enterpriseCode, organizationCode, configurationDate, ignoreCustomerEntitlments );

            // Order matters: expansion follows rule firing so expanded quantities reflect rule
            // picks, and pricing follows expansion so totals include expanded children.
            expandPicks( mBean, configurationDate );

            computePrice( mBean );

            // and return the turned on bom
            if ( ignoreValidatedBOM )
            {
                ret = (ILineItemContainer)OMWrapper.getObject(ILineItemContainer.class);
                ret.setModelName( modelName );
                ret.setHasErrors( mBean.getHasErrors() );
                ret.setVersionNumber( "1.0" );
            }
            else
            {
                bom = (IBuildBomMessage)OMWrapper.getObject( IBuildBomMessage.class, mBean, modelName, state, configurationDate, extrnalInputProperties );
                bom.doWalk();
                ret = bom.getLineItems();

                // Commerce keys from the parsed input are re-attached by full path, since the
                // rebuilt bom creates new line item objects.
                preserveCommerceKeys( ret.getMajorLineItem(), xmlPicks.getCommerceKeyMap() );

                // if starting props are not null fill it with what's on the state
                if ( startingProps != null )
                {
                    // startingProps is cleared and refilled with the rule output, so an IState
                    // passed to validate works as an in/out parameter: on return it holds this
                    // run's outputs plus one set of order-pick entries per line item.
                    ArrayList outs = state.getOutputProperties();
                    ArrayList allItems = ret.getAllLineItems();
                    startingProps.getProperties().clear();
                    startingProps.getProperties().addAll( outs );

                    for( int i=0; allItems != null && i<allItems.size(); i++ )
                    {
                        ILineItem anItem = (ILineItem)allItems.get(i);
                        String rawpath = anItem.getFullName();
                        String path = null;
                        // Default key when the path has no dot: order:itemId[<itemId>]. With a
                        // dot, the model-name prefix is swapped for the sku (or item id when the
                        // sku is blank), e.g. raw path "M.A.B", sku "X1" gives
                        // "order:itemId[X1].A.B" and path "*.A.B".
                        String pathAdd = "order:itemId[" + anItem.getItemId() + "]";
                        String id = anItem.getSku() != null && anItem.getSku().trim().length() > 0 ? anItem.getSku() : anItem.getItemId();
                        int idx = 0;
                        // indexOf finds the first dot, so only the leading model segment is
                        // replaced by "*"; later segments are kept as written.
                        if( (idx = rawpath.indexOf( '.' )) >= 0  )
                        {
                            path = "*" + rawpath.substring( idx );
                            pathAdd = "order:itemId[" + id + "]" + rawpath.substring( idx );
                        }
                        else
                        {
                            path = "*";
                        }

                        startingProps.add( pathAdd, new ConfigProperty( "_orderPickItem", anItem.getItemId(), 0 ), 1 );
                        startingProps.add( pathAdd, new ConfigProperty( "_orderPickPath", path, 0 ), 1 );
                        startingProps.add( pathAdd, new ConfigProperty( "_orderPickRawPath", rawpath, 0 ), 1 );
                        // Quantity is stored as a Double with type 1, the same type code used
                        // elsewhere for numeric ConfigProperty values; the flag entries below use
                        // type 3 with Integer 0/1.
                        startingProps.add( pathAdd, new ConfigProperty( "_orderPickQuantity", new Double( anItem.getQuantity() ), 1 ), 1 );

                        if ( anItem.getSku() != null && anItem.getSku().trim().length() > 0 )
                        {
                            startingProps.add( pathAdd, new ConfigProperty( "_orderPickSku", anItem.getSku(), 0 ), 1 );
                        }

                        if ( anItem.getValue() != null && anItem.getValue().trim().length() > 0  )
                        {
                            startingProps.add( pathAdd, new ConfigProperty( "_orderPickValue", anItem.getValue(), 0 ), 1 );
                        }

                        if ( anItem.getIsPriceLocked() != null && anItem.getIsPriceLocked() == true )
                        {
                            startingProps.add( pathAdd, new ConfigProperty( "_orderPriceLocked", "yes", 0 ), 1 );
                        }
                        else
                        {
                            startingProps.add( pathAdd, new ConfigProperty( "_orderPriceLocked", "no", 0 ), 1 );
                        }

                        if( anItem.getIsRulePicked() )
                            startingProps.add( pathAdd, new ConfigProperty( "_rulePick", new Integer( 1 ), 3 ), 1 );
                        else
                            startingProps.add( pathAdd, new ConfigProperty( "_rulePick", new Integer( 0 ), 3 ), 1 );

                        if( anItem.getIsVisible() )
                            startingProps.add( pathAdd, new ConfigProperty( "_isViewable", new Integer( 1 ), 3 ), 1 );
                        else
                            startingProps.add( pathAdd, new ConfigProperty( "_isViewable", new Integer( 0 ), 3 ), 1 );
                    }

                    // and return the full output properties back
                    if ( retProps != null )
                        retProps.addAll( outs );
                }
                if ( ConfiguratorLogger.isLoggingEnabled( getClass(), Level.DEBUG ) )
                {
                    for( int i=0; log != null && i<log.size(); i++ )
                    {
                        ConfigLog logEntry = (ConfigLog)log.get(i);
                        ConfiguratorLogger.debug( getClass(), logEntry.getMessage() );
                    }
                }

                // The log is handed back on startingProps only when both exist, after the debug
                // dump has read it.
                if ( startingProps != null && log != null  )
                    startingProps.setLog( log );
            }
        }
        catch( Exception e )
        {
            ConfiguratorLogger.error( getClass(), "Configurator.validate threw an exception", e );
        }
        if ( ret != null )
        {
            ConfiguratorLogger.debug( getClass(), "validate methods result bom" );
            ret.dumpBom();
        }
        return ret;
    }



/**
 * This method provides an easy way of building a picks map (used when passing
 * picks to the configurator).  The map is keyed on the id of the item being
 * picked as a String and maps it to an Integer quantity.  This method
 * was written to save folks the pain of having to figure out if the items
 * they wanted to pick truly existed in the model.  Because of the lateBinding
 * in the rules engine this mechanism is not enough to ensure you've found the
 * item you wanted <b>BE CAREFUL</b>
 *
 * @param picks the map to hold the the key / value pair of the pick
 * @param model the model to search
 * @param itemName the name of the item to pick
 * @param qty the quantity to pick
 * @throws ItemNotFoundException
 */
    @Override
    public void addPick( Map picks, IPresModelBean model, String itemName, int qty )
    throws ItemNotFoundException
    {
        try
        {
            IItemBean item = model.getObject( itemName );
            if ( item != null )
            {
                // Picks are keyed by the item's numeric id as a string. A null item adds nothing,
                // and any lookup exception becomes ItemNotFoundException.
                picks.put(Integer.toString(item.getId()), new Integer( qty ));
            }
        }
        catch ( Exception ex )
        {
            throw new ItemNotFoundException( ex );
        }
    }

    @Override
    public ArrayList getTotalAuxPrice()
    {
        return m_totalAuxPrice;
    }


/**
 * Given an IState and a HashMap will filter through and pull out state entries matching
 * the passed in filter key, and integer (IProperty type) value
 * @param state the IState object to filter through
 * @param propertyNames the HashMap containing the properties to filter, mapped to their property types
 *
 * @return an ArrayList with the filtered IStateEntry's or null if no filtered entries
 */
    @Override
    public ArrayList getFilteredProperties( IState state, Map propertyNames )
    {
        // A null map gives no keys and so a null result; entries are kept only when the stored
        // type equals the requested Integer type, and a null type value throws.
        Iterator keyIter = propertyNames != null ? propertyNames.keySet().iterator() : null;
        ArrayList ret = new ArrayList();

        // while we have a key to filter on
        while( keyIter != null && keyIter.hasNext() )
        {
            // get the next key
            String key = (String)keyIter.next();

            Integer propType = (Integer)propertyNames.get(key);

            ArrayList stateEntries = state.buildMatchingEntriesList(key);

            for( int i=0; i<stateEntries.size(); i++ )
            {
                IStateEntry ipse = (IStateEntry)stateEntries.get(i);
                ConfigProperty prop = (ConfigProperty)ipse.getProperty();
                int type = prop.getType();

                if ( type == propType.intValue() )
                    ret.add( ipse );
            }
        }
        // An empty result is reported as null, not as an empty list.
        return ret.size() == 0 ? null : ret;
    }
}
