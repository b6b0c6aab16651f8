/*
 * Serves read-only configurator model data over REST under an organization path: one model's
 * hierarchy, or the models and model groups under a group path, returned as JSON or XML. Each full
 * handler first validates its inputs. It then builds a configurator context through a per-request
 * helper and calls ConfiguratorServices with a resolved catalog organization and depth. It maps
 * the result or a known service exception to a Response and, in a finally block, removes the
 * helper's context and ends a named timer. The shorter routes only reshape their inputs and call
 * the longer overloads as plain Java methods. A main method drives the listing service outside a
 * request and prints the result as XML.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.InvalidModelLocaleException;
import com.selnolia.api.apps.configService.InvalidModelPathException;
import com.selnolia.api.apps.configService.InvalidOrganizationCodeException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.ModelAndModelGroupList;
import com.ibm.configurator.dataobjects.Models;
import com.ibm.configurator.jackson.annotation.introspector.XmlAnnotationIntrospector;
import com.ibm.configurator.jackson.serializer.ModelGroupSerializer;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.pelmevel.yic.business.YICConfiguratorInitHelper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Every route below inherits the organizationCode path segment from this class-level path.
 * Response building, context creation, validation and error helpers come from
 * AbstractConfiguratorResource.
 */
@Tag(name = "models", description = "RESTful services to fetch model information.")
@Path("/organization/{organizationCode}")
public class ModelResourceService extends AbstractConfiguratorResource {

