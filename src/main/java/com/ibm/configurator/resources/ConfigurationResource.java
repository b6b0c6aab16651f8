/*
 * Exposes two PUT REST operations under an organization's configuration path: one builds an
 * initial bill of materials from a set of picks, and the other applies an action to a
 * configuration and returns the resulting model. The actions are processing picks, instantiating a
 * sub-model, punching into a sub-model and returning from one. Both operations read locale,
 * currency, customer, date and flag fields from the request body and check required fields. They
 * then set up a configurator context through an init helper and convert the REST data objects into
 * the service's Pick, ParentConfiguration, filter and input-property forms before calling the
 * configurator service. Known model, locale and organization failures become error responses with
 * fixed codes and HTTP statuses; other failures are rethrown, wrapped or mapped per action.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.InvalidModelDepthException;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidOrganizationCodeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.apps.configService.ParentConfiguration;
import com.selnolia.api.apps.configService.Pick;
import com.selnolia.api.apps.configurator.CastToOptionItemException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfiguratorXMLValidator;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.common.ConfiguratorRuntimeException;
import com.ibm.configurator.dataobjects.AddPick;
import com.ibm.configurator.dataobjects.ClientProperty;
import com.ibm.configurator.dataobjects.Configuration;
import com.ibm.configurator.dataobjects.ConfigurationActions;
import com.ibm.configurator.dataobjects.ConfigurationModel;
import com.ibm.configurator.dataobjects.ConfiguratorBOMBase;
import com.ibm.configurator.dataobjects.ConfiguratorBOMOut;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.dataobjects.FilterCriteria;
import com.ibm.configurator.dataobjects.GenerateBOMInput;
import com.ibm.configurator.dataobjects.InputProperty;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.Property;
import com.ibm.configurator.dataobjects.RemovePick;
import com.ibm.configurator.dataobjects.SubModelCriteria;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yic.business.YICConfiguratorInitHelper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * JAX-RS resource whose organizationCode path segment is bound into each operation; the Swagger
 * annotations only document the API and do not change request handling.
 */
@Tag(name = "configuration", description = "RESTful services to evaluate a given configuration.")
@Path("/organization/{organizationCode}/configuration")
public class ConfigurationResource extends AbstractConfiguratorResource {

