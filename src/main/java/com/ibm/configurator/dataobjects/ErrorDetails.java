/*
 * Builds the payload of an error answer as a flat bean plus a list of Parameter entries. Callers
 * fill the scalar fields with setters and append Parameter objects to the list returned by
 * getParameters. Under NON_EMPTY, null or empty strings and an empty parameter list are dropped
 * from the output. The property order fixes the sequence of the fields.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of every error answer: the HTTP status and its message, the error key of
 * errorMessages.properties with its resolved text, and the input parameters found invalid.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder({ "httpStatusCode", "responseMessage", "errorKey", "detailedErrorMessage", "parameters" })
public class ErrorDetails {

	// A plain int, so it reads 0 until set and is not null-checked anywhere here.
	private int httpStatusCode;
	private String responseMessage;
	private String errorKey;
	private String detailedErrorMessage;

	/**
	 * Starts empty, so callers add to it directly.
	 */
	private List<Parameter> parameters = new ArrayList<Parameter>();

	@Schema(description = "The HTTP status code of the response.")
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	@Schema(description = "The message of the HTTP status code.")
	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	@Schema(description = "The key of the error message.")
	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	@Schema(description = "The error message in the language of the request.")
	public String getDetailedErrorMessage() {
		return detailedErrorMessage;
	}

	public void setDetailedErrorMessage(String detailedErrorMessage) {
		this.detailedErrorMessage = detailedErrorMessage;
	}

	// In XML the list is wrapped: each entry is a Parameter element, and all of them sit inside
	// one Parameters element.
	@Schema(description = "The input parameters that are missing or not valid, with the values received.")
	@JacksonXmlElementWrapper(localName = "Parameters")
	@JacksonXmlProperty(localName = "Parameter")
	public List<Parameter> getParameters() {
		return parameters;
	}

	// Replaces the list, so later getParameters calls return the caller's list rather than the
	// initial one.
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * One invalid input: its external name and the value received (null when it was not sent).
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Parameter {

		/**
		 * Under NON_NULL an empty string value is still written, while a null value is left out.
		 * This keeps an input sent empty apart from one never sent.
		 */
		private String name;
		private String value;

		/**
		 * The no-argument constructor lets Jackson create instances when it reads an error body.
		 */
		public Parameter() {
		}

		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Name and value are both written as attributes of the Parameter element.
		 */
		@JacksonXmlProperty(isAttribute = true)
		@Schema(description = "The name of the input parameter.")
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@JacksonXmlProperty(isAttribute = true)
		@Schema(description = "The value received for the input parameter.")
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
