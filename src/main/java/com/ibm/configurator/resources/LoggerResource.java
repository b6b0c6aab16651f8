package com.ibm.configurator.resources;

import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.logger.LoggerUtil;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Level;

/**
 * 
 * RESTful resource to dynamically update the logger configuration.
 *
 */
@Tag(name = "logger", description = "RESTful services to dynamically update logger configuration")
@Path("/organization/{organizationCode}/logger")
public class LoggerResource extends AbstractConfiguratorResource {

	/**
	 * Changes the logger level for the whole process, not just this organization, and answers in
	 * XML whatever the client asked for.
	 */
	@PUT
	@Path("/level/{logLevel}")
	@Operation(summary = "value"
	, responses = {
			@ApiResponse(
					description = "Model",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Model.class))
					)
	}
	, description = "notes")
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })
	public Response setLogLevel(
			@Parameter(description = "The organization code for which the log level is updated", required = true) @PathParam("organizationCode") String organizationCode, 
			@Parameter(schema = @Schema(implementation = String.class, allowableValues = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" }), description = "The log level.", required = false)
			@PathParam("logLevel") String logLevel) {
		initLoggerContext(organizationCode, logLevel, "setLogLevel");		
		String msg = null;
		// LoggerUtil maps the name to a level; an unknown or missing name yields null.
		Level newLevel = LoggerUtil.getLogLevel(logLevel);
		if (newLevel != null) {
			ConfiguratorLogger.info(getClass(), "Setting the logLevel to "+logLevel);	
			msg = "Level set to "+logLevel;
		} else {
			// An invalid name leaves logging as it is, and msg stays null so the reply reports an
			// error.
			ConfiguratorLogger.info(getClass(), "Invalid log level passed");			
			return generateResponse("xml", msg);
		}
		// The new level takes effect before the response is built.
		ConfiguratorLogger.updateLoggerLevels(newLevel);
		ConfiguratorLogger.info(getClass(), "Log level set to "+newLevel);	
		return generateResponse("xml", msg);
	}



	/**
	 * Generates a JAX-RS response from a status message.
	 * 
	 * @param responseFormat
	 *            The content type that should be provided. Valid values include
	 *            "json" and "xml".
	 * @param msg
	 *            The message to return; when null, an error status with an
	 *            "Invalid logLevel" message is returned instead.
	 * 
	 * @return A JAX-RS response object including the message and http status code.
	 */
	private Response generateResponse(String responseFormat, String msg) {

		// A null message means the requested level was not recognised; it becomes a 500 carrying
		// "Invalid logLevel".
		ConfiguratorHttpStatus httpStatus = ConfiguratorHttpStatus.MODEL_HTTP_200;
		if (msg == null) {
			httpStatus = ConfiguratorHttpStatus.HTTP_500;
			msg = "Invalid logLevel";
		}
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, msg, httpStatus);
	}
}
