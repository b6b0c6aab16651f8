/*
 * Pairs each REST status constant with its numeric HTTP code and a message from SwaggerConstants.
 * OK and MODEL_HTTP_200 carry the same code and message, yet they stay distinct constants, so a
 * comparison of constants treats them as different.
 */
package com.ibm.configurator.rest;

/**
 * HTTP status of a REST answer with the message that ErrorDetails carries as its ResponseMessage.
 */
public enum ConfiguratorHttpStatus {

	OK(200, SwaggerConstants.MODEL_API_RESPONSE_200_MESSAGE),
	MODEL_HTTP_200(200, SwaggerConstants.MODEL_API_RESPONSE_200_MESSAGE),
	MODEL_HTTP_400(400, SwaggerConstants.MODEL_API_RESPONSE_400_MESSAGE),
	MODEL_HTTP_404(404, SwaggerConstants.MODEL_API_RESPONSE_404_MESSAGE),
	HTTP_500(500, SwaggerConstants.MODEL_API_RESPONSE_500_MESSAGE);

	private final int statusCode;
	private final String responseMessage;

	private ConfiguratorHttpStatus(int statusCode, String responseMessage) {
		this.statusCode = statusCode;
		this.responseMessage = responseMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
