/*
 * Turns a picks string into a model bean, either against a model looked up by name or against a
 * given line item container. The getters expose the parsed picks, selections, commerce keys,
 * punch-in errors and external input entries, along with the model name, model and items. The
 * six-argument parse forms add an isFireRules flag.
 */
package com.selnolia.api.apps.configurator;

import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.rulesEngine.IStateEntry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IXmlPickMapper
{
  /**
   * Parses the picks against the model with the given name.
   */
  public IModelBean parse(String xmlPicks, String modelName, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws ConfiguratorException, InvalidModelPathException;

  /**
   * Parses the picks against the given line item container.
   */
  public IModelBean parse(String xmlPicks, ILineItemContainer model, Timestamp configurationDate, boolean isApiFlow, boolean ignoreCustomerEntitlements) throws ConfiguratorException, InvalidModelPathException;

  public Map getPicks();
  public Map getUevSels();

  public Map getCommerceKeyMap();

  public ArrayList getPunchinPickErrors();

  public String getModelName();
  public IModelBean getModel();
  public ILineItemContainer getItems();
  
  /**
   * These overloads name the entitlement flag ignoreUserEntitlements, where the shorter ones call
   * it ignoreCustomerEntitlements.
   */
  public IModelBean parse(String xmlPicks, String modelName, Timestamp configurationDate, boolean isApiFlow, boolean ignoreUserEntitlements, boolean isFireRules) throws ConfiguratorException, InvalidModelPathException;
  public IModelBean parse(String xmlPicks, ILineItemContainer model, Timestamp configurationDate, boolean isApiFlow, boolean ignoreUserEntitlements, boolean isFireRules) throws ConfiguratorException, InvalidModelPathException;
  public List<IStateEntry> getExternalInputProperties();
}