	/**
	 * Flat model route. The model name may carry its group path, so this method only splits the
	 * name and hands off to the model-group overload, which does all validation, service work and
	 * error mapping.
	 */
	@GET
	@Produces({"application/json", "application/xml"})
	@Path("/models/{modelName}")
	@Operation(summary = "Get model.", 
			responses = @ApiResponse(description = "Model",
			content = @Content(mediaType = "application/json", schema = @Schema(implementation = Model.class))),
			description = "The API returns the hierarchical representation of the model. (This API will not return OCG or OIG)")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.")
			})
	public Response getModelDetails(
			@Parameter(description="The organization to which the model belongs.", required = true)			
			@PathParam("organizationCode") String organizationCode,
			
			@Parameter(description="The name of the model to be retrieved.", required = true)
			@PathParam("modelName") String modelName,
			
			@Parameter(description="The language identifier for the model." , required = true)
			@QueryParam("language") String language,	
			
			@Parameter(description="The country identifier for the model." , required = true)
			@QueryParam("country") String country,
			
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
            @QueryParam("variant") String variant,
            
			@Parameter(description="The elements to be excluded from the API output. Allowed values:"
                    + "  <code>Optionclass, Optionitem, Property, Tab</code>."
                    + " In order to exclude multiple elements, a list of comma-separated values can be provided as input."
                    + " The API excludes Optionclass and Optionitem only if its child elements are also specified in exclusion list."
                    + " In order to filterOptionitemelement(s) which has a set of properties associated to it, bothOptionitemandPropertyhas to be excluded by specifying them in the exclude list."
                    + " For eg:<code>Optionitem,Property</code>"
                    ,required = false)            
           @QueryParam("exclude") String exclude,
            
			@Parameter(description="The depth of items within the model that should be retrieved. If attribute is set to -1, the entire depth of the model will be returned. Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,	
			
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\"."
	                + " Valid values include \"json\" and \"xml\" without the quotes."
	                + " If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response."
	                + " If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", 
	               required = false, schema = @Schema(allowableValues = {"json", "xml"}))
			@QueryParam("responseFormat") String responseFormat,	
			
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = {"OFF","FATAL","ERROR","WARN","INFO","TIMER","DEBUG","TRACE"}))
			@QueryParam("logLevel") String logLevel
			) {
		
		// A dotted model name carries its model group path before the last dot
		String modelGroupPath = null;
		// A null or empty name skips the split and is forwarded unchanged, with modelGroupPath
		// left null.
		if(modelName != null && modelName.length() > 0) {
			// The last dot is used, so nested group paths stay whole. For "G1.G2.Chair", sepPos is
			// 5.
			int sepPos = modelName.lastIndexOf(".");
			if(sepPos != -1) {
				// With the example above, the group path becomes "G1.G2", keeping the dotted form
				// that the group route also accepts.
				modelGroupPath = modelName.substring(0, sepPos);
				// Here the name becomes "Chair". A name with no dot keeps its full value and a
				// null group path.
				modelName = modelName.substring(sepPos+1);
			}
		}
		// This is a direct method call, not a new HTTP request, so the overload's timer,
		// validation and finally cleanup each run once for this request.
		return getModelDetails(organizationCode, modelGroupPath, modelName, language, country, variant, exclude, depth, responseFormat, logLevel);		
	}

	/**
	 * Main model-details handler. Only locale, organization and path failures from getModelObject
	 * become 404 responses. A WebApplicationException is logged and rethrown, and any other
	 * exception becomes a 500 response.
	 */
	@GET
	@Produces({"application/json", "application/xml"})
	@Path("/model_groups/{modelGroupPath}/models/{modelName}")
	@Operation(summary = "Get model in a model group.", 
			responses = @ApiResponse(description = "Model",
			content = @Content(mediaType = "application/json", schema = @Schema(implementation = Model.class))),
			description = "The API returns the hierarchical representation of the model that belongs to the model group specified. (This API will not return OCG or OIG)")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.")
			})
	public Response getModelDetails(
			@Parameter(description="The organization to which the model belongs.", required = true)			
			@PathParam("organizationCode") String organizationCode,
			
			@Parameter(description="The path of the model group to which the model belongs. The path should be of the format \"ModelGroup1.ModelGroup2.ModelGroup3\".", required = true)
			@PathParam("modelGroupPath") String modelGroupPath,	
			
			@Parameter(description="The name of the model to be retrieved.", required = true)
			@PathParam("modelName") String modelName,
			
			@Parameter(description="The language identifier for the model." , required = true)
			@QueryParam("language") String language,	
			
			@Parameter(description="The country identifier for the model." , required = true)
			@QueryParam("country") String country,
			
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
            @QueryParam("variant") String variant,
            
			@Parameter(description="The elements to be excluded from the API output. Allowed values:"
                    + "  <code>Optionclass, Optionitem, Property, Tab</code>."
                    + " In order to exclude multiple elements, a list of comma-separated values can be provided as input."
                    + " The API excludes Optionclass and Optionitem only if its child elements are also specified in exclusion list."
                    + " In order to filterOptionitemelement(s) which has a set of properties associated to it, bothOptionitemandPropertyhas to be excluded by specifying them in the exclude list."
                    + " For eg:<code>Optionitem,Property</code>"
                    ,required = false)            
           @QueryParam("exclude") String exclude,
            
			@Parameter(description="The depth of items within the model that should be retrieved. If attribute is set to -1, the entire depth of the model will be returned. Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,
			
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\"."
		                + " Valid values include \"json\" and \"xml\" without the quotes."
		                + " If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response."
		                + " If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", 
		               required = false, schema = @Schema(allowableValues = { "json", "xml" }))
			@QueryParam("responseFormat") String responseFormat,
			
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = {"OFF","FATAL","ERROR","WARN","INFO","TIMER","DEBUG","TRACE"}))
			@QueryParam("logLevel") String logLevel
			) {
		
		// The label must match the endTimer call in the finally block so that the two calls pair
		// up.
		ConfiguratorLogger.beginTimer(getClass(), "modelDetails:API");
		
		// Validation runs before any context exists. Bad input is reported as YIC10000 through
		// handleBadRequestException, so nothing below runs for it.
		validateParameters(organizationCode, language, country, responseFormat);
			
		// The group path and model name, which may be null, are combined into the single path
		// string that getModelObject looks up.
		String modelPath = buildModelPath(modelGroupPath, modelName);
		
		Response response = null;
		// A new helper is made for each request, so its context is scoped to this call and is
		// cleared in the finally block.
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		// This null is what createConfiguratorContext receives; it is not reassigned here.
		ConfiguratorContext configContext = null;
		try {
			// The only request values passed are language, country, variant and organizationCode;
			// the other slots are null.
			ConfiguratorServices m_services = createConfiguratorContext(helper, configContext, language, country, variant, null, null, organizationCode, null, null);
			// Turns the comma-separated exclude list, such as "Optionitem,Property", into the node
			// filter given to the service.
			ModelNodeFilter filter = buildExcludeFilter(exclude);
			// The service is given this resolved catalog organization, not the raw path value.
			String catalogOrgCode = resolveCatalogOrganization(organizationCode);
			// Depth arrives as a nullable query Integer. The intValue() call below relies on
			// resolveDepth returning a non-null value, for example when depth is absent.
			depth = resolveDepth(depth);
			Model model = null;
			try {
				// Argument order matters: filter, path, depth, the literal 1, language, country,
				// then the catalog organization.
				model = m_services.getModelObject(filter, modelPath, depth.intValue(), 1, language, country, catalogOrgCode);
				// The model is serialized according to responseFormat, with the Accept header and
				// JSON as fallbacks per the parameter docs.
				response = generateResponse(responseFormat, model);
			}
			catch(InvalidModelLocaleException ex1) {
				response = handleException(responseFormat, ex1, "YIC10010", ConfiguratorHttpStatus.MODEL_HTTP_404);				
			}
			catch(InvalidOrganizationCodeException ex2) {
				response = handleException(responseFormat, ex2, "YIC10024", ConfiguratorHttpStatus.MODEL_HTTP_404);				
			}
			catch(InvalidModelPathException ex3) {
				response = handleException(responseFormat, ex3, "YIC10013", ConfiguratorHttpStatus.MODEL_HTTP_404);				
			}		
		}		
		catch (WebApplicationException we) {
			ConfiguratorLogger.error(getClass(), we.getMessage(), we);
			throw we;
		}
		catch (Exception ex) {
			// Any other failure, including one from context creation or filter building, becomes a
			// 500 response with code YIC10003 and is logged with its stack trace.
			response = handleException(responseFormat, ex, "YIC10003", ConfiguratorHttpStatus.HTTP_500);
			ConfiguratorLogger.error(getClass(), ex.getMessage(), ex);
		}
		finally {
			// Cleanup runs on success, on mapped errors and on rethrow, so this request's context
			// is not left on the helper.
			helper.removeContext();
			ConfiguratorLogger.endTimer(getClass(), "modelDetails:API");
		}
		// When no exception propagates, one of the branches above has assigned response.
		return response;
	}
	
	
	/**
	 * Listing handler for a group path. It follows the same validate, context, service, respond
	 * and cleanup sequence as model details, but it takes no exclude filter. It also logs each
	 * mapped 404 exception, which the model-details handler does not.
	 */
	@Path("/model_groups/{modelGroupPath}/models")
	@GET
	@Produces({"application/json", "application/xml"})
	@Operation(summary = "Gets models and model groups list for given model group.", 
		responses = @ApiResponse(description = "Model",
		content = @Content(mediaType = "application/json", schema = @Schema(implementation = Model.class))),
			description = "It returns all the models and model groups for the supplied model group path. (This API will not return OCG or OIG)")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.")
	})
	public Response getModels(
			@Parameter(description="The organization to which the model belongs.", required = true)			
			@PathParam("organizationCode") String organizationCode,
			
			@Parameter(description="The path of the model group to which the model belongs. The path should be of the format \"ModelGroup1.ModelGroup2.ModelGroup3\".", required = true)
			@PathParam("modelGroupPath") String modelGroupPath,	
			
			@Parameter(description="The language identifier for the model." , required = true)
			@QueryParam("language") String language,
			
			@Parameter(description="The country identifier for the model." , required = true)
			@QueryParam("country") String country,
			
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
            @QueryParam("variant") String variant,
            
			@Parameter(description="Indicates the depth of traversal. If not specified, the API will return the entire depth of the model. The attribute should be an integer which is equal to or greater than -1.", required = false)
			@QueryParam("depth") Integer depth,	
			
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\"."
		                + " Valid values include \"json\" and \"xml\" without the quotes."
		                + " If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response."
		                + " If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", 
		               required = false, schema = @Schema(allowableValues = { "json", "xml" }))
			@QueryParam("responseFormat") String responseFormat,	
			
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = {"OFF","FATAL","ERROR","WARN","INFO","TIMER","DEBUG","TRACE"}))
			@QueryParam("logLevel") String logLevel
			) 
	{

		// The label must match the endTimer call in the finally block.
		ConfiguratorLogger.beginTimer(getClass(), "modelList:API");
		// Any validation error raises YIC10000 before the helper or context exist.
		validateParameters(organizationCode, language, country, responseFormat);
				
		Response response = null;
		// The group path is passed through encodePath with "." and "/" before the service sees it.
		// A null path from the /models route is passed through as well.
		modelGroupPath = encodePath(modelGroupPath, ".", "/");
		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		ConfiguratorContext configContext = null;
		try {			
			// The context is built the same way as in model details, using only locale, variant
			// and organization.
			ConfiguratorServices m_services = createConfiguratorContext(helper, configContext, language, country, variant, null, null, organizationCode, null, null);
			// As in model details, the resolved catalog organization is what the service receives.
			String catalogOrgCode = resolveCatalogOrganization(organizationCode);
			// A null depth is resolved here so that intValue() below does not unbox a null.
			depth = resolveDepth(depth);
			Models models = null;
			try {
				// Unlike getModelObject, this call takes the path first, the catalog organization
				// second, and then depth, language and country.
				models = m_services.getModelsObject(modelGroupPath, catalogOrgCode, depth.intValue(), language, country);
				response = generateResponse(responseFormat, models);
			}
			catch(InvalidModelLocaleException ex1) {
				response = handleException(responseFormat, ex1, "YIC10010", ConfiguratorHttpStatus.MODEL_HTTP_404);				
				ConfiguratorLogger.error(getClass(), ex1.getMessage(), ex1);
			}
			catch(InvalidOrganizationCodeException ex2) {
				response = handleException(responseFormat, ex2, "YIC10024", ConfiguratorHttpStatus.MODEL_HTTP_404);	
				ConfiguratorLogger.error(getClass(), ex2.getMessage(), ex2);
			}
			catch(InvalidModelPathException ex3) {
				response = handleException(responseFormat, ex3, "YIC10013", ConfiguratorHttpStatus.MODEL_HTTP_404);
				ConfiguratorLogger.error(getClass(), ex3.getMessage(), ex3);
			}				
		}
		catch (WebApplicationException we) {
			ConfiguratorLogger.error(getClass(), we.getMessage(), we);
			throw we;
		}
		catch (Exception ex) {
			// Anything unmapped becomes YIC10003 with HTTP 500.
			response = handleException(responseFormat, ex, "YIC10003", ConfiguratorHttpStatus.HTTP_500);
			ConfiguratorLogger.error(getClass(), ex.getMessage(), ex);
		}
		finally {
			// This runs on every exit from the try, including the rethrow.
			helper.removeContext();
			ConfiguratorLogger.endTimer(getClass(), "modelList:API");			
		}
		return response;
	}
		
	/**
	 * Root listing route. It has the same parameters as the group listing but no group path
	 * segment.
	 */
	@Path("/models")
	@GET
	@Produces({"application/json", "application/xml"})
	@Operation(summary = "Gets models and model groups list. (This API will not return OCG or OIG)", 
		responses = @ApiResponse(description = "Model",
		content = @Content(mediaType = "application/json", schema = @Schema(implementation = Model.class))),
			description = "It returns all models and model groups.")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.")
	})
	public Response getModels(
			@Parameter(description="The organization to which the model belongs.", required = true)			
			@PathParam("organizationCode") String organizationCode,
						
			@Parameter(description="The language identifier for the model." , required = true)
			@QueryParam("language") String language,
			
			@Parameter(description="The country identifier for the model." , required = true)
			@QueryParam("country") String country,
			
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
            @QueryParam("variant") String variant,
            
			@Parameter(description="Indicates the depth of traversal. If not specified, the API will return entire depth of the model. The attribute should be an integer which is equal to or greater than -1", required = false)
			@QueryParam("depth") Integer depth,	
			
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\"."
		                + " Valid values include \"json\" and \"xml\" without the quotes."
		                + " If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response."
		                + " If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", 
		               required = false, schema = @Schema(allowableValues = { "json", "xml" }))
			@QueryParam("responseFormat") String responseFormat,	
			
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = {"OFF","FATAL","ERROR","WARN","INFO","TIMER","DEBUG","TRACE"}))
			@QueryParam("logLevel") String logLevel
			) 
	{
		// The plain Java call passes a null group path, so the overload's encodePath and
		// getModelsObject receive null; validation, timing and cleanup all happen there.
		return getModels(organizationCode, null, language, country, variant, depth, responseFormat, logLevel);		
	}
	
	/**
	 * Collects errors for the organization, locale and format (the last two checks are passed as
	 * null). Any non-empty list raises YIC10000 with the offending parameters. It is protected so
	 * a subclass can change the checks.
	 */
	protected void validateParameters(String organizationCode, String language, String country, String responseFormat) {
		List<ErrorDetails.Parameter> errorParams = getValidationErrors(organizationCode, language, country, responseFormat, null, null);
		if(errorParams.size() > 0) {
			handleBadRequestException("YIC10000", errorParams);
		}
	}	
	
	/**
	 * Standalone driver. It initializes the resource, builds a context outside any HTTP request,
	 * lists every model under an empty group path at depth -1 for a fixed organization and locale,
	 * and prints the listing as indented XML.
	 */
	public static void main(String args[]) throws Exception {		
		
		ModelResourceService mr = new ModelResourceService();
		// init() runs before createConfiguratorContext is called on this instance.
		mr.init();

		YICConfiguratorInitHelper helper = new YICConfiguratorInitHelper();
		ConfiguratorContext configContext = null;
		// The context is read from ContextHolder and cast; unlike the handlers, this path passes a
		// possibly non-null context.
		configContext = (ConfiguratorContext) ContextHolder.get();
		// The organization slot is null here, and the raw organization code goes straight to the
		// service calls below without resolveCatalogOrganization.
		ConfiguratorServices m_services = mr.createConfiguratorContext(helper, configContext, "en", "US", null, null, null, null, null, null);
		String modelGroupPath = "";
		String organizationCode = "matrix";
		int depth = -1;
		String language = "en";
		String country = "US";
		m_services.getModels(modelGroupPath, organizationCode, depth, language, country);
	
		// The typed Models result is what is serialized below.
		Models models = m_services.getModelsObject(modelGroupPath, organizationCode, depth, language, country);
		
		// With default wrapping off, list properties are written as repeated elements without an
		// extra wrapper element.
		JacksonXmlModule module = new JacksonXmlModule(); 
		module.setDefaultUseWrapper(false);
		XmlMapper xmlMapper = new XmlMapper(module);
		// WRAP_ROOT_VALUE is disabled so the output has no extra root element named after the
		// type; INDENT_OUTPUT makes it pretty-printed.
		xmlMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, false);
		xmlMapper.enable(SerializationFeature.INDENT_OUTPUT);
		
		// Values of ModelAndModelGroupList are written by ModelGroupSerializer. The serializer is
		// added to the module before registerModule is called.
		module.addSerializer(ModelAndModelGroupList.class, new ModelGroupSerializer());
		xmlMapper.registerModule(module);
		
		// This replaces the mapper's annotation introspector, so XmlAnnotationIntrospector decides
		// how annotations on the data objects shape the XML.
		xmlMapper.setAnnotationIntrospector(new XmlAnnotationIntrospector());
		
		// The result goes to standard output, not to an HTTP Response.
		xmlMapper.writeValue(System.out, models);
	}

}
