/*
 * Turns a throwable raised during request handling into an HTTP response that carries an
 * ErrorDetails entity. A WebApplicationException keeps its own response. Binding errors, and
 * exceptions whose ErrorCode attribute is in one of two short lists, become 400 responses;
 * anything else becomes a 500. The message text comes from a resolver built with the language and
 * country taken from RequestContext. buildResponse logs the details and chooses the output media
 * type from the responseFormat query parameter and the injected request.
 */
package com.ibm.configurator.rest.providers;

import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.rest.utils.MediaTypeHelper;
import com.ibm.configurator.rest.utils.RequestContext;
import com.ibm.configurator.rest.utils.RestUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.exception.ExceptionUtils;

@Provider
public class ConfiguratorExceptionMapper implements
		ExceptionMapper<Throwable> {

	/**
	 * Both fields are injected per request by the JAX-RS runtime, and buildResponse reads both to
	 * choose the response media type.
	 */
	@Context protected Request coreRequest;
	@Context protected UriInfo uri;
	
	/**
	 * Error codes listed here get a 400 response; any other code on such an exception falls
	 * through to the 500 branch.
	 */
	private static final List<String> handledBadRequestYFCErrorCodes = Arrays.asList( new String [] {
		"YFC0004"
	});
	
	private static final List<String> handledBadRequestCREErrorCodes = Arrays.asList( new String [] { 
		"YIC10015",
		"YIC10029",
	});
	
	@Override
	public Response toResponse(Throwable throwable) {
		Response response = null;

		// The exception's own response is returned unchanged, with no ErrorDetails entity and no
		// logging.
		if (throwable instanceof WebApplicationException) {
			WebApplicationException wae = (WebApplicationException) throwable;
			response = wae.getResponse();
		}
		else {
			final Map<String, String> requestContextMap = RequestContext.get();
			
			// These checks are separate ifs, not else-ifs, so if a throwable matched more than
			// one, the last matching branch would set the response.
			if (throwable instanceof UnrecognizedPropertyException) {
				response = buildResponse( ConfiguratorHttpStatus.MODEL_HTTP_400, 
						Response.Status.BAD_REQUEST, throwable,
						new SimpleMessageResolver("YIC10028", requestContextMap.get("language"), requestContextMap.get("country") ));
			}
				
			if (throwable instanceof InvalidFormatException) {
				// The exception's message is passed as a parameter of the YIC10030 message, so the
				// client sees which value failed to parse.
				response = buildResponse( ConfiguratorHttpStatus.MODEL_HTTP_400, 
						Response.Status.BAD_REQUEST, throwable,
						new DetailedMessageResolver("YIC10030", requestContextMap.get("language"), requestContextMap.get("country"), throwable.getMessage()));
			}
			
			if (throwable instanceof com.pelmevel.yfc.util.YFCException) {
				// A null or unlisted ErrorCode leaves response null here, so the exception ends up
				// as a 500.
				String errorCode = ((com.pelmevel.yfc.util.YFCException) throwable).getAttribute("ErrorCode");
				if (handledBadRequestYFCErrorCodes.contains( errorCode )) {
					response = buildResponse( ConfiguratorHttpStatus.MODEL_HTTP_400, 
							Response.Status.BAD_REQUEST, throwable,
							new SimpleMessageResolver(errorCode, requestContextMap.get("language"), requestContextMap.get("country")));
				}
			}
			
			if (throwable instanceof com.ibm.configurator.common.ConfiguratorRuntimeException) {
				String errorCode = ((com.ibm.configurator.common.ConfiguratorRuntimeException) throwable).getAttribute("ErrorCode");
				if (handledBadRequestCREErrorCodes.contains( errorCode )) {
					response = buildResponse( ConfiguratorHttpStatus.MODEL_HTTP_400, 
							Response.Status.BAD_REQUEST, throwable,
							new SimpleMessageResolver(errorCode, requestContextMap.get("language"), requestContextMap.get("country") ));
				}
			}
			
			// Reached by every throwable that no branch above mapped.
			if (response == null) {
				response = buildResponse( ConfiguratorHttpStatus.HTTP_500,
						Response.Status.INTERNAL_SERVER_ERROR, throwable,
						new SimpleMessageResolver("YIC10022", requestContextMap.get("language"), requestContextMap.get("country") ));
			}
		}
		return response;
	}

	
	
	private Response buildResponse(ConfiguratorHttpStatus statusCode,
			Response.Status status, Throwable throwable,
			MessageResolver aMessageResolver) {

		ErrorDetails err = new ErrorDetails();
		// The error key is the resolver's code, not the exception's, so the YIC10022 fallback
		// hides the original code from the client.
		err.setDetailedErrorMessage(aMessageResolver.resolveMessage());
		err.setErrorKey(aMessageResolver.getErrorCode());
		err.setHttpStatusCode(statusCode.getStatusCode());
		err.setResponseMessage(statusCode.getResponseMessage());
		
		// Six error-level lines are logged per mapped exception, ending with the full stack trace.
		ConfiguratorLogger.error(this.getClass(),
				"HttpStatusCode: " + err.getHttpStatusCode());
		ConfiguratorLogger.error(this.getClass(),
				"ResponseMessage: " + err.getResponseMessage());
		ConfiguratorLogger.error(this.getClass(),
				"Error Key: " + err.getErrorKey());
		ConfiguratorLogger.error(this.getClass(),
				"Error Message: " + err.getDetailedErrorMessage());
		
		ConfiguratorLogger.error(this.getClass(), "ERR_EXCEPTION_MESSAGE: "
				+ throwable.getMessage());
		ConfiguratorLogger.error(this.getClass(),
				"ERR_EXCEPTION_STACK_TRACE: "
						+ ExceptionUtils.getStackTrace(throwable));
		
		// getFirst yields the first responseFormat value, or null when the parameter is absent;
		// the helper receives that value together with the request.
		MediaType outputFormat =  MediaTypeHelper.getInstance().getResponseMediaType(uri.getQueryParameters()
				.getFirst("responseFormat"), coreRequest);
		
		// The charset is appended to whatever type the helper returns; for example,
		// application/json becomes "application/json; charset=UTF-8".
		return Response.status(status.getStatusCode()).entity(err)
				.type(outputFormat.toString() + "; charset=UTF-8").build();

	}

	
	/**
	 * Complex error condition message resolutor that takes a list of parameters to process the final message.
	 *
	 */
	private static class DetailedMessageResolver implements MessageResolver{
		private String errorCode;
		private String[] params;
		private String language; private String country;
		
		/**
		 * With no trailing arguments, params is an empty array rather than null.
		 */
		public DetailedMessageResolver(String errorCode, String language, String country, String... params) {
			super();
			this.errorCode = errorCode;
			this.params = params;
			this.language = language; this.country = country;
		}
		
		@Override
		public String resolveMessage() {
			// The stored parameters are passed to RestUtils.getErrorMessage along with the code
			// and the locale parts.
			return RestUtils.getErrorMessage(errorCode, language, country, params);
		}
		
		@Override
		public String getErrorCode() {
			return errorCode;
		}
	}
	
	/**
	 * Simple error condition message resolutor for the plain error message
	 *
	 */
	private static class SimpleMessageResolver implements MessageResolver{
		private String errorCode;
		private String language; private String country;
		
		public SimpleMessageResolver(String errorCode, String language, String country) {
			super();
			this.errorCode = errorCode;
			this.language = language; this.country = country;
		}
		
		@Override
		public String resolveMessage() {
			// Same lookup as the detailed resolver, but with no message parameters.
			return RestUtils.getErrorMessage(errorCode, language, country);
		}
		
		@Override
		public String getErrorCode() {
			return errorCode;
		}
	}

	/**
	 * Error conditioin message resolutor interface
	 *
	 */
	private static interface MessageResolver {
		/**
		 * Returns the localized text that buildResponse stores as the detailed error message.
		 */
		public String resolveMessage();
		public String getErrorCode();
	}

}
