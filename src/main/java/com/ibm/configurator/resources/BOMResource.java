/*
 * Exposes two PUT operations on an organization's BOM. One re-validates a submitted configuration
 * BOM against the current model. The other turns a BOM back into the user picks that would produce
 * it. Both read locale, currency, customer and date fields from the request body, check them,
 * build a configurator context through a YICConfiguratorInitHelper, convert the BOM to a line item
 * container, call ConfiguratorServices and render the result in the requested format. Validation
 * can skip the service call when the BOM's timestamps and a model walk show nothing it uses has
 * changed, and each request removes the helper's context in a finally block.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidOrganizationCodeException;
import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.apps.configurator.IModelBean;
import com.selnolia.api.apps.configurator.ModelNotFoundException;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.common.ConfiguratorRuntimeException;
import com.ibm.configurator.dataobjects.BOMActions;
import com.ibm.configurator.dataobjects.ClientProperty;
import com.ibm.configurator.dataobjects.Configuration;
import com.ibm.configurator.dataobjects.ConfiguratorBOMOut;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.dataobjects.ExtractPicksInput;
import com.ibm.configurator.dataobjects.ExtractPicksOutput;
import com.ibm.configurator.dataobjects.ValidateBOMInput;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.util.CheckForValidation;
import com.pelmevel.yfc.date.YTimestamp;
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
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Tag(name = "bom", description = "RESTful services to validate or process a given configuration BOM.")
@Path("/organization/{organizationCode}/bom")
public class BOMResource extends AbstractConfiguratorResource
{
	/**
	 * Acts on the VALIDATE action only. It returns either the configurator's new BOM or, when the
	 * needs-validation check finds the BOM current, the input container converted back. The
	 * logLevel parameter is accepted but not read here.
	 */
	@PUT
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Operation(
			summary = "Validate the configuration BOM",
			responses = {
					@ApiResponse(description = "ConfiguratorBOMOut", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ConfiguratorBOMOut.class))) },
			description = "The API is used to validate a configuration.\n" + 
						  "The validation process includes extracting picks from the BOM, applying these picks to the current version of the model maintained by configurator, fire rules and producing a new BOM. The picks would correspond to picks in the configurator that the user made to create the BOM. If the result of validation produces no configuration errors, BOM is considered valid. The output of validateConfiguration is a new BOM that may or may not be identical to the input passed.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
			@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response validateConfigurationBOM(
			@Parameter(description = "The organization to which the configuration relates to.", required = true) @PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The configuration BOM which needs to be validated.", required = true) ValidateBOMInput configuratorBOM,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = { "json",
					"xml" })) @QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF",
					"FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" })) @QueryParam("logLevel") String logLevel)
					throws Exception
	{
		// These two calls run before the try, so an exception from them bypasses the exception
		// mapping and the finally block below.
		ConfiguratorLogger.beginTimer(this.getClass(), "validateConfigurationBOM :API");
		ConfiguratorLogger.debug(this.getClass(), "validateConfigurationBOM :API INPUT " + configuratorBOM.toXMLString());
		Response response = null;
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		// configContext stays null in this method; it is only passed through to
		// createConfiguratorContext.
		ConfiguratorContext configContext = null;
		try
		{
			ConfiguratorServices m_services;
			// enterpriseCode is never assigned, so the validation service always receives null for
			// it.
			String enterpriseCode = null;
			String currency = configuratorBOM.getCurrency();
			String customerId = configuratorBOM.getCustomerID();
			// An empty configuration date falls back to the current time; otherwise the string is
			// converted through YFCDate.
			YTimestamp configurationDate = isVoid(configuratorBOM
					.getConfigurationDate()) ? YTimestamp
							.newTimestamp(System.currentTimeMillis())
					: YFCDate.getYFCDate(configuratorBOM.getConfigurationDate()).getYTimestamp();
			boolean ignoreCustomerEntitlements = configuratorBOM
					.isIgnoreCustomerEntitlements();
			String buyerUserId = configuratorBOM.getBuyerUserId();
			String language = configuratorBOM.getLanguage();
			String country = configuratorBOM.getCountry();
			String variant = configuratorBOM.getVariant();
			String firingPhase = configuratorBOM.getFiringPhase();
			// Validate the input BOM.
			validateConfiguratorBOM(country, language, currency, organizationCode, responseFormat);
			// Creating Configurator Context
			List<ClientProperty> clientPropertyList = configuratorBOM
					.getClientProperties();
			// From here on the helper holds a context for this request, which the finally block
			// removes on every exit path.
			m_services = createConfiguratorContext(helper, configContext,
					language, country, variant, buyerUserId, currency,
					organizationCode, customerId, clientPropertyList);
			BOMActions action = configuratorBOM.getAction();
			// A missing action is reported as bad request YIC10000, with the error parameter
			// carrying the action field's external property name as resolved on ValidateBOMInput.
			if (isVoid(action))
			{
				List<ErrorDetails.Parameter> errorParams = new ArrayList<>();
				String name = "action";
				String externalPropertyName = resolveExternalPropertyName(name,
						ValidateBOMInput.class, null);
				errorParams.add(new ErrorDetails.Parameter(externalPropertyName, null));
				handleBadRequestException(
						"YIC10000", errorParams);
			}
			switch (action)
			{
				case VALIDATE :
					// Convert the input BOM to LineItemContainer
					ILineItemContainer container = configuratorBOMToLineItemContainer(configuratorBOM);
					ILineItemContainer outContainer = null;
					// The flag is a string. Null, or any text Boolean.parseBoolean does not read
					// as true, leaves outContainer null and so forces the full service validation
					// below.
					String getNeedsValidation = configuratorBOM.getNeedsValidation();
					if (getNeedsValidation != null)
					{
						boolean getNeedsValidationFlag = Boolean.parseBoolean(getNeedsValidation);
						if (getNeedsValidationFlag)
						{
							// The three timestamps are parsed only on this path. A missing or
							// non-numeric value throws NumberFormatException, which the generic
							// catch wraps as YIC10009.
							long bomModifyTime = Long.parseLong(configuratorBOM.getModifyTime());
							long effStartTime = Long.parseLong(configuratorBOM.getEffectiveStartTime());
							long effEndTime = Long.parseLong(configuratorBOM.getEffectiveEndTime());
							IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
							// Set firing phase to null to get IModelBean regardless of firing phase 
							// is earlier set for other purpose.						
							configurator.setFiringPhase(null);
							IModelBean model = configurator.getModel(organizationCode,
							configuratorBOM.getModelName());
							// The effective start and end times fill the parameters
							// getNeedsValidation calls bomCreatets and DBdateTime. A false result
							// makes the converted input container the output and skips the service
							// call.
							boolean needsValidation =  getNeedsValidation(model, configuratorBOM, bomModifyTime, effStartTime, effEndTime);
							if (!needsValidation)
							{
								outContainer = container;
							}
							// The model is released once the decision is made; it is not used by
							// the service call.
							configurator.releaseModel(model);
						}
					}
					// parseBoolean treats null or any text other than "true", ignoring case, as
					// false, so by default the full validated BOM is returned.
					boolean ignoreValidatedBOM = Boolean.parseBoolean (configuratorBOM.getIgnoreValidatedBOM()) ;
					// Still null when no needs-validation flag was sent, when it was false, or
					// when the model check asked for validation.
					if (outContainer == null)
					{
						// Get catalog org code.
						String catalogOrgCode = resolveCatalogOrganization(organizationCode);
						// Call validateConfigurationBom() of the Configurator
						// service.
						outContainer = m_services
								.validateConfigurationBom(container, currency,
										customerId, enterpriseCode,
										organizationCode, language, country,
										catalogOrgCode, configurationDate,
										ignoreCustomerEntitlements, firingPhase, ignoreValidatedBOM);
					}
					// Convert the LineItemContainer to ConfiguratorBOM, which
					// is to be send as response.
					ConfiguratorBOMOut configuratorBOMOut = null;
					// With ignoreValidatedBOM the response carries only header fields and no
					// lines. This also applies when validation was skipped and the container is
					// the converted input.
					if (ignoreValidatedBOM)
					{
						configuratorBOMOut = lineItemContainerToMesaagesOnlyConfiguratorBOM(outContainer);
					}
					else
					{
						 configuratorBOMOut = lineItemContainerToConfiguratorBOM(outContainer);
					}
					// Currency and customer ID are copied from the request, not read from the
					// container.
					configuratorBOMOut.setCurrency(currency);
					configuratorBOMOut.setCustomerID(customerId);
					// Generate Response.
					response = generateResponse(responseFormat,
							configuratorBOMOut);
					ConfiguratorLogger.debug(this.getClass(), "validateConfigurationBOM :API OUTPUT " + configuratorBOMOut.toXMLString());
					break;
				// Any action other than VALIDATE yields error YIC10022 with HTTP 500 rather than a
				// bad request.
				default :
					response = handleException(responseFormat, null,
							"YIC10022",
							ConfiguratorHttpStatus.HTTP_500);
					break;
			}
		}
		catch (InvalidModelLocaleException ex1)
		{
			// Locale, organization and model lookup failures become 404 responses with codes
			// YIC10010, YIC10024 and YIC10013 respectively.
			response = handleException(responseFormat, ex1,
					"YIC10010",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (InvalidOrganizationCodeException ex2)
		{
			response = handleException(responseFormat, ex2,
					"YIC10024",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (InvalidModelPathException | ModelNotFoundException ex3)
		{
			response = handleException(responseFormat, ex3,
					"YIC10013",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (YFCException | ConfiguratorRuntimeException ye)
		{
			// These exceptions and WebApplicationException pass through unchanged so their own
			// codes and statuses survive; any other exception is wrapped with YIC10009.
			throw ye;
		}
		catch (WebApplicationException wae)
		{
			throw wae;
		}
		catch (Exception e)
		{
			throw new YFCException(e, "YIC10009");
		}
		finally
		{
			// Runs on every exit, including rethrown exceptions, so the context set up for this
			// request does not outlive it.
			helper.removeContext();
			ConfiguratorLogger.endTimer(this.getClass(),
					"validateConfigurationBOM:API");
		}
		return response;
	}

	/**
	 * Copies only the model name, version, container-only flag and error flag from the container
	 * into a new output object; no line items are carried over.
	 */
	protected ConfiguratorBOMOut lineItemContainerToMesaagesOnlyConfiguratorBOM(ILineItemContainer container)
	{
		ConfiguratorBOMOut bom = (ConfiguratorBOMOut)OMWrapper.getObject(ConfiguratorBOMOut.class);
		bom.setModelName(container.getModelName());
		bom.setVersion(container.getVersionNumber());
		bom.setContainerOnly(container.getIsContainerOnly());
		bom.setErrors(container.getHasErrors());
		return bom;
	}
	
	/**
	 * Returns true when the BOM must go through full validation, and false when it can be returned
	 * as submitted.
	 */
	private boolean getNeedsValidation(IModelBean model, ValidateBOMInput configuratorBOM, long bomModifyts, long bomCreatets, long DBdateTime)
	{
		/*
		 If the BOM was modified after the model, walk the model to check whether
		 the items used by the BOM changed since then.
		 */
		boolean toReturn = true;
		// Only a BOM modified strictly after the model's last change can skip validation. With a
		// model last modified at 1500, a BOM modify time of 2000 goes on to the walk, while 1500
		// or 1000 returns true at once.
		if (bomModifyts > model.getLastModified())
		{
			toReturn = false;
		}
		if (toReturn == false)
		{
			// The walker receives the model, the whole input BOM and the two remaining timestamps,
			// and its result replaces the provisional false.
			CheckForValidation validator = new CheckForValidation(model, configuratorBOM, bomCreatets, DBdateTime);
			try {
				validator.doWalk();
			} catch (ConfiguratorException e) {
				// A failed walk is printed and treated as needing validation, so an error never
				// lets a BOM skip the configurator.
				e.printStackTrace();
				return true;
			}
			toReturn = validator.getNeedsValidation();
		}
		return toReturn;
	}
	
	/**
	 * Converts a submitted BOM into a Configuration of picks through extractPicksFromConfigBom.
	 * Unlike validation it has no action field and no skip check, and logLevel is not read.
	 */
	@PUT
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Path("/configuration")
	@Operation(
			summary = "Extract picks from configuration BOM",
			responses = {
					@ApiResponse(description = "ExtractPicksOutput", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ExtractPicksOutput.class))) },
			description = 	"The API is used to construct a set of picks from a configurator BOM.\n" + 
							"This API accepts a BOM as the input and returns the corresponding user picks for it.")
	@ApiResponses({ @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
			@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response extractPicksFromConfigurationBOM(
			@Parameter(description = "The organization to which the configuration relates to.", required = true) @PathParam("organizationCode") String organizationCode,
			@Parameter(description = "This parameter contains a configuration BOM, extracting picks from this BOM.", required = true) ExtractPicksInput configuratorBOM,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = { "json",
					"xml" })) @QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF",
					"FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" })) @QueryParam("logLevel") String logLevel)
					throws Exception
	{
		ConfiguratorLogger.beginTimer(this.getClass(),
				"extractPicksFromConfigurationBOM :API");
		Response response = null;
		// bom refers to the same object as configuratorBOM; both names are used below.
		ExtractPicksInput bom = configuratorBOM;
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		ConfiguratorContext configContext = null;		

		try
		{
			String language = bom.getLanguage();
			String country = bom.getCountry();
			String currency = bom.getCurrency();
			String customerId = bom.getCustomerID();
			YTimestamp configurationDate = isVoid(bom.getConfigurationDate()) ? YTimestamp.newTimestamp(System.currentTimeMillis()) :  YFCDate.getYFCDate(bom.getConfigurationDate()).getYTimestamp();
			boolean ignoreCustomerEntitlements = bom.isIgnoreCustomerEntitlements();
			String buyerUserId = bom.getBuyerUserId();
			// No variant is read from the input, so the context is always created with a null
			// variant.
			String variant = null;
			// Validate the input BOM.
			validateConfiguratorBOM(country, language, currency, organizationCode, responseFormat);
			// Creating Configurator Context
			List<ClientProperty> clientPropertyList = configuratorBOM
					.getClientProperties();
			ConfiguratorServices m_services  = createConfiguratorContext(helper,
					configContext, language, country, variant, buyerUserId,
					currency, organizationCode, customerId, clientPropertyList);
			ILineItemContainer container = null;
			// The Configuration returned by the service is rendered directly as the response body.
			Configuration config = null;
			// Convert the input BOM to LineItemContainer.
			container = configuratorBOMToLineItemContainer(bom);
			// Get catalog org code.
			String catalogOrgCode = resolveCatalogOrganization(organizationCode);
			// Calling the Extract picks from BOM service.
			config = m_services
					.extractPicksFromConfigBom(container, catalogOrgCode, language,
							country, configurationDate,
							ignoreCustomerEntitlements, customerId, currency ,false);
			// Generate the Response.
			response = generateResponse(responseFormat, config);
		}
		catch (InvalidModelLocaleException ex1)
		{
			// Same 404 mapping as validation, except that ModelNotFoundException has no dedicated
			// catch here and reaches the later handlers.
			response = handleException(responseFormat, ex1,
					"YIC10010",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (InvalidOrganizationCodeException ex2)
		{
			response = handleException(responseFormat, ex2,
					"YIC10024",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (InvalidModelPathException ex3)
		{
			response = handleException(responseFormat, ex3,
					"YIC10013",
					ConfiguratorHttpStatus.MODEL_HTTP_404);
		}
		catch (YFCException | ConfiguratorRuntimeException ye)
		{
			// Exceptions that already carry a configurator code are rethrown as they are; anything
			// else becomes YIC10009.
			throw ye;
		}
		catch (WebApplicationException wae)
		{
			throw wae;
		}
		catch (Exception e)
		{
			throw new YFCException(e, "YIC10009");
		}
		finally
		{
			// Removes the helper's context and closes the timer whether the extraction succeeded
			// or threw.
			helper.removeContext();
			ConfiguratorLogger.endTimer(this.getClass(),
					"extractPicksFromConfigurationBOM:API");
		}
		return response;
	}
}
