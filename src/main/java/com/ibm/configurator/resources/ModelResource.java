package com.ibm.configurator.resources;

import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.Models;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Defines JAX-RS annotations for the RESTful model resource API.
 * 
 */
@Tag(name = "models", description = "RESTful services to fetch model information.")
@Path("/organization/{organizationCode}")
public interface ModelResource {

	/**
	 * Called to retrieve details of a specific model.
	 * 
	 * @param organizationCode
	 *            The organization to which the requested model belongs.
	 * @param modelName
	 *            The name of the model for which the request is to be
	 *            executed.
	 * @param depth
	 *            An optional integer number. If the attribute is not set or is
	 *            -1, the entire depth of the model will be returned.
	 *            Otherwise, the attribute should be an integer > 0 that
	 *            specifies how deep the traversal should continue.
	 * @param responseFormat
	 *            The content type that should be provided. Valid values include
	 *            "json" and "xml".
	 * 
	 * @return A JAX-RS response object.
	 * 
	 * @throws Exception
	 *             Indicates that an error occurred during the execution of the
	 *             request.
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Path("/models/{modelName}")
	@Operation(summary = "Get model."
	, responses = {
			@ApiResponse(
					description = "Model",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Model.class))
					)
	}
	, description = "The API returns the hierarchical representation of the model.")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })
	Response getModelDetails(
			@Parameter(description = "The organization to which the model belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The name of the model that should be retrieved.", required = true)
			@PathParam("modelName") String modelName,
			@Parameter(description = "The country identifier for the model.", required = false)
			@QueryParam("country") String country,
			@Parameter(description = "The language identifier for the model.", required = false)
			@QueryParam("language") String language,
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
			@QueryParam("variant") String variant,
			@Parameter(description = "The filter identifier for include/exclude filter", required = false)
			@QueryParam("filterId") String filterId,
			@Parameter(description = "The depth of items within the model that should be retrieved. "
					+ "If attribute is not set or is -1, the entire depth of the model will be returned. "
					+ "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". " + 
					"Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine" + 
					" the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false)
			@QueryParam("responseFormat") String responseFormat)
			throws Exception;

	/**
	 * Called to retrieve details of a specific model.
	 * 
	 * @param organizationCode
	 *            The organization to which the requested model belongs.
	 * @param modelGroupPath
	 *            The complete path to the model's model group. The path should
	 *            take the form "ModelGroup1.ModelGroup2.ModelGroup3".
	 * @param modelName
	 *            The name of the model for which the request is to be
	 *            executed.
	 * @param depth
	 *            An optional integer number. If the attribute is not set or
	 *            is -1, the entire depth of the model will be returned.
	 *            Otherwise, the attribute should be an integer > 0 that
	 *            specifies how deep the traversal should continue.
	 * @param responseFormat
	 *            The content type that should be provided. Valid values
	 *            include "json" and "xml".
	 * 
	 * @return A JAX-RS response object.
	 * 
	 * @throws Exception
	 *             Indicates that an error occurred during the execution of
	 *             the request.
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Path("/model_groups/{modelGroupPath}/models/{modelName}")
	@Operation(summary = "Get model belonging to a model group."
	, responses = {
			@ApiResponse(
					description = "",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Model.class))
					)
	}
	, description = "The API returns the hierarchical representation of the model that belongs to the model group specified.")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })

	Response getModelDetails(
			@Parameter(description = "The organization to which the model belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The path of the model group to which the model belongs. "
					+ "The path should be of the format \"ModelGroup1.ModelGroup2.ModelGroup3\".", required = true)
			@PathParam("modelGroupPath") String modelGroupPath,
			@Parameter(description = "The name of the model that should be retrieved.", required = true)
			@PathParam("modelName") String modelName,
			@Parameter(description = "The country identifier for the model.", required = false)
			@QueryParam("country") String country,
			@Parameter(description = "The language identifier for the model.", required = false)
			@QueryParam("language") String language,
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
			@QueryParam("variant") String variant,
			@Parameter(description = "The filter identifier for include/exclude filter", required = false)
			@QueryParam("filterId") String filterId,
			@Parameter(description = "The depth of items within the model that should be retrieved. "
					+ "If attribute is not set or is -1, the entire depth of the model will be returned. "
					+ "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". " + 
					"Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine" + 
					" the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false)
			@QueryParam("responseFormat") String responseFormat)
			throws Exception;

	/**
	 * Called to retrieve details of models that belong to a specific model
	 * group.
	 * 
	 * @param organizationCode
	 *            The organization to which the requested model belongs.
	 * @param modelGroupPath
	 *            The complete path to the model group for which the models
	 *            will be returned. The path should take the form
	 *            "Organization\ModelGroup1\ModelGroup2\ModelGroup3" where
	 *            "Organization" is the organization unique identifier of the
	 *            organization to which the requested model group belongs.
	 * @param depth
	 *            An optional integer number. If the attribute is not set or
	 *            is -1, the entire depth of the model and model group
	 *            hierarchy will be returned. Otherwise, the attribute should
	 *            be an integer > 0 that specifies how deep the traversal
	 *            should continue.
	 * @param responseFormat
	 *            The content type that should be provided. Valid values
	 *            include "json" and "xml".
	 * 
	 * @return A JAX-RS response object.
	 * 
	 * @throws Exception
	 *             Indicates that an error occurred during the execution of
	 *             the request.
	 */
	@GET
	@Path("/model_groups/{modelGroupPath}/models")
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Operation(summary = "Gets models and model groups list for given model group."
	, responses = {
			@ApiResponse(
					description = "",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Models.class))
					)
	}
	, description = "It returns all the models and model groups for the supplied model group path.")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })
	Response getModels(
			@Parameter(description = "The organization to which the model belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The path of the model group to which the model and group list belongs. "
					+ "The path should be of the format \"Organization\\ModelGroup1\\ModelGroup2\\ModelGroup3\".", required = true)
			@PathParam("modelGroupPath") String modelGroupPath,
			@Parameter(description = "The country identifier for the model.", required = false)
			@QueryParam("country") String country,
			@Parameter(description = "The language identifier for the model.", required = false)
			@QueryParam("language") String language,
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
			@QueryParam("variant") String variant,
			@Parameter(description = "The depth of items within the model that should be retrieved. "
					+ "If attribute is not set or is -1, the entire depth of the model will be returned. "
					+ "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". " + 
					"Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine" + 
					" the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false)
			@QueryParam("responseFormat") String responseFormat)
					throws Exception;

	/**
	 * Called to retrieve details of all models of given organization.
	 * 
	 * @param organizationCode
	 *            The organization for which the requested models, model groups belong. "Organization" is the organization 
	 *            unique identifier of the organization to which the requested model group belongs.
	 * @param depth
	 *            An optional integer number. If the attribute is not set or
	 *            is -1, the entire depth of the model and model group
	 *            hierarchy will be returned. Otherwise, the attribute should
	 *            be an integer > 0 that specifies how deep the traversal
	 *            should continue.
	 * @param responseFormat
	 *            The content type that should be provided. Valid values
	 *            include "json" and "xml".
	 * 
	 * @return A JAX-RS response object.
	 * 
	 * @throws Exception
	 *             Indicates that an error occurred during the execution of
	 *             the request.
	 */
	@GET
	@Path("/models")
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Operation(summary = "Gets models and model groups list."
	, responses = {
			@ApiResponse(
					description = "",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Models.class))
					)
	}
	, description = "It returns all models and model groups.")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })
	Response getModels(
			@Parameter(description = "The organization to which the model belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The country identifier for the model.", required = false)
			@QueryParam("country") String country,
			@Parameter(description = "The language identifier for the model.", required = false)
			@QueryParam("language") String language,
			@Parameter(description = "The variant attribute denotes the variant (dialect) of the Language input.", required = false)
			@QueryParam("variant") String variant,
			@Parameter(description = "The depth of items within the model that should be retrieved. "
					+ "If attribute is not set or is -1, the entire depth of the model will be returned. "
					+ "Otherwise, the attribute should be an integer number > 0 that specifies how deep the traversal should continue.", required = false)
			@QueryParam("depth") Integer depth,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". " + 
					"Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine" + 
					" the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false)
			@QueryParam("responseFormat") String responseFormat)
					throws Exception;
}
