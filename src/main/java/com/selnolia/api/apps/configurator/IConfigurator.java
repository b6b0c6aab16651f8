/*
 * Declares the configurator's operations: validating picks into a line item container, loading and
 * releasing model beans, firing rules for a named phase, applying and expanding picks, retrieving
 * and applying prices, and building a bill of materials. The validate overloads differ in taking a
 * line item container or a model name, and in how much customer context they receive. A second set
 * repeats them with an IState to validate against. The phase constants below are the values given
 * as legal for the firing phase.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.appservices.rulesEngine.IState;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface IConfigurator
{
  /**
   * Legal values for firing phase
   */
  public static final String PHASE_ORDERING       = "ordering";
  public static final String PHASE_PREORDER       = "preOrderValidation";
  public static final String PHASE_POSTORDER      = "postOrderValidation";
  public static final String PHASE_SC_CREATE      = "serviceContractCreate";
  public static final String PHASE_SC_VALIDATE    = "serviceContractValidate";
  public static final String PHASE_SHIP           = "orderShipment";

  /**
   * Holds the six phase constants in the order they are declared, so the phase names can be listed
   * or checked against it.
   */
  public static final String[] PHASES           = {
    PHASE_ORDERING,
    PHASE_PREORDER,
    PHASE_POSTORDER,
    PHASE_SC_CREATE,
    PHASE_SC_VALIDATE,
    PHASE_SHIP
    };

  /**
   * The parameter is a plain String, so the type does not limit it to the PHASES values.
   */
  public void setFiringPhase(String phase);
  public String getFiringPhase();

  /**
   * This overload leaves out the currency, customer, enterprise and organization codes, which the
   * next overload takes explicitly. Both declare InvalidModelPathException and
   * ConfiguratorException.
   */
  public ILineItemContainer validate(ILineItemContainer source, ArrayList actions, ArrayList picks, String modelName, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws InvalidModelPathException, ConfiguratorException;
  public ILineItemContainer validate(ILineItemContainer source, ArrayList actions, ArrayList picks, String modelName, String currencyCode, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws InvalidModelPathException, ConfiguratorException;
  // The following calls take a model name instead of a line item container.
  public ILineItemContainer validate(String modelName, ArrayList actions, ArrayList picks, String currencyCode, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements);
  // API Flow
  public ILineItemContainer validate(String modelName, ArrayList actions, ArrayList picks, String currencyCode, String customerId, String enterpriseCode, String organizationCode, String orderType, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements);



  /**
   * this function clears the cache.
   */
  public void clear();


  /**
   * Clears the cache of all configuration models.
   */
  public void clearAll();

  /**
   * Clears the cache of the named configuration model.
   */
  public void clear(String modelName);


  public IPropertyList getStatus();

  /**
   * Model beans are looked up by name and currency. releaseModel has a matching form that takes
   * the currency and one that does not.
   */
  public IModelBean getModel(String modelName, String currency) throws ConfiguratorException;
  public void releaseModel(IModelBean model, String currency);
  public void releaseModel(IModelBean model);

  public void computePrice(IModelBean model) throws ConfiguratorException;
  /**
   * This form also takes a currency and an existing price collection.
   */
  public void computePrice(IModelBean model, String currency, ILineItemContainer priceCollection) throws ConfiguratorException;

  // Gets total lead time from fireRules call
  public double getLeadTime();
  // returns total price.
  public double getTotalPrice();

  /**
   * Customer and enterprise codes are passed but no organization code, unlike retrievePrices and
   * applyEntitlementAndPrice.
   */
  public IRuleFirer fireRules(IModelBean model, IState state, String phase, String currency,String customerId,String enterpriseCode,Timestamp configurationDate, boolean isApiFlow) throws ConfiguratorException;

  /*
   * Applies the picks to the model and returns the resulting state.
   */
  public IState applyPicks(IModelBean model, Map picks, boolean isApiFlow, Integer level, Timestamp configurationDate, boolean ignoreUserEntitlements, boolean isFireRules) throws ConfiguratorException;

  /*
   * Expand picks and compute price.
   */
  public void expandPicks(IModelBean model, Timestamp configurationDate) throws ConfiguratorException;
  /**
   * Takes an IPricingCache, the type that retrievePrices returns, together with the same customer
   * context.
   */
  public void applyEntitlementAndPrice(IModelBean model, IPricingCache pricingCache, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean isApiFlow) throws ConfiguratorException;

  public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean isApiFlow) throws ConfiguratorException;
  /**
   * This form also takes an existing bill of materials as a line item container.
   */
  public IPricingCache retrievePrices(IModelBean model, String currency, String customerId, String enterpriseCode, String organizationCode, ILineItemContainer bom, Timestamp configurationDate, boolean isApiFlow) throws ConfiguratorException;

  /*
   * External access to functions within the configurator.
   */
  public String[] getFunctionNames(String modelName) throws ConfiguratorException;
  /**
   * Public function names come back as a Vector, while getFunctionNames returns an array. Both are
   * keyed by model name.
   */
  public Vector getPublicFunctionNames(String modelName) throws ConfiguratorException;
  Vector getControlHandlers(String modelName);

  // Builds a bill of materials from the model and state.
  public ILineItemContainer buildBom(IModelBean model, IState state, Timestamp configurationDate) throws ConfiguratorException;
  /**
   * This form also accepts external input state entries, the same List<IStateEntry> type that
   * IXmlPickMapper.getExternalInputProperties returns.
   */
  public ILineItemContainer buildBom(IModelBean model, IState state, Timestamp configurationDate, List<IStateEntry> externalInput) throws ConfiguratorException;

  public ILineItemContainer buildBom(IModelBean model, IState state, String currency, ILineItemContainer priceCollection, Timestamp configurationDate) throws ConfiguratorException;

  /**
   * Returns an IState, the type that fireRules, buildBom and the state-taking validate overloads
   * accept.
   */
  public IState createNewState();

  /**
   * These versions of validate take a state to validate against.
   */
  public ILineItemContainer validate(IState state, ILineItemContainer source, ArrayList actions, ArrayList picks, String modelName, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws InvalidModelPathException, ConfiguratorException;
  public ILineItemContainer validate(IState state, ILineItemContainer source, ArrayList actions, ArrayList picks, String modelName, String currencyCode, String customerId, String enterpriseCode, String organizationCode, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws InvalidModelPathException, ConfiguratorException;
  // The following calls take a model name instead of a line item container.
  public ILineItemContainer validate(IState state, String modelName, ArrayList actions, ArrayList picks, String currencyCode, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements);
  // API Flow
  public ILineItemContainer validate(IState state, String modelName, ArrayList actions, ArrayList picks, String currencyCode, String customerId, String enterpriseCode, String organizationCode, String orderType, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements);

  /**
  * Builds an ILineItemContainer object for the given model name and currency.
  */
  public ILineItemContainer buildContainer(String modelName, String currencyCode, String customerId, String enterpriseCode, String organizationCode, String orderType, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements);

  /**
   * Takes the pick map to add to, a presentation model, an item name and a quantity. It declares
   * ItemNotFoundException.
   */
  public void addPick(Map pickMap, IPresModelBean presModel, String name, int qty) throws ItemNotFoundException;
  
  public ArrayList getTotalAuxPrice();

  /*
   * The function builds filtered property list from the picks
   */
  ArrayList getFilteredProperties(IState state, Map properties);

  /**
   * Takes two line item containers: the model first and the collection second.
   */
  void fillPricesClearFlags(ILineItemContainer model, ILineItemContainer collection);

}
