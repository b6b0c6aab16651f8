/*
 * Reports where the configurator's repositories live, as name and path pairs read from
 * RepositoryHelper on every request, with nothing cached in this class. The root endpoint returns
 * all six entries (model, rule, property, import, export and tenants) in a Repositories wrapper.
 * The /model, /rule and /property endpoints each return one Repository built with the same name as
 * its entry in the full list. Every response is built with status OK by the inherited
 * generateResponseFromHttpStatusCodeAndRespData in the requested format, and no handler catches
 * exceptions itself.
 */
package com.ibm.configurator.resources;

import com.ibm.configurator.dataobjects.Repositories;
import com.ibm.configurator.dataobjects.Repository;
import com.ibm.configurator.repository.adapter.RepositoryHelper;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Tag(name = "repositories", description = "RESTful services to fetch repository information.")
@Path("/repositories")
public class RepositoryResource extends AbstractBaseResource {
	/**
	 * Returns the full list. No parameter filters it, so the response always holds six entries.
	 */
	@GET
	@Produces({ "application/json", "application/xml" })
	@Operation(summary = "Get Repository list.",
			description = "The API returns the list of repositories configured.",
			responses = { @ApiResponse(description = "Repositories", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Repositories.class)))

			})
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response getRepositories(
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat) {
		// The six paths are read fresh on each call, so a change reported by RepositoryHelper
		// shows up on the next request without a restart of this class.
		String modelsDirectory = RepositoryHelper.getModelRepoPath();
		String propertiesDirectory = RepositoryHelper.getPropertyRepoPath();
		String rulesDirectory = RepositoryHelper.getRuleRepoPath();
		String importDirectory = RepositoryHelper.getImportRepoPath();
		String exportDirectory = RepositoryHelper.getExportRepoPath();
		String tenantsDirectory = RepositoryHelper.getTenantRepoPath();
		// The order of the add calls, not the order of the reads above, sets the list order:
		// model, rule, property, import, export, tenants. Clients that read entries by position
		// depend on these lines staying in this order.
		Repositories repositories = new Repositories();
		repositories.getRepositories().add(buildRepository("model", modelsDirectory));
		repositories.getRepositories().add(buildRepository("rule", rulesDirectory));
		repositories.getRepositories().add(buildRepository("property", propertiesDirectory));
		repositories.getRepositories().add(buildRepository("import", importDirectory));
		repositories.getRepositories().add(buildRepository("export", exportDirectory));
		repositories.getRepositories().add(buildRepository("tenants", tenantsDirectory));
		// The status is always OK. An exception thrown by RepositoryHelper is not caught here and
		// leaves the method before a response is built.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, repositories, ConfiguratorHttpStatus.OK);
	}

	/**
	 * Copies name and path into a new Repository for each call, so entries are never shared
	 * between responses. A null path from RepositoryHelper is stored as null.
	 */
	private Repository buildRepository(String name, String path) {
		Repository repo = new Repository();
		repo.setName(name);
		repo.setPath(path);
		return repo;

	}

	/**
	 * Single-entry form of the model repository at /repositories/model.
	 */
	@GET
	@Produces({ "application/json", "application/xml" })
	@Path("/model")
	@Operation(summary = "Get Model Repository.",
			description = "The API returns the model repository information.",
			responses = { @ApiResponse(description = "Repositories", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Repositories.class))) })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response getModelRepository(
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat) {
		String modelsDirectory = RepositoryHelper.getModelRepoPath();
		// Uses the name "model", the same name as its entry in the full list, so both endpoints
		// describe this repository identically.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, buildRepository("model", modelsDirectory), ConfiguratorHttpStatus.OK);
	}

	@GET
	@Produces({ "application/json", "application/xml" })
	@Path("/rule")
	@Operation(summary = "Get Rule Repository.",
			description = "The API returns the rule repository information.",
			responses = { @ApiResponse(description = "Repositories", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Repositories.class))) })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response getRuleRepository(
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat) {
		String rulesDirectory = RepositoryHelper.getRuleRepoPath();
		// Same pattern for the rule repository. The name "rule" matches its entry in the full
		// list.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, buildRepository("rule", rulesDirectory), ConfiguratorHttpStatus.OK);
	}

	@GET
	@Produces({ "application/json", "application/xml" })
	@Path("/property")
	@Operation(summary = "Get Property Repository.",
			description = "The API returns the property repository information.",
			responses = { @ApiResponse(description = "Repositories", content = @Content(mediaType = "application/json", schema = @Schema(implementation = Repositories.class))) })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response getPropertyRepository(
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat) {
		String propertiesDirectory = RepositoryHelper.getPropertyRepoPath();
		// Same pattern for the property repository. The name "property" matches its entry in the
		// full list.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, buildRepository("property", propertiesDirectory), ConfiguratorHttpStatus.OK);
	}

}
