/*
 * Resolves configurator requests against a model repository on disk and hands each one to a
 * handler obtained from the object wrapper. The constructor fixes the repository root and a
 * default language and country from the current context's locale. Most methods turn the language
 * and country into a "lang_country" folder under that root and fail if it is missing. Many then
 * check that the catalog organization folder exists and that the customer and currency are valid,
 * before building a GetModel or BomPickHandler for that folder and forwarding the call. Shorter
 * overloads fill in null or 0 and call the fullest form, and validateBom compares the validated
 * BOM with its input and marks any difference as an error.
 */
package com.selnolia.api.apps.configService;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.appservices.configuredItem.ConfiguredItemException;
import com.selnolia.api.appservices.configuredItem.IBomComparator;
import com.selnolia.api.appservices.configuredItem.IBomDifference;
import com.selnolia.api.appservices.configuredItem.IConfiguredItem;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.appservices.configuredItem.IMessage;
import com.selnolia.api.caching.CacheFactory;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.api.objmgr.OMFactory;
import com.selnolia.api.objmgr.OMWrapper;
import com.selnolia.api.objmgr.ObjManager;
import com.selnolia.apps.configurator.initializer.ConfiguratorInitManager;
import com.selnolia.appservices.configuredItem.Message;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.common.ConfiguratorRuntimeException;
import com.ibm.configurator.dataobjects.Configuration;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.Models;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Validation and lookup steps run on every call, and handlers are fetched fresh each time, so an
 * instance holds only its root path and locale defaults.
 */
public class ConfiguratorServices {
  /**
   * Absolute root of the repository, laid out as <root>/<lang>_<country>/<encoded org code>/...,
   * which every locale and organization check in this class resolves against.
   */
  protected String m_modelDir = null;

  /**
   * Fallback language and country taken once from the context locale at construction; a null
   * language or country argument is replaced by these values.
   */
  protected String m_defaultLanguage = null;
  protected String m_defaultCountry = null;

  /**
   * Fully qualified names of function handler classes, held as plain strings.
   */
  protected String[] m_handlers = {
      "com.selnolia.apps.configurator.functionHandlers.CheckLookupFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.ChildSum",
      "com.selnolia.apps.configurator.functionHandlers.CountFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.IsSelectedHandler",
      "com.selnolia.apps.configurator.functionHandlers.LengthFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.ListFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.LookupFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.MaxFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.MinFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.ParentFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.ParentLengthFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.PathFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.PropValHandler",
      "com.selnolia.apps.configurator.functionHandlers.RawPathFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.SumFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.ValueFunctionHandler",
      "com.selnolia.apps.configurator.functionHandlers.WebServiceLookup" };

  // where 0 is a Flat list of models and 1 is a Tree representation
  public static final int TYPE_FLAT = 0;
  public static final int TYPE_TREE = 1;

  // Uses the current context object; sets up a default one if none is present.
  public ConfiguratorServices() {
    // Reads whatever context is bound to the holder; the cast assumes it is a ConfiguratorContext.
    ConfiguratorContext context = (ConfiguratorContext) ContextHolder.get();

    // With no bound context, one is built and bound here so the later locale and file-name calls
    // have something to work on.
    if(context==null){
      context = setupDefaultContext();      
    }

    Locale curLocale = context.getCurrentLocale();
    // The repository root is derived through the context rather than used as a raw relative path,
    // so it follows whatever base the context resolves names against.
    m_modelDir = context.adjustFileName("WEB-INF/data/config");

    m_defaultLanguage = curLocale.getLanguage();
    m_defaultCountry = curLocale.getCountry();
  }
  