	/**
	 * Builds a BOM by converting the body's picks and input properties, calling the service's
	 * generateConfigurationBom, and turning the returned line item container into a
	 * ConfiguratorBOMOut that generateResponse serializes in the requested format. Parent
	 * configurations in the body are not read here.
	 */
	@PUT
	@Produces({ "application/json", "application/xml" })
	@Consumes({ "application/json", "application/xml" })
	@Path("/bom")
	@Operation(summary = "Generate configuration BOM.", responses = {
			@ApiResponse(description = "Configuration BOM", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ConfiguratorBOMBase.class))) }, description = "The generateConfigurationBOM API is used to construct a BOM given a set of picks. This API is used to create an initial BOM xml and json for the configurator to work on. "
					+ "This API can also accept a set of initial picks to create a corresponding BOM. Customer entitlements are applied on the picks using getItemListForOrdering API."
					+ "The API constructs the Configuration BOM from the set of picks belonging to the current model and nested child configurations(if any) passed in as input. When the current model is a sub-model, "
					+ "this API doesn't consider its parent configurations. ")
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
			@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response generateConfigurationBOM(
			@Parameter(description = "The organization to which the model belongs.", required = true) @PathParam("organizationCode") String organizationCode,
			@Parameter(description = "Configuration to be generated BOM.", required = true) GenerateBOMInput aConfiguration,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". "
					+ "Valid values include \"json\" and \"xml\" without the quotes. " + 
					"If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. "
					+ "If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {
							"json", "xml" }) ) @QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF",
					"FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" })) @QueryParam("logLevel") String logLevel)
					throws Exception {

		ConfiguratorLogger.beginTimer(getClass(), "generateConfigurationBOM:API");
		// Every field below is read through the Configuration type, so the deserialized body must
		// be a Configuration instance at runtime for this cast to succeed.
		final Configuration configuration = (Configuration) aConfiguration;
		final String language = configuration.getLanguage();
		final String variant = configuration.getVariant();
		final String country = configuration.getCountry();
		final String modelPath = encodePath(configuration.getPath(), "/", "/");
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		ConfiguratorContext configContext = null;
		// A missing model depth becomes 0 here. For example, null gives 0 and 2 stays 2. This
		// default is computed before validateConfiguration runs, and that check separately reports
		// a null modelDepth.
		final int modelDepth = configuration.getModelDepth() != null ? configuration.getModelDepth() : 0;
		// The enterprise code is always null for this operation and is passed to the service as
		// null.
		final String enterpriseCode = null;
		final String currency = configuration.getCurrency();
		final String customerId = configuration.getCustomerID();
		// An empty configuration date means the current system time is used; otherwise the body's
		// date string is parsed through YFCDate and converted to a timestamp.
		final YTimestamp configurationDate = isVoid(configuration.getConfigurationDate())
				? YTimestamp.newTimestamp(System.currentTimeMillis())
				: YFCDate.getYFCDate(configuration.getConfigurationDate()).getYTimestamp();
		// A null flag is treated as false, so entitlements are applied unless the body explicitly
		// asks to ignore them.
		final boolean ignoreCustomerEntitlements = configuration.isIgnoreCustomerEntitlements() == null ? false
				: configuration.isIgnoreCustomerEntitlements().booleanValue();
		// Boolean.parseBoolean gives true only for "true" in any letter case; null, empty or
		// values such as "yes" all give false.
		final boolean ignoreValidatedBOM = Boolean.parseBoolean(configuration.getIgnoreValidatedBOM());
		String buyerUserId = configuration.getBuyerUserId();

		final String firingPhase = configuration.getFiringPhase();

		// Validation runs after the fields above are read and before the configurator context is
		// created or any picks are converted.
		validateConfiguration(organizationCode, configuration, responseFormat);
		List<ClientProperty> clientPropertiesList = configuration.getClientProperties();

		// The helper passed here is the same one whose context is removed in the finally block
		// below. configContext is still null when it is handed over.
		ConfiguratorServices m_services = createConfiguratorContext(helper, configContext, language, country, variant,
				buyerUserId, currency, organizationCode, customerId, clientPropertiesList);

		// The picks and input properties are converted before the try block, so failures during
		// conversion do not go through the exception mapping below.
		ArrayList<Pick> pickList = getPicks(configuration);
		Map<String, List> inputPropertiesMap = getInputProperties(configuration);
		ILineItemContainer container = null;
		Response response = null;

		String catalogOrgCode = resolveCatalogOrganization(organizationCode);

		try {
			// The converted picks, locale, currency, customer, organizations, date, flags and
			// input property map all feed this single service call, which returns the line item
			// container for the model path.
			container = m_services.generateConfigurationBom(pickList, modelPath, language, country, currency,
					customerId, enterpriseCode, organizationCode, catalogOrgCode, configurationDate,
					ignoreCustomerEntitlements, modelDepth, inputPropertiesMap, firingPhase, ignoreValidatedBOM);

			ConfiguratorBOMOut bom = lineItemContainerToConfiguratorBOM(container);

			response = generateResponse(responseFormat, bom);
		} catch (InvalidModelLocaleException ex1) {
			response = handleException(responseFormat, ex1, "YIC10010", ConfiguratorHttpStatus.MODEL_HTTP_404);
			return response;
		} catch (InvalidOrganizationCodeException ex2) {
			response = handleException(responseFormat, ex2, "YIC10024", ConfiguratorHttpStatus.MODEL_HTTP_404);
			return response;
		} catch (InvalidModelPathException ex3) {
			response = handleException(responseFormat, ex3, "YIC10013", ConfiguratorHttpStatus.MODEL_HTTP_404);
			return response;
		} catch (YFCException | ConfiguratorRuntimeException ye) {
			throw ye;
		} catch (WebApplicationException wae) {
			throw wae;
		} catch (Exception e) {
			throw new YFCException(e, "YIC10009");
		} finally {
			// Runs on success, on each mapped error and on each rethrow, so the helper's context
			// is cleared and the timer is closed for every outcome once the try block has been
			// entered.
			helper.removeContext();
			ConfiguratorLogger.endTimer(getClass(), "generateConfigurationBOM:API");
		}
		return response;
	}

	/**
	 * Applies the body's action to the configuration. Picks, a node filter, input properties and
	 * sorted parent configurations are built first; then the matching service method is called,
	 * and its Model is serialized by generateResponse. Errors are mapped to responses per
	 * exception type and per action.
	 */
	@PUT
	@Consumes({ "application/json", "application/xml" })
	@Produces({ "application/json", "application/xml" })
	@Operation(summary = "Evaluate the configuration.", responses = {
			@ApiResponse(description = "Configuration Model", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ConfigurationModel.class))) }, description = "The API applies the configuration on the model, performs the specified action and returns the resultant configuration model. The API is used to construct a set of picks, add picks, and "
					+ "remove picks from a model and produce the result of the model. This API would evaluate the BOM for the every subsequent selection that the user makes after an initial BOM is generated. Customer entitlements are applied on the picks.")
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
			@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response evaluateConfiguration(
			@Parameter(description = "The organization to which the model belongs.", required = true) @PathParam("organizationCode") String organizationCode,
			@Parameter(description = "Configuration to be evaluated.", required = true) Configuration aConfiguration,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". "
					+ "Valid values include \"json\" and \"xml\" without the quotes. " + 
					"If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. "
					+ "If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {
							"json", "xml" }) ) @QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF",
							"FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" })) @QueryParam("logLevel") String logLevel) {

		// The timer label embeds the action name, for example "evaluateConfiguration:PROCESS:API".
		// The same label is rebuilt in the finally block so that both calls match.
		ConfiguratorLogger.beginTimer(getClass(), "evaluateConfiguration:" + aConfiguration.getAction() + ":API");
		Response response = null;
		ConfigurationActions action = null;
		// Validation happens before the helper is created and outside the try block, so a rejected
		// request never creates or removes a context.
		validateConfiguration(organizationCode, aConfiguration, responseFormat);
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		ConfiguratorContext configContext = null;
		try {

			String enterpriseCode = null;
			String language = aConfiguration.getLanguage();
			String country = aConfiguration.getCountry();
			String variant = aConfiguration.getVariant();
			String modelPath = encodePath(aConfiguration.getPath(), "/", "/");
			String currency = aConfiguration.getCurrency();
			String customerId = aConfiguration.getCustomerID();
			String sFiringPhase = aConfiguration.getFiringPhase();

			boolean ignoreDiagnostics = Boolean.parseBoolean(aConfiguration.isIgnoreDiagnostics());
			boolean ignoreValidatedBOM = Boolean.parseBoolean(aConfiguration.getIgnoreValidatedBOM());
			boolean ignorePicks = Boolean.parseBoolean(aConfiguration.getIgnorePicks());
			// ignoreModelState defaults to true. Only the literal "false" in any case switches it
			// off. For example, "FALSE" gives false, while null, empty or "no" keep it true.
			boolean ignoreModelState = true;

			if (aConfiguration.getIgnoreModelState() != null
							&& "false".equalsIgnoreCase(aConfiguration.getIgnoreModelState())) {
				ignoreModelState = Boolean.parseBoolean(aConfiguration.getIgnoreModelState());
			}

			// An empty configuration date falls back to the current system time; otherwise the
			// body's date string is parsed through YFCDate.
			YTimestamp configurationDate = isVoid(aConfiguration.getConfigurationDate())
					? YTimestamp.newTimestamp(System.currentTimeMillis())
					: YFCDate.getYFCDate(aConfiguration.getConfigurationDate()).getYTimestamp();
			ConfiguratorLogger.debug(getClass(), "Configuration Date: " + configurationDate.toGMTString());

			boolean ignoreCustomerEntitlements = aConfiguration.isIgnoreCustomerEntitlements() == null ? false
					: aConfiguration.isIgnoreCustomerEntitlements().booleanValue();
			String buyerUserId = aConfiguration.getBuyerUserId();

			List<ClientProperty> clientPropertiesList = aConfiguration.getClientProperties();
			ConfiguratorServices m_services = createConfiguratorContext(helper, configContext, language, country,
					variant, buyerUserId, currency, organizationCode, customerId, clientPropertiesList);

			String catalogOrgCode = resolveCatalogOrganization(organizationCode);

			// The filter carries the include and exclude criteria from the body. The three ignore
			// flags are then set on that same filter object, which every action's service call
			// receives.
			ModelNodeFilter filter = getFilter(aConfiguration);
			filter.setIgnoreDiagonostics(ignoreDiagnostics);
			filter.setIgnoreModelState(ignoreModelState);
			filter.setIgnorePicks(ignorePicks);
			Map<String, List> inputPropertiesMap = getInputProperties(aConfiguration);

			// The parent configurations come back already sorted, and an empty list is returned
			// rather than null when the body has none.
			ArrayList<ParentConfiguration> parentConfigurationList = getParentConfigurations(aConfiguration);
			ArrayList<String> unwantedPropsList = (ArrayList<String>) aConfiguration.getUnwantedProperties();

			int depth = resolveDepth(aConfiguration.getDepth());
			// Negative model depths are reported as a 400 error; zero and positive depths pass
			// through unchanged.
			int modelDepth = validateModelDepth(aConfiguration.getModelDepth());
			String resolveItem = aConfiguration.getResolveItem();
			Model model = null;

			action = aConfiguration.getAction();

			ConfiguratorLogger.beginTimer(getClass(), "testTimer:getPicks");
			// The body's base picks are converted first. PROCESS and INSTANTIATE_SUB_MODEL then
			// append more picks to this same list, so the base picks always come first in the
			// list.
			ArrayList<Pick> pickList = getPicks(aConfiguration);
			ConfiguratorLogger.endTimer(getClass(), "testTimer:getPicks");

			try {

				// For any action without a case here, model stays null and that null is passed to
				// generateResponse.
				switch (action) {
				case PROCESS:
					// Appends the body's removals and then its additions to the base picks before
					// the service evaluates the whole list.
					getAdditionalPicks(aConfiguration, pickList);
					model = m_services.managePicks(pickList, filter, modelPath, depth, language, country, resolveItem,
							currency, customerId, enterpriseCode, organizationCode, catalogOrgCode, configurationDate,
							ignoreCustomerEntitlements, sFiringPhase, modelDepth, inputPropertiesMap,
							parentConfigurationList, ignoreValidatedBOM, unwantedPropsList);
					break;
				case INSTANTIATE_SUB_MODEL:
					// Appends sub-model remove, add and copy picks, in that order, to the base
					// picks.
					getDynamicInstantiationPicks(aConfiguration.getRemoveSubModel(), aConfiguration.getAddSubModel(),
							aConfiguration.getCopySubModel(), pickList);
					model = m_services.instantiateSubModel(pickList, filter, modelPath, depth, language, country,
							resolveItem, currency, customerId, enterpriseCode, organizationCode, catalogOrgCode,
							configurationDate, ignoreCustomerEntitlements, sFiringPhase, modelDepth, inputPropertiesMap,
							parentConfigurationList, ignoreValidatedBOM, unwantedPropsList);
					break;
				case PUNCH_INTO_SUB_MODEL:
					// Punching in requires a non-empty punchInItem. An empty value is reported
					// with the external name of the field and the value that was sent, under code
					// YIC10000.
					String punchInItem = aConfiguration.getPunchInItem();
					if (YFCObject.isVoid(punchInItem)) {
						List<ErrorDetails.Parameter> errorParams = new ArrayList<ErrorDetails.Parameter>();
						String externalPropertyName = resolveExternalPropertyName("punchInItem", Configuration.class,
								null);
						errorParams.add(new ErrorDetails.Parameter(externalPropertyName, punchInItem));
						handleBadRequestException("YIC10000", errorParams);
					}
					// The enterprise code is passed as a literal null here, which is the same
					// value the enterpriseCode local holds for the other actions.
					model = m_services.punchIntoSubModel(pickList, filter, modelPath, depth, language, country,
							resolveItem, currency, customerId, null, organizationCode, catalogOrgCode, configurationDate,
							ignoreCustomerEntitlements, sFiringPhase, modelDepth, punchInItem, inputPropertiesMap,
							parentConfigurationList, ignoreValidatedBOM, unwantedPropsList);
					break;
				case RETURN_FROM_SUB_MODEL:
					// Returning from a sub-model needs at least one parent configuration. An empty
					// list is reported through handleException with code YIC10021 and a 400
					// status.
					if (parentConfigurationList == null || parentConfigurationList.size() == 0) {
						handleException(responseFormat, null, "YIC10021", ConfiguratorHttpStatus.MODEL_HTTP_400);
					}
					// A null abandon flag is treated as false.
					boolean abandonFlag = aConfiguration.isAbandon() == null ? false
							: aConfiguration.isAbandon().booleanValue();
					model = m_services.returnFromSubModel(pickList, filter, modelPath, depth, language, country,
							resolveItem, currency, customerId, enterpriseCode, organizationCode, catalogOrgCode,
							configurationDate, ignoreCustomerEntitlements, sFiringPhase, modelDepth, inputPropertiesMap,
							parentConfigurationList, abandonFlag, ignoreValidatedBOM, unwantedPropsList);
					break;
				default:
					break;
				}

				response = generateResponse(responseFormat, model);
			} catch (InvalidModelLocaleException ex1) {
				response = handleException(responseFormat, ex1, "YIC10010", ConfiguratorHttpStatus.MODEL_HTTP_404);
			} catch (InvalidOrganizationCodeException ex2) {
				response = handleException(responseFormat, ex2, "YIC10024", ConfiguratorHttpStatus.MODEL_HTTP_404);
			} catch (InvalidModelPathException ex3) {
				response = handleException(responseFormat, ex3, "YIC10013", ConfiguratorHttpStatus.MODEL_HTTP_404);
			} catch (CastToOptionItemException ex4) {
				response = handleException(responseFormat, ex4, "YIC10019", ConfiguratorHttpStatus.HTTP_500);
			} catch (YFCException | ConfiguratorRuntimeException ye) {
				throw ye;
			} catch (WebApplicationException wae) {
				throw wae;
			} catch (ConfiguratorException ce) {
				// For PROCESS and INSTANTIATE_SUB_MODEL this returns null, and the null check
				// after the finally block then supplies the response.
				response = handleConfiguratorException(responseFormat, ce, action);
			} catch (Exception e) {
				response = handleDefaultException(responseFormat, e, action);
			}
		} finally {
			// Clears the helper's context and closes the action-labelled timer whether the action
			// succeeded, was mapped or rethrew.
			helper.removeContext();
			ConfiguratorLogger.endTimer(getClass(), "evaluateConfiguration:" + aConfiguration.getAction() + ":API");
		}

		// When this fallback runs, the original exception is not forwarded: the default mapping
		// receives null and builds a 500 response with the action's code.
		if (response == null) {
			response = handleDefaultException(responseFormat, null, action);
		}

		return response;
	}

	/**
	 * Picks an error code by action and always uses a 500 status. For example,
	 * PUNCH_INTO_SUB_MODEL gives YIC10017 and RETURN_FROM_SUB_MODEL gives YIC10018.
	 * INSTANTIATE_SUB_MODEL shares YIC10019 with the cast-failure mapping above, and any other
	 * action gets YIC10022.
	 */
	private Response handleDefaultException(String responseFormat, Exception e, ConfigurationActions action) {
		Response response = null;

		switch (action) {
		case PROCESS:
			response = handleException(responseFormat, e, "YIC10009", ConfiguratorHttpStatus.HTTP_500);
			break;
		case INSTANTIATE_SUB_MODEL:
			response = handleException(responseFormat, e, "YIC10019", ConfiguratorHttpStatus.HTTP_500);
			break;
		case PUNCH_INTO_SUB_MODEL:
			response = handleException(responseFormat, e, "YIC10017", ConfiguratorHttpStatus.HTTP_500);
			break;
		case RETURN_FROM_SUB_MODEL:
			response = handleException(responseFormat, e, "YIC10018", ConfiguratorHttpStatus.HTTP_500);
			break;
		default:
			response = handleException(responseFormat, e, "YIC10022", ConfiguratorHttpStatus.HTTP_500);
		}
		return response;

	}

	/**
	 * Maps a ConfiguratorException by action. The sub-model punch-in and return actions go to the
	 * four-argument handleConfiguratorException overload with their codes and a 500 status, and
	 * any other action uses the generic handleException with YIC10022.
	 */
	private Response handleConfiguratorException(String responseFormat, ConfiguratorException e,
			ConfigurationActions action) {
		Response response = null;

		switch (action) {
		// No response is built here; the caller falls back to the default handling
		case PROCESS:
		case INSTANTIATE_SUB_MODEL:
			break;
		case PUNCH_INTO_SUB_MODEL:
			response = handleConfiguratorException(responseFormat, e, "YIC10017",
					ConfiguratorHttpStatus.HTTP_500);
			break;
		case RETURN_FROM_SUB_MODEL:
			response = handleConfiguratorException(responseFormat, e, "YIC10018",
					ConfiguratorHttpStatus.HTTP_500);
			break;
		default:
			response = handleException(responseFormat, e, "YIC10022", ConfiguratorHttpStatus.HTTP_500);
		}

		return response;
	}

	/**
	 * Converts each parent configuration from the body and sorts the result by the service type's
	 * natural ordering. A null or empty input yields an empty list, never null.
	 */
	private ArrayList<ParentConfiguration> getParentConfigurations(Configuration aConfiguration) {
		List<com.ibm.configurator.dataobjects.ParentConfiguration> parentConfigurations = aConfiguration
				.getParentConfigurations();
		ArrayList<ParentConfiguration> parentConfigurationList = new ArrayList<>();
		if (parentConfigurations != null && parentConfigurations.size() != 0) {

			for (com.ibm.configurator.dataobjects.ParentConfiguration parentConfiguration : parentConfigurations) {
				parentConfigurationList.add(convertParentConfiguration(parentConfiguration));
			}
		}
		// Collections.sort relies on the service's ParentConfiguration being Comparable. The
		// sorted order is the order in which parents reach the service call.
		Collections.sort(parentConfigurationList);
		return parentConfigurationList;
	}

	/**
	 * Builds the service's ParentConfiguration from the REST one. The BOM is serialized to XML and
	 * reparsed into an element, and each input property is serialized, reparsed and imported under
	 * a new InputProperties root.
	 */
	private ParentConfiguration convertParentConfiguration(
			com.ibm.configurator.dataobjects.ParentConfiguration parentConfiguration) {
		ArrayList<ParentConfiguration> parentConfigurationList = new ArrayList<ParentConfiguration>();

		int modelDepth = parentConfiguration.getModelDepth();
		Boolean subModelReturn = parentConfiguration.getSubModelReturn();
		Boolean subModelValidate = parentConfiguration.getSubModelValidate();
		String punchInItem = parentConfiguration.getPunchInItem();

		// The BOM data object is round-tripped through its XML string so that the service receives
		// a YFCElement rather than the REST type.
		YFCElement configuratorBOM = YFCDocument
				.getDocumentFor(parentConfiguration.getConfiguratorBOM().toXMLString()).getDocumentElement();

		YFCDocument ret = YFCDocument.createDocument("InputProperties");
		YFCElement inputProperties = ret.getDocumentElement();
		for (Property inputProperty : parentConfiguration.getInputProperties()) {
			// Properties whose XML yields no document element are skipped, so only parsed elements
			// end up under the InputProperties root.
			YFCElement tmp = YFCDocument.getDocumentFor(inputProperty.toXMLString()).getDocumentElement();
			if (tmp != null) {
				inputProperties.importNode(tmp);
			}
		}

		ParentConfiguration aParentConfiguration = new ParentConfiguration(modelDepth, configuratorBOM);
		// Optional values are copied only when present, so a null leaves that setting at whatever
		// the ParentConfiguration constructor set.
		if (subModelReturn != null) {
			aParentConfiguration.setSubModelReturn(subModelReturn);
		}
		if (subModelValidate != null) {
			aParentConfiguration.setSubModelValidate(subModelValidate);
		}
		if (punchInItem != null) {
			aParentConfiguration.setPunchInItem(punchInItem);
		}
		if (inputProperties != null) {
			aParentConfiguration.setInputPropertiesXML(inputProperties);
		}
		parentConfigurationList.add(aParentConfiguration);
		return aParentConfiguration;
	}

	/**
	 * Reports a negative depth with code YIC10027 and a 400 status. The response format is taken
	 * from the current request URI's responseFormat query parameter, because this method is not
	 * given the format itself. For example, -1 is reported, while 0 and 3 are returned unchanged.
	 */
	private int validateModelDepth(Integer modelDepth) {
		if (modelDepth < 0)
			handleException(uri.getQueryParameters().getFirst("responseFormat"),
					new InvalidModelDepthException("YIC10027"), "YIC10027", ConfiguratorHttpStatus.MODEL_HTTP_400);

		return modelDepth;
	}

	/**
	 * Turns the body's input properties into the service's map through
	 * RESTConfiguratorUtils.getPropertyList. The inner validator is passed in to report missing or
	 * invalid fields. A NumberFormatException raised during conversion is reported with code
	 * YIC10031 and kept as the cause.
	 */
	private Map<String, List> getInputProperties(Configuration aConfiguration) {
		List<InputProperty> aInputProperty = aConfiguration.getInputProperties();
		Map<String, List> inputPropertiesMap = null;
		try {
			inputPropertiesMap = RESTConfiguratorUtils.getPropertyList(aInputProperty,
					new RESTConfiguratorXMLValidator());
		} catch (NumberFormatException nfe) {
			handleBadRequestException("YIC10031", null, nfe);
		}
		return inputPropertiesMap;
	}

	/**
	 * Appends the removals first and then the additions, so removals precede additions in the
	 * list. Entries with an empty item are skipped. An addition with no quantity gets 0, and each
	 * addition is marked as a new pick.
	 */
	private void getAdditionalPicks(Configuration aConfiguration, ArrayList<Pick> pickList) {
		List<RemovePick> removePicks = aConfiguration.getRemovePick();

		for (RemovePick aPick : removePicks) {
			String item = aPick.getItem();
			if (!isVoid(item)) {
				Pick pick = Pick.remove(item);
				pickList.add(pick);
			}
		}

		List<AddPick> addPicks = aConfiguration.getAddPick();

		for (AddPick aPick : addPicks) {
			String item = aPick.getItem();
			int quantity = isVoid(aPick.getQuantity()) ? 0 : aPick.getQuantity();
			String value = aPick.getValue();
			if (!isVoid(item)) {
				Pick pick = Pick.add(item, quantity, value);
				pick.setNewPick(true);
				pickList.add(pick);
			}
		}
	}

	/**
	 * Collects sub-model picks in a separate list and appends it to pickList only at the end, with
	 * removals first, then additions, then copies. An addition or copy with a null or zero
	 * quantity counts as 1. A quantity of n produces n separate picks of quantity 1; for example,
	 * 3 yields three picks. A negative quantity makes the loop run zero times, so no pick is added
	 * for it.
	 */
	private void getDynamicInstantiationPicks(List<SubModelCriteria> removeSubModel, List<SubModelCriteria> addSubModel,
			List<SubModelCriteria> copySubModel, ArrayList<Pick> pickList) {
		String item;
		int quantity;
		String value;
		ArrayList<Pick> dynamicInstantiationPickList = new ArrayList<Pick>();

		if (!YFCObject.isVoid(removeSubModel)) {
			for (Iterator<SubModelCriteria> iter = removeSubModel.iterator(); iter.hasNext();) {
				SubModelCriteria child = iter.next();
				item = child.getItem();
				if (!YFCObject.isVoid(item)) {
					Pick pick = Pick.removeDynamicItem(item);
					dynamicInstantiationPickList.add(pick);
				}
			}
		}

		if (!YFCObject.isVoid(addSubModel)) {
			for (Iterator<SubModelCriteria> iter = addSubModel.iterator(); iter.hasNext();) {
				SubModelCriteria child = iter.next();
				item = child.getItem();
				quantity = !YFCObject.isVoid(child.getQuantity()) && child.getQuantity() != 0 ? child.getQuantity() : 1;
				value = child.getValue();
				if (!YFCObject.isVoid(item)) {
					for (int i = 0; i < quantity; i++) {
						// Each added instance is created with quantity 1 and item id -1, and
						// without a nested configuration or properties.
						Pick pick = Pick.createDynamicItem(item, null, 1, value, -1, null, null);
						dynamicInstantiationPickList.add(pick);
					}
				}
			}
		}

		if (!YFCObject.isVoid(copySubModel)) {
			for (Iterator<SubModelCriteria> iter = copySubModel.iterator(); iter.hasNext();) {
				SubModelCriteria child = iter.next();
				item = child.getItem();
				quantity = !YFCObject.isVoid(child.getQuantity()) && child.getQuantity() != 0 ? child.getQuantity() : 1;
				value = child.getValue();
				if (!YFCObject.isVoid(item)) {
					for (int i = 0; i < quantity; i++) {
						Pick pick = Pick.createDynamicItemCopy(item);
						dynamicInstantiationPickList.add(pick);
					}
				}
			}
		}
		pickList.addAll(dynamicInstantiationPickList);
	}

	/**
	 * Converts each body pick to a service Pick. A missing quantity becomes 0, a missing item id
	 * becomes -1, and a nested configuration or nested properties are passed along as XML strings,
	 * or null when absent.
	 */
	private ArrayList<Pick> getPicks(Configuration aConfiguration) {
		ArrayList<Pick> pickList = new ArrayList<Pick>();
		List<com.ibm.configurator.dataobjects.Pick> aPicks = aConfiguration.getPicks();
		for (com.ibm.configurator.dataobjects.Pick aPick : aPicks) {
			String item = aPick.getItem();
			String value = aPick.getValue();
			int quantity = isVoid(aPick.getQuantity()) ? 0 : aPick.getQuantity();
			String type = aPick.getType();
			int itemId = isVoid(aPick.getItemId()) ? -1 : aPick.getItemId();
			String nestedConfigurationString = aPick.getNestedConfiguration() != null
					? aPick.getNestedConfiguration().getConfiguratorBOM().toXMLString()
					: null;
			ConfiguratorLogger.debug(getClass(), "nestedConfigurationString " + "\n" + nestedConfigurationString);
			String nestedPropertyString = aPick.getNestedProperties() != null
					? aPick.getNestedProperties().extractPropertiesXMLString()
					: null;
			ConfiguratorLogger.debug(getClass(), "nestedPropertyString " + "\n" + nestedPropertyString);
			Pick pick = null;
			// A type of "create" in any case produces a dynamic item whose parent path is the item
			// up to its last dot; for example, "A.B.C" gives the parent "A.B". An item without a
			// dot makes lastIndexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			if (type == null || !type.equalsIgnoreCase("create")) {
				pick = Pick.add(item, quantity, value, nestedConfigurationString, nestedPropertyString);
			} else {
				String parentPath = item.substring(0, item.lastIndexOf("."));
				pick = Pick.createDynamicItem(parentPath, item, quantity, value, itemId, nestedConfigurationString,
						nestedPropertyString);
			}
			pickList.add(pick);
		}
		return pickList;
	}

	/**
	 * Starts from the shared checks on organization, language, country and response format, then
	 * adds entries for an empty path, currency or model depth. All problems are gathered so that
	 * one YIC10000 report lists every invalid field together; the model depth entry carries a null
	 * value.
	 */
	private void validateConfiguration(String organizationCode, Configuration aConfiguration, String reponseFormat) {
		List<ErrorDetails.Parameter> errorParams = getValidationErrors(organizationCode,
				aConfiguration.getLanguage(), aConfiguration.getCountry(), reponseFormat, Configuration.class,
				null);
		String modelPath = aConfiguration.getPath();
		String currency = aConfiguration.getCurrency();
		Integer modelDepth = aConfiguration.getModelDepth();
		if (isVoid(modelPath)) {
			String externalPropertyName = resolveExternalPropertyName("path", Configuration.class, null);
			errorParams.add(new ErrorDetails.Parameter(externalPropertyName, modelPath));
		}
		if (isVoid(currency)) {
			String externalPropertyName = resolveExternalPropertyName("currency", Configuration.class, null);
			errorParams.add(new ErrorDetails.Parameter(externalPropertyName, currency));
		}
		if (isVoid(modelDepth)) {
			String externalPropertyName = resolveExternalPropertyName("modelDepth", Configuration.class, null);
			errorParams.add(new ErrorDetails.Parameter(externalPropertyName, null));
		}
		if (errorParams.size() > 0)
			handleBadRequestException("YIC10000", errorParams);

	}

	/**
	 * Obtains a ModelNodeFilter through OMWrapper and adds each include and each exclude
	 * criterion. Empty name, path, type or mode values are turned into null. A criterion with no
	 * clazz is reported with code YIC10000 instead of being added.
	 */
	private ModelNodeFilter getFilter(Configuration aConfiguration) {
		ModelNodeFilter filter = (ModelNodeFilter) OMWrapper.getObject(ModelNodeFilter.class);

		List<FilterCriteria> includefilter = aConfiguration.getInclude();
		for (FilterCriteria aFilterCriteria : includefilter) {
			if (!isVoid(aFilterCriteria.getClazz())) {
				filter.addInclusion(aFilterCriteria.getClazz(),
						isVoid(aFilterCriteria.getName()) ? null : aFilterCriteria.getName(),
						isVoid(aFilterCriteria.getPath()) ? null : aFilterCriteria.getPath(),
						isVoid(aFilterCriteria.getType()) ? null : aFilterCriteria.getType(),
						isVoid(aFilterCriteria.getMode()) ? null : aFilterCriteria.getMode());
			} else {
				List<ErrorDetails.Parameter> errorParams = new ArrayList<ErrorDetails.Parameter>();
				String externalPropertyName = resolveExternalPropertyName("clazz", Configuration.class,
						FilterCriteria.class);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, aFilterCriteria.getClazz()));
				handleBadRequestException("YIC10000", errorParams);
			}
		}

		List<FilterCriteria> excludefilter = aConfiguration.getExclude();
		for (FilterCriteria aFilterCriteria : excludefilter) {
			if (!isVoid(aFilterCriteria.getClazz())) {
				filter.addExclusion(aFilterCriteria.getClazz(),
						isVoid(aFilterCriteria.getName()) ? null : aFilterCriteria.getName(),
						isVoid(aFilterCriteria.getPath()) ? null : aFilterCriteria.getPath(),
						isVoid(aFilterCriteria.getType()) ? null : aFilterCriteria.getType(),
						isVoid(aFilterCriteria.getMode()) ? null : aFilterCriteria.getMode());
			} else {
				List<ErrorDetails.Parameter> errorParams = new ArrayList<ErrorDetails.Parameter>();
				String externalPropertyName = resolveExternalPropertyName("clazz", Configuration.class,
						FilterCriteria.class);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, aFilterCriteria.getClazz()));
				handleBadRequestException("YIC10000", errorParams);
			}
		}

		return filter;

	}

	/**
	 * Non-static inner class, so it reuses the resource's isVoid, resolveExternalPropertyName and
	 * handleBadRequestException when getPropertyList calls back into it.
	 */
	private class RESTConfiguratorXMLValidator implements IConfiguratorXMLValidator {

		public RESTConfiguratorXMLValidator() {
		}

		@Override
		public void validateInputProperties(String path, String name, String type) {
			// If any one of name, path or type is empty, all three are reported together with
			// their external names and the values that were received.
			if (isVoid(name) || isVoid(path) || isVoid(type)) {
				List<ErrorDetails.Parameter> errorParams = new ArrayList<ErrorDetails.Parameter>();
				String externalPropertyName = resolveExternalPropertyName("name", Configuration.class,
						InputProperty.class);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, name));
				externalPropertyName = resolveExternalPropertyName("path", Configuration.class, InputProperty.class);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, path));
				externalPropertyName = resolveExternalPropertyName("type", Configuration.class, InputProperty.class);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, type));
				handleBadRequestException("YIC10000", errorParams);
			}
		}

		@Override
		public void handleInvalidInputPropertyType(String type) {
			List<ErrorDetails.Parameter> errorParams = new ArrayList<ErrorDetails.Parameter>();
			String externalPropertyName = resolveExternalPropertyName("type", Configuration.class, InputProperty.class);
			errorParams.add(new ErrorDetails.Parameter(externalPropertyName, type));
			handleBadRequestException("YIC10020", errorParams);

		}
	}
}
