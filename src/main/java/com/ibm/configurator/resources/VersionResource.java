/*
 * Serves the product version at /version by reading a VersionInfo from VersionManager and
 * returning it with status OK in the requested json or xml format. An IOException from the read is
 * passed to the inherited handleException with error code YIC10003 and status 500.
 */
package com.ibm.configurator.resources;

import com.ibm.configurator.dataobjects.VersionInfo;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.utils.VersionManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Tag(name = "version", description = "RESTful services to fetch version information.")
@Path("/version")
public class VersionResource extends AbstractBaseResource {

	@GET
	@Produces({ "application/json", "application/xml" })
	@Operation(summary = "Get Version.",
			description = "The API returns the product version info.",
			responses = { @ApiResponse(description = "Version Info", content = @Content(mediaType = "application/json", schema = @Schema(implementation = VersionInfo.class))) })
	@ApiResponses(value = { @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.") })
	public Response getVersion(
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat) {
		// Starts as null, so it is still null if getVersion throws.
		VersionInfo version = null;
		try {
			version = VersionManager.getVersion();
		} catch (IOException e) {
			// If handleException returns normally instead of throwing, its result is not used
			// here. Execution then continues to the OK response below with version still null.
			handleException(responseFormat, e, "YIC10003", ConfiguratorHttpStatus.HTTP_500);
		}
		// Reached after a successful read, or after the catch when handleException returns. In
		// both cases the status passed is OK.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, version, ConfiguratorHttpStatus.OK);
	}

}