  /**
   * Builds a ConfiguratorContext, binds it to the holder, extends the object map, starts the cache
   * and stores the function handler getter as a context attribute before returning it.
   */
  protected  ConfiguratorContext setupDefaultContext() {
     ConfiguratorContext context = (ConfiguratorContext)OMWrapper.getObject(ConfiguratorContext.class);
     Map ctxtMap = new HashMap();

     ObjManager om = OMFactory.getObjManager();
     // The context is bound before the object map and cache are touched, so later
     // ContextHolder.get calls, such as the locale lookup in validateBom, see this same context.
     ContextHolder.set(context);

     
     // The extra object mappings are read from WEB-INF/properties/ObjectMap.properties, resolved
     // through the new context, and added to the object manager's map.
     File appMapFile = new File(context.adjustFileName("WEB-INF/properties"),
                                    "ObjectMap.properties");
     om.addToMap(appMapFile.toURI());

     CacheFactory.init();
     
     try{
         // Stores the function handler getter under a fixed attribute key so configurator code
         // reading the context can find the handlers.
         context.setContextAttribute("com.selnolia.apps.configurator.main.Configurator.functionHandlers",
                                         ConfiguratorInitManager.getInstance().getFunctionHandlerGetter());
         return context;
     }
     catch(Exception ex){
       // Any failure while fetching the getter is rethrown wrapped in a YFCException, so the
       // caller sees an unchecked failure instead of a null context.
       throw new YFCException(ex);
     }
 }
  

  public ServiceDocument getModels(String startingGroup,
      String catalogOrgnizationCode, int depth, String language, String country)
      throws InvalidModelLocaleException, InvalidModelTypeException,
      InvalidModelPathException {
    // Example: language "fr" with country null and a default country "CA" gives lang "fr", cntry
    // "CA", code "fr_CA", so the folder looked up is <root>/fr_CA.
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    // The underscore-joined code must match a folder name exactly; a null default would yield text
    // such as "en_null", which then fails the existence check below.
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }

    // The organization code is encoded before it becomes a folder name, so codes with characters
    // unsafe in file names map to a stable directory.
    String encodedOrgCode = FileNameUtil.encodeFileName(catalogOrgnizationCode);
    File orgRootDir = new File(rootDir, encodedOrgCode);
    if (!(orgRootDir.exists())) {
      throw new InvalidModelPathException(
          "Request for organization models rooted at "
              + orgRootDir.getAbsolutePath() + " does not exist");
    }
    // The repository reader is built for both the organization folder and the locale folder, plus
    // the encoded code, so it can read the group tree for that organization.
    GetModels modelRepository = (GetModels) OMWrapper.getObject(
        GetModels.class, orgRootDir.getAbsolutePath(),
        rootDir.getAbsolutePath(), encodedOrgCode);
    ServiceDocument ret = modelRepository.getModels(startingGroup, depth, lang,
        cntry);
    return ret;
  }

  /**
   * Same lookup as getModels, but it logs each failure before throwing, throws
   * InvalidOrganizationCodeException for a missing organization folder, and returns the data
   * object model.
   */
  public Models getModelsObject(String startingGroup,
      String catalogOrgnizationCode, int depth, String language, String country)
      throws InvalidModelLocaleException, InvalidModelPathException,
      InvalidModelTypeException {
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);
    if (!(rootDir.exists())) {
      ConfiguratorLogger.error(this.getClass(),
          "Request for models rooted at " + rootDir.getAbsolutePath()
              + " does not exist");
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Check if the organization code passed exists
    String encodedOrgCode = FileNameUtil.encodeFileName(catalogOrgnizationCode);
    File orgRootDir = new File(rootDir, encodedOrgCode);
    if (!(orgRootDir.exists())) {
      ConfiguratorLogger.error(this.getClass(),
          "Request for models rooted at " + orgRootDir.getAbsolutePath()
              + " does not exist");
      // Because validateOrganizationCode throws this type with no throws clause, it is unchecked,
      // and callers can receive it even though it is absent from this method's throws list.
      throw new InvalidOrganizationCodeException(
          "Request for models rooted at " + orgRootDir.getAbsolutePath()
              + " does not exist");
    }
    GetModels modelRepository = (GetModels) OMWrapper.getObject(
        GetModels.class, orgRootDir.getAbsolutePath(),
        rootDir.getAbsolutePath(), encodedOrgCode);
    return modelRepository.getModelsObject(startingGroup, catalogOrgnizationCode, depth, lang,
        cntry);
  }

  /**
   * Only the locale folder is checked here; the organization code goes straight to the handler
   * without an existence check.
   */
  public ServiceDocument getModel(ModelNodeFilter filter, String modelPath,
      int depth, int type, String language, String country,
      String catalogOrgCode) throws InvalidModelLocaleException,
      InvalidModelPathException {
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }

    // The handler is created per call for this organization and locale folder; the folder path is
    // absolute, so it does not depend on the working directory.
    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    ServiceDocument ret = modelHandler.getModel(filter, modelPath, depth, type,
        lang, cntry);
    return ret;
  }

  /**
   * Like getModel but checks the organization folder first and returns the data object model
   * instead of a service document.
   */
  public Model getModelObject(ModelNodeFilter filter, String modelPath,
      int depth, int type, String language, String country,
      String catalogOrgCode) throws InvalidModelLocaleException,
      InvalidModelPathException {
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Check if the organization code passed exists
    this.validateOrganizationCode(catalogOrgCode, code);

    // The organization check above has already passed, so the handler is built only for an
    // organization folder that exists.
    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    return (modelHandler.getModelObject(filter, modelPath, depth, type, lang,
        cntry));
  }

  /**
   * Pulls the first path segment of a model path and decodes it into an organization code.
   */
  protected String getCatalogOrgCodeFromModelPath(String modelPath)
      throws InvalidModelPathException {
    String rawModelName = new String(modelPath);

    // Backslashes become forward slashes first, so Windows-style and URL-style paths are parsed
    // the same way.
    rawModelName = rawModelName.replace('\\', '/');

    int begin = 0;
    // A leading slash is skipped so the segment starts after it.
    if (rawModelName.startsWith("/")) {
      begin = 1;
    }

    // Example: "/Org1/m" gives begin 1 and end 5, so the segment is "Org1"; "Org1/m" gives begin 0
    // and end 4, also "Org1".
    int end = rawModelName.indexOf("/", 1);

    // A path with no slash after the first character, such as "Org1", has no organization folder
    // and is rejected.
    if (end <= 0) {
      throw new InvalidModelPathException(
          "Model path doesn't contain organization directory: " + modelPath);
    }

    // The segment is decoded because folder names hold the encoded form written by encodeFileName.
    return FileNameUtil.decodeFileName(rawModelName.substring(begin, end));
  }

  /**
   * Overload with no firing phase; it forwards null for it.
   */
  public Model managePicks(ArrayList<Pick> picks, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments,
      boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList)
      throws InvalidModelLocaleException, InvalidModelPathException {

    // Null firing phase lets the handler use its default firing behaviour.
    return managePicks(picks, filter, modelPath, depth, language, country,
        resolveItem, currency, customerId, enterpriseCode, organizationCode,
        catalogOrgCode, configurationDate, ignoreCustomerEntitlments, null,
        ignoreValidatedBOM, unwantedPropsList);

  }

  /**
   * Overload that adds a firing phase but no model depth, input properties or parent
   * configurations.
   */
  public Model managePicks(ArrayList<Pick> picks, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments,
      String sFiringPhase, boolean ignoreValidatedBOM,
      ArrayList<String> unwantedPropsList) throws InvalidModelLocaleException,
      InvalidModelPathException {

    // Model depth 0 and null maps and lists are passed so the fullest overload runs with no
    // nested-model or input-property data.
    return managePicks(picks, filter, modelPath, depth, language, country,
        resolveItem, currency, customerId, enterpriseCode, organizationCode,
        catalogOrgCode, configurationDate, ignoreCustomerEntitlments,
        sFiringPhase, 0, null, null, ignoreValidatedBOM, unwantedPropsList);

  }

  /**
   * Fullest form: checks the locale folder, organization, customer and currency, then has a
   * GetModel handler apply the picks and return the updated model.
   */
  public Model managePicks(ArrayList<Pick> picks, ModelNodeFilter filter,
      String modelPath, int depth, String language, String country,
      String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments,
      String sFiringPhase, int modelDepth,
      Map<String, List> inputPropertiesMap,
      ArrayList<ParentConfiguration> parentConfigurationList,
      boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList)
      throws InvalidModelLocaleException, InvalidModelPathException {
    ConfiguratorLogger.entryTrace(getClass(), "managePicks");

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog Organization code

    this.validateOrganizationCode(catalogOrgCode, code);
    // Customer and currency are checked against the catalog organization, not the selling
    // organization, and failures surface as runtime exceptions before any model work starts.
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    // The null argument between the firing phase and the model depth is a slot this class never
    // fills; the resolved lang and cntry are passed on.
    Model ret = modelHandler.managePicks(picks, filter, modelPath, depth, lang,
        cntry, resolveItem, currency, customerId, enterpriseCode,
        organizationCode, configurationDate, ignoreCustomerEntitlments,
        sFiringPhase, null, modelDepth, inputPropertiesMap,
        parentConfigurationList, ignoreValidatedBOM, unwantedPropsList);
    ConfiguratorLogger.exitTrace(getClass(), "managePicks");
    return ret;
  }

  /**
   * Applies picks and opens a sub-model at punchInItem, after the same locale, organization,
   * customer and currency checks as managePicks.
   */
  public Model punchIntoSubModel(ArrayList<Pick> pickList,
      ModelNodeFilter filter, String modelPath, int depth, String language,
      String country, String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlements,
      String sFiringPhase, int modelDepth, String punchInItem,
      Map<String, List> inputPropertiesMap,
      ArrayList<ParentConfiguration> parentConfigurationList,
      boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList)
      throws InvalidModelLocaleException, InvalidModelPathException,
      ConfiguratorException {

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog Organization code
    this.validateOrganizationCode(catalogOrgCode, code);
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    // The language and country passed here are the raw arguments, not the lang and cntry used to
    // choose the folder.
    Model ret = modelHandler.punchIntoSubModel(pickList, filter, modelPath,
        depth, language, country, resolveItem, currency, customerId,
        enterpriseCode, organizationCode, configurationDate,
        ignoreCustomerEntitlements, sFiringPhase, modelDepth, punchInItem,
        inputPropertiesMap, parentConfigurationList, ignoreValidatedBOM,
        unwantedPropsList);

    return ret;
  }

  /**
   * Leaves a sub-model back to its parent after the usual checks; abandonFlag is handed to the
   * handler unchanged.
   */
  public Model returnFromSubModel(ArrayList<Pick> pickList,
      ModelNodeFilter filter, String modelPath, int depth, String language,
      String country, String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlements,
      String sFiringPhase, int modelDepth,
      Map<String, List> inputPropertiesMap,
      ArrayList<ParentConfiguration> parentConfigurationList,
      boolean abandonFlag, boolean ignoreValidatedBOM,
      ArrayList<String> unwantedPropsList) throws InvalidModelLocaleException,
      InvalidModelPathException, ConfiguratorException {

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog organization code
    this.validateOrganizationCode(catalogOrgCode, code);
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    // As in punchIntoSubModel, the raw language and country arguments go to the handler, not the
    // values resolved above.
    Model ret = modelHandler.returnFromSubModel(pickList, filter, modelPath,
        depth, language, country, resolveItem, currency, customerId,
        enterpriseCode, organizationCode, configurationDate,
        ignoreCustomerEntitlements, sFiringPhase, modelDepth,
        inputPropertiesMap, parentConfigurationList, abandonFlag,
        ignoreValidatedBOM, unwantedPropsList);

    return ret;

  }

  /**
   * Overload with no model depth or input properties; it forwards 0 and null.
   */
  public ILineItemContainer generateConfigurationBom(ArrayList<Pick> picks,
      String modelPath, String language, String country, String currency,
      String customerId, String enterpriseCode, String organizationCode,
      String catalogOrgCode, Timestamp configurationDate,
      boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
      throws InvalidModelLocaleException, InvalidModelPathException {

    // Model depth 0 and a null property map select the plain, non-nested case in the next
    // overload.
    return generateConfigurationBom(picks, modelPath, language, country,
        currency, customerId, enterpriseCode, organizationCode, catalogOrgCode,
        configurationDate, ignoreCustomerEntitlments, 0, null, ignoreValidatedBOM);

  }

  public ILineItemContainer generateConfigurationBom(ArrayList<Pick> picks,
      String modelPath, String language, String country, String currency,
      String customerId, String enterpriseCode, String organizationCode,
      String catalogOrgCode, Timestamp configurationDate,
      boolean ignoreCustomerEntitlments, int modelDepth,
      Map<String, List> inputPropertiesMap, boolean ignoreValidatedBOM)
      throws InvalidModelLocaleException, InvalidModelPathException {

    // Adds a null firing phase and calls the fullest form.
    return generateConfigurationBom(picks, modelPath, language, country,
        currency, customerId, enterpriseCode, organizationCode, catalogOrgCode,
        configurationDate, ignoreCustomerEntitlments, modelDepth, inputPropertiesMap, null, ignoreValidatedBOM);

  }

  /**
   * Fullest form: after the locale, organization, customer and currency checks, the handler turns
   * the picks into a line-item container holding the BOM.
   */
  public ILineItemContainer generateConfigurationBom(ArrayList<Pick> picks,
      String modelPath, String language, String country, String currency,
      String customerId, String enterpriseCode, String organizationCode,
      String catalogOrgCode, Timestamp configurationDate,
      boolean ignoreCustomerEntitlments, int modelDepth,
      Map<String, List> inputPropertiesMap, String firingPhase, boolean ignoreValidatedBOM)
      throws InvalidModelLocaleException, InvalidModelPathException {

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog organization code
    this.validateOrganizationCode(catalogOrgCode, code);
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    // The resolved lang and cntry are passed, so a null language or country still builds the BOM
    // in the default locale.
    ILineItemContainer ret = modelHandler.generateBom(picks, modelPath, lang,
        cntry, currency, customerId, enterpriseCode, organizationCode,
        configurationDate, ignoreCustomerEntitlments, modelDepth,
        inputPropertiesMap, firingPhase, ignoreValidatedBOM);
    return ret;

  }

  /**
   * Turns a BOM container back into picks as a service document; only the locale folder is
   * checked, not the organization, customer or currency.
   */
  public ServiceDocument extractPicksFromConfigurationBom(
      ILineItemContainer container, String catalogOrganizationCode,
      String language, String country, Timestamp configurationDate,
      boolean ignoreCustomerEntitlments, String currency, String customerId,
      boolean ignoreValidatedBOM) throws InvalidModelLocaleException {
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // A BomPickHandler, not a GetModel, does the reverse mapping, built for the catalog
    // organization and locale folder.
    BomPickHandler modelHandler = (BomPickHandler) OMWrapper.getObject(
        BomPickHandler.class, catalogOrganizationCode,
        rootDir.getAbsolutePath());
    ServiceDocument ret = modelHandler.extractPicks(container, lang, cntry,
        configurationDate, ignoreCustomerEntitlments, currency, customerId, ignoreValidatedBOM);
    return ret;
  }

  /**
   * Same reverse mapping with full checks, returning the picks as a Configuration object parsed
   * from the handler's XML.
   */
  public Configuration extractPicksFromConfigBom(ILineItemContainer container,
      String catalogOrganizationCode, String language, String country,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments,
      String customerId, String currency, boolean ignoreValidatedBOM)
      throws InvalidModelLocaleException, InvalidModelPathException,
      JsonParseException, JsonMappingException, IOException {
    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog organization code
    this.validateOrganizationCode(catalogOrganizationCode, code);
    this.validateCustomerAndCurrency(catalogOrganizationCode, customerId,
        currency);

    BomPickHandler modelHandler = (BomPickHandler) OMWrapper.getObject(
        BomPickHandler.class, catalogOrganizationCode,
        rootDir.getAbsolutePath());
    // The handler's argument order is currency then customerId, while this method's own parameters
    // list customerId before currency.
    ServiceDocument ret = modelHandler.extractPicksFromConfigBom(container,
        lang, cntry, configurationDate, ignoreCustomerEntitlments, currency,
        customerId, ignoreValidatedBOM);
    // The service document is converted through XML, so its element names must line up with the
    // Configuration class's properties.
    return convertServiceDocumentToExtractPicks(ret);
  }

  /**
   * Writes the service document as XML text and reads it back with Jackson into a Configuration
   * object.
   */
  protected Configuration convertServiceDocumentToExtractPicks(
      ServiceDocument ret) throws JsonParseException, JsonMappingException,
      IOException {
    StringBuffer sb = new StringBuffer();
    // The XML goes into an in-memory buffer; the whole document is held as one string before
    // parsing.
    ret.toXML(sb, 0);
    JacksonXmlModule module = new JacksonXmlModule();
    // With the default wrapper turned off, repeated elements are read as lists with no enclosing
    // wrapper element.
    module.setDefaultUseWrapper(false);
    ObjectMapper mapper = new XmlMapper(module);
    mapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
    // Java property names are matched to PascalCase XML names, so a property modelPath pairs with
    // an element ModelPath.
    mapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);
    // Parsing throws JsonParseException or JsonMappingException when the XML does not fit the
    // Configuration shape; both are passed up to the caller.
    Configuration config = mapper.readValue(sb.toString(), Configuration.class);
    return config;
  }

  /**
   * Public entry that checks the locale folder, organization, customer and currency before
   * delegating to validateBom with the firing phase.
   */
  public ILineItemContainer validateConfigurationBom(
      ILineItemContainer container, String currency, String customerId,
      String enterpriseCode, String organizationCode, String language,
      String country, String catalogOrgCode, Timestamp configurationDate,
      boolean ignoreCustomerEntitlements, String firingPhase,
      boolean ignoreValidatedBOM) throws InvalidModelPathException,
      ConfiguratorException, InvalidModelLocaleException,
      ConfiguredItemException {

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }

    // Validate the catalog organization code
    this.validateOrganizationCode(catalogOrgCode, code);
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    // The locale serves only the checks above; validateBom itself works from the container and
    // never looks at the locale folder.
    return validateBom(container, currency, customerId, enterpriseCode,
        organizationCode, catalogOrgCode, configurationDate,
        ignoreCustomerEntitlements, firingPhase, ignoreValidatedBOM);
  }

  /**
   * Overload with no firing phase; it passes null, so the configurator keeps its current phase.
   */
  public ILineItemContainer validateBom(ILineItemContainer container,
      String currency, String customerId, String enterpriseCode,
      String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments, boolean ignoreValidatedBOM)
      throws InvalidModelPathException, ConfiguratorException,
      ConfiguredItemException {
    return validateBom(container, currency, customerId, enterpriseCode,
        organizationCode, catalogOrgCode, configurationDate,
        ignoreCustomerEntitlments, null, ignoreValidatedBOM);
  }

  /**
   * Runs the configurator's validation on the container and, unless told to ignore the validated
   * BOM, marks the result as failed when it differs from the input.
   */
  public ILineItemContainer validateBom(ILineItemContainer container,
      String currency, String customerId, String enterpriseCode,
      String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlments,
      String firingPhase, boolean ignoreValidatedBOM)
      throws InvalidModelPathException, ConfiguratorException,
      ConfiguredItemException {
    ILineItemContainer ret = null;
    IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
    // A blank or whitespace-only phase is treated like null and leaves the configurator's phase
    // unchanged.
    if (firingPhase != null && firingPhase.trim().length() > 0) {
      configurator.setFiringPhase(firingPhase);
    }

    ArrayList log = null;
    // An empty property list and a null log are handed to validate; neither is read afterwards.
    ArrayList props = new ArrayList();
    ret = configurator.validate(container, log, props, currency, customerId,
        enterpriseCode, organizationCode, catalogOrgCode, configurationDate,
        ignoreCustomerEntitlments, ignoreValidatedBOM);

    // Both BOMs are serialized to UTF-8 XML only when debug logging is on, since this rebuilds the
    // whole document text.
    if (ConfiguratorLogger.isDebugEnabled(this.getClass())) {
      IConfiguredItem bomParser = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);
      ConfiguratorLogger.debug(this.getClass(), " Input BOM XML is: \n"
          + bomParser.toXML(container, "UTF-8"));
      ConfiguratorLogger.debug(this.getClass(), " Generated BOM XML is: \n"
          + bomParser.toXML(ret, "UTF-8"));
    }

    // Compare the output BOM with the input BOM.
    if (!ret.getHasErrors() && !ignoreValidatedBOM) {
      // Comparison runs only when validation reported no errors and the caller did not ask to
      // ignore the validated BOM; a result with errors is returned unchanged.
      IConfiguredItem configuredItem = (IConfiguredItem) OMWrapper.getObject(IConfiguredItem.class);

      // The comparator pairs the input container with the validated one, and each entry in the
      // list it returns is an IBomDifference.
      IBomComparator bomComparator = configuredItem.buildComparison(container, ret);
      List bomDiffList = bomComparator.compare();
      ConfiguratorLogger.debug(this.getClass(), "BomDiffList size is: "
          + bomDiffList.size());
      // Any difference at all flags the result with an error, even when validation itself passed.
      if (!bomDiffList.isEmpty()) {
        ret.setHasErrors(true);
        // Messages are localized with the locale of the context bound to the holder, so a context
        // must be bound at this point.
        Locale locale = ((ConfiguratorContext) ContextHolder.get()).getCurrentLocale();
        ResourceBundle resource = ResourceBundle.getBundle("resources.yicbundle",
            locale);

        StringBuffer buffer = new StringBuffer(
            "BOM differences found by validateLine method:\n");
        for (ListIterator debugIter = bomDiffList.listIterator(); debugIter.hasNext();) {
          IBomDifference diff = (IBomDifference) debugIter.next();
          buffer.append("AttributeName=[");
          buffer.append(diff.getAttributeName());
          buffer.append("], DifferenceType=[");
          buffer.append(diff.getDifferenceType());
          buffer.append("], OriginalValue=[");
          buffer.append(diff.getOriginalValue());
          buffer.append("], NewValue=[");
          buffer.append(diff.getNewValue());
          buffer.append("]\n");

          // Create and add a message into LineItemContainer object.
          String message = "";
          // Difference type 0 maps to the added text, 1 to removed and 2 to changed, each read
          // from the resource bundle.
          switch (diff.getDifferenceType()) {
          case 0:
            message = resource.getString("reconfigurebom_added");
            break;
          case 1:
            message = resource.getString("reconfigurebom_removed");
            break;
          case 2:
            message = resource.getString("reconfigurebom_changed");
            break;
          // Any other type keeps the empty message, so an error message with blank text is still
          // added for that attribute.
          default:
            break;
          }

          // Each message has severity "error" and names the attribute that differs, so there is
          // one message per difference.
          IMessage msg = new Message(message,
              "error", diff.getAttributeName());
          msg = new Message(message, "error", diff.getAttributeName());
          // Messages go onto the returned container, so callers read them from the result, not
          // from the input BOM.
          ret.addMessage(msg);
        }
        ConfiguratorLogger.debug(this.getClass(), buffer.toString());
      }
    }
    return ret;
  }

  /**
   * Creates a sub-model instance under the current model after the usual locale, organization,
   * customer and currency checks.
   */
  public Model instantiateSubModel(ArrayList<Pick> pickList,
      ModelNodeFilter filter, String modelPath, int depth, String language,
      String country, String resolveItem, String currency, String customerId,
      String enterpriseCode, String organizationCode, String catalogOrgCode,
      Timestamp configurationDate, boolean ignoreCustomerEntitlements,
      String sFiringPhase, int modelDepth,
      Map<String, List> inputPropertiesMap,
      ArrayList<ParentConfiguration> parentConfigurationList,
      boolean ignoreValidatedBOM, ArrayList<String> unwantedPropsList)
      throws InvalidModelLocaleException, InvalidModelPathException {

    String lang = ((language == null) ? m_defaultLanguage : language);
    String cntry = ((country == null) ? m_defaultCountry : country);
    String code = lang + "_" + cntry;

    File rootDir = new File(m_modelDir, code);

    if (!(rootDir.exists())) {
      throw new InvalidModelLocaleException("Request for models rooted at "
          + rootDir.getAbsolutePath() + " does not exist");
    }
    // Validate the catalog Organization code
    this.validateOrganizationCode(catalogOrgCode, code);
    this.validateCustomerAndCurrency(catalogOrgCode, customerId, currency);

    GetModel modelHandler = (GetModel) OMWrapper.getObject(GetModel.class,
        catalogOrgCode, rootDir.getAbsolutePath());
    // The raw language and country arguments go to the handler here as well, not the resolved lang
    // and cntry.
    Model ret = modelHandler.instantiateSubModel(pickList, filter, modelPath,
        depth, language, country, resolveItem, currency, customerId,
        enterpriseCode, organizationCode, configurationDate,
        ignoreCustomerEntitlements, sFiringPhase, modelDepth,
        inputPropertiesMap, parentConfigurationList, ignoreValidatedBOM,
        unwantedPropsList);
    return ret;

  }

  /**
   * Validates the customer and currency
   * 
   * @param organizationCode
   * @param customerId
   * @param currency
   */
  public void validateCustomerAndCurrency(String organizationCode,
      String customerId, String currency) {

    // The customer is checked before the currency, so a request with both invalid reports only the
    // customer error.
    ConfiguratorLogger.debug(this.getClass(), "Validate customerId..");
    // Each failure throws a ConfiguratorRuntimeException carrying only a message key, so callers
    // must catch the runtime type rather than a checked exception.
    if (!RESTConfiguratorUtils.validCustomer(customerId, organizationCode)) {
      ConfiguratorLogger.debug(this.getClass(), "Invalid customerId: "
          + customerId);
      throw new ConfiguratorRuntimeException("YIC10015");

    }
    ConfiguratorLogger.debug(this.getClass(), "Validate currency..");
    // The currency must be valid for the same organization used in the customer check.
    if (!RESTConfiguratorUtils.validCurrency(currency, organizationCode)) {
      ConfiguratorLogger.debug(this.getClass(), "Invalid currency: " + currency);
      throw new ConfiguratorRuntimeException("YIC10029");
    }
  }

  /**
   * Checks if the passed organization Code exists in the model repository
   * @param organizationCode
   * @param localeCode
   */
  public void validateOrganizationCode(String organizationCode,
      String localeCode) {

    // The path is built the same way as in getModels: root, then locale code, then the encoded
    // organization code.
    File rootDir_org = new File(m_modelDir + File.separator + localeCode,
        FileNameUtil.encodeFileName(organizationCode));
    // Only existence is checked, so a plain file with that name would also pass.
    if (!(rootDir_org.exists())) {
      throw new InvalidOrganizationCodeException("Request for models rooted at "
          + rootDir_org.getAbsolutePath() + " does not exist");
    }
  }
  

}
