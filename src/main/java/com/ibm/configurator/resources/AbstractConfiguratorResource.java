/*
 * Shared base for configurator REST resources: it validates request inputs, builds locales and
 * encoded model paths, and converts extract-picks input into line item containers and containers
 * into BOM output. Failed checks go through handleBadRequestException, which logs the error and
 * throws a WebApplicationException carrying an HTTP 400 response, so the calling resource method
 * stops there. getValidationErrors stores a valid language and country both on the resource and in
 * RequestContext.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configService.ConfiguratorServices;
import com.selnolia.api.apps.configService.InvalidModelDepthException;
import com.selnolia.api.apps.configService.ModelNodeFilter;
import com.selnolia.api.appservices.configuredItem.ILineItemContainer;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.i18nbase.FileNameUtil;
import com.selnolia.appservices.configuredItem.LineItem;
import com.selnolia.appservices.configuredItem.LineItemContainer;
import com.selnolia.appservices.configuredItem.Message;
import com.ibm.configurator.dataobjects.ClientProperty;
import com.ibm.configurator.dataobjects.ConfiguratorBOMOut;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.dataobjects.ErrorDetails.Parameter;
import com.ibm.configurator.dataobjects.ExtractPicksInput;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.rest.utils.RESTConfiguratorUtils;
import com.ibm.configurator.rest.utils.RequestContext;
import com.ibm.configurator.rest.utils.RestUtils;
import com.pelmevel.yic.business.YICConfiguratorInitHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.exception.ExceptionUtils;

import static com.ibm.configurator.rest.ConfiguratorHttpStatus.MODEL_HTTP_400;

public abstract class AbstractConfiguratorResource extends AbstractBaseResource
{
	/**
	 * Exact, case-sensitive type names accepted by the exclude parameter; any other name, such as
	 * "tab", is rejected with YIC10023.
	 */
	private static List<String> allowedExcludeParams = Arrays.asList("Optionclass", "Optionitem", "Property", "Tab");

	protected String resolveCatalogOrganization(String organizationCode)
	{
		// Returned unchanged here; subclasses may transform the organization code.
		return organizationCode;
	}

	protected ConfiguratorServices createConfiguratorContext(YICConfiguratorInitHelper helper,
			ConfiguratorContext configContext, String language, String country, String variant, String buyerUserId,
			String currency, String organizationCode, String customerId, List<ClientProperty> clientProperties)
	{
		Locale loc = null;
		// A variant made only of spaces counts as absent, so language "en", country "US" and
		// variant " " give the locale en_US with no variant.
		if (variant != null && variant.trim().length() > 0)
		{
			loc = new Locale(language, country, variant);
		} else
		{
			loc = new Locale(language, country);
		}
		return helper.createConfiguratorContext(configContext, loc, organizationCode, null, currency, customerId,
				buyerUserId, clientProperties);
	}

	protected String buildModelPath(String modelGroupPath, String modelName)
	{
		// For group "a.b" and model "m" the result is "a/b/m", with each segment passed through
		// encodeFileName; a null group makes encodePath return "", which gives "/m".
		StringBuilder modelPathbuilder = new StringBuilder(encodePath(modelGroupPath, ".", "/"));
		modelPathbuilder.append("/").append(encodeFileName(modelName));
		ConfiguratorLogger.debug(getClass(), "model path: " + modelPathbuilder.toString());
		return modelPathbuilder.toString();
	}

	/**
	 * Splits the path on the source delimiter, encodes each segment and joins the segments with
	 * "/"; a null path yields an empty string.
	 */
	protected String encodePath(String path, String sourceDelimiter, String targetDelimited)
	{
		if (sourceDelimiter.equalsIgnoreCase("."))
		{
			// String.split takes a regular expression, so a bare "." would match every character
			// and leave no segments; other delimiters are used as given.
			sourceDelimiter = "\\.";
		}
		StringBuilder modelPathbuilder = new StringBuilder();
		if (path != null)
		{
			String[] paths = path.split(sourceDelimiter);
			for (String aPath : paths)
			{
				modelPathbuilder.append(encodeFileName(aPath)).append("/");
			}
			modelPathbuilder.deleteCharAt(modelPathbuilder.length() - 1);
		}
		return modelPathbuilder.toString();
	}

	private String encodeFileName(String fileName)
	{
		// A name that decoding would change is treated as already encoded and returned as is, so
		// an encoded segment is not encoded a second time.
		if (fileName.equals(FileNameUtil.decodeFileName(fileName)))
		{
			return FileNameUtil.encodeFileName(fileName);
		} else
		{
			return fileName;
		}
	}

	protected Integer resolveDepth(Integer depth)
	{
		// A missing depth becomes -1, and -1 or higher passes unchanged; anything lower, such as
		// -2, goes to handleException with YIC10026 and HTTP 400, in the format named by the
		// responseFormat query parameter.
		if (null == depth)
		{
			depth = -1;
		} else if (depth < -1)
		{
			handleException(uri.getQueryParameters().getFirst("responseFormat"),
					new InvalidModelDepthException("YIC10026"), "YIC10026", MODEL_HTTP_400);
		}
		return depth;
	}

	/**
	 * Overloaded method handleBadRequestException which accepts only error key and parameters.
	 */
	protected void handleBadRequestException(String yicErrorCode, List<Parameter> errorParams)
	{
		handleBadRequestException(yicErrorCode, errorParams, null);
	}

	/**
	 * This method constructs the error response and logs it. It ends with throwing the WebApplicationException
	 */
	protected void handleBadRequestException(String yicErrorCode, List<Parameter> errorParams, Exception e)
	{
		ErrorDetails err = new ErrorDetails();
		if (!isVoid(e))
		{
			// The message is localized to the request language and country; when an exception is
			// given, its message text is passed as an extra argument to the lookup.
			err.setDetailedErrorMessage(RestUtils.getErrorMessage(yicErrorCode, getRequestLanguage(),
					getRequestCountry(), e.getMessage()));
		} else
		{
			err.setDetailedErrorMessage(RestUtils.getErrorMessage(yicErrorCode, getRequestLanguage(),
					getRequestCountry()));
		}

		err.setErrorKey(yicErrorCode);
		// The status code and response message always come from MODEL_HTTP_400, whatever error
		// code is passed in.
		err.setHttpStatusCode(MODEL_HTTP_400.getStatusCode());
		err.setResponseMessage(MODEL_HTTP_400.getResponseMessage());
		if (!isVoid(errorParams))
		{
			err.getParameters().addAll(errorParams);
		}

		ConfiguratorLogger.error(this.getClass(), "HttpStatusCode: " + MODEL_HTTP_400.getStatusCode());
		ConfiguratorLogger.error(this.getClass(), "ResponseMessage: " + MODEL_HTTP_400.getResponseMessage());
		ConfiguratorLogger.error(this.getClass(), "Error Key: " + yicErrorCode);
		ConfiguratorLogger.error(this.getClass(), "Error Message: " + err.getDetailedErrorMessage());

		if (!isVoid(e))
		{
			// The stack trace is only logged; err carries no stack trace.
			ConfiguratorLogger.error(this.getClass(), "ERR_EXCEPTION_MESSAGE: " + e.getMessage());
			ConfiguratorLogger.error(this.getClass(), "ERR_EXCEPTION_STACK_TRACE: " + ExceptionUtils.getStackTrace(e));

		}
		// The error body is rendered in the format named by the responseFormat query parameter,
		// and the thrown exception carries that prepared response.
		throw new WebApplicationException(generateResponseFromHttpStatusCodeAndRespData(
				uri.getQueryParameters()
						.getFirst("responseFormat"), err, MODEL_HTTP_400));
	}

	protected void validateConfiguratorBOM(String country, String language, String currency, String organizationCode, String responseFormat)
	{
		// Organization, language, country and currency problems are all collected first, so one
		// YIC10000 response lists every invalid field.
		List<Parameter> errorParams = getValidationErrors(organizationCode, language, country, responseFormat, ExtractPicksInput.class, null);
		if (isVoid(currency))
		{
			String name = "currency";
			// The reported name is the external name resolved against ExtractPicksInput, which may
			// differ from "currency".
			String externalPropertyName = resolveExternalPropertyName(name, ExtractPicksInput.class, null);
			errorParams.add(new Parameter(externalPropertyName, currency));
		}
		if (errorParams.size() > 0)
		{
			handleBadRequestException("YIC10000", errorParams);
		}
	}

	protected ILineItemContainer configuratorBOMToLineItemContainer(ExtractPicksInput configuratorBOM)
	{
		LineItemContainer container = new LineItemContainer();
		// Each item's full name is set to its plain name on the input's own LineItem objects
		// before they are added, so the input items change as well.
		for (LineItem li : configuratorBOM.getLineItem())
		{
			li.setFullName(li.getName());
			container.addLineItem(li);
		}

		// A null message list adds no messages.
		if (configuratorBOM.getMessage() != null)
		{
			for (Message message : configuratorBOM.getMessage())
			{
				container.addMessage(message);
			}
		}
		container.setIsContainerOnly(configuratorBOM.isContainerOnly());
		container.setModelName(configuratorBOM.getModelName());
		container.setVersionNumber(configuratorBOM.getVersion());
		container.setHasErrors(configuratorBOM.isErrors());

		return container;
	}

	protected ConfiguratorBOMOut lineItemContainerToConfiguratorBOM(ILineItemContainer container)
	{
		return RESTConfiguratorUtils.lineItemContainerToConfiguratorBOM(container);
	}

	/**
	 * Validates the organization code, language and country, and stores the valid language and country in the
	 * request context.
	 * 
	 * @param organizationCode
	 * @param language
	 * @param country
	 * @param responseFormat
	 * @param inputType
	 * @param subType
	 * @return the list of invalid parameters
	 */
	protected List<Parameter> getValidationErrors(String organizationCode, String language, String country,
			String responseFormat, Class<?> inputType, Class<?> subType)
	{
		List<Parameter> errorParams = new ArrayList<Parameter>();
		Map<String, String> requestContextMap = RequestContext.get();

		// Organization errors use the literal name "organizationCode", whereas the language and
		// country names are resolved against the input type and subtype.
		if (isVoid(organizationCode))
		{
			String name = "organizationCode";
			errorParams.add(new Parameter(name, organizationCode));
		}
		if (isVoid(language))
		{
			String name = "language";
			String externalPropertyName = resolveExternalPropertyName(name, inputType, subType);
			errorParams.add(new Parameter(externalPropertyName, language));
		} else
		{
			// Only valid values are stored, so an invalid language leaves the earlier resource and
			// map values unchanged.
			setRequestLanguage(language);
			requestContextMap.put("language", language);
		}
		if (isVoid(country))
		{
			String name = "country";
			String externalPropertyName = resolveExternalPropertyName(name, inputType, subType);
			errorParams.add(new Parameter(externalPropertyName, country));
		} else
		{
			setRequestCountry(country);
			requestContextMap.put("country", country);

		}
		// The map is written back after both checks, even when neither value was added.
		RequestContext.set(requestContextMap);

		return errorParams;
	}

	/**
	 * Builds a ModelNodeFilter from a comma separated list of exclusion types, validating each type.
	 * 
	 * @param exclude
	 *            The comma separated exclusion types
	 * @return The filter
	 * @throws Exception
	 */
	protected ModelNodeFilter buildExcludeFilter(String exclude) throws Exception
	{
		ModelNodeFilter filter = new ModelNodeFilter();
		// A null exclude gives a filter with no exclusions. Entries are trimmed, so "Tab,
		// Property" passes, and the first disallowed entry ends the request with YIC10023 before
		// later entries are checked.
		if (exclude != null)
		{
			String[] excludeList = exclude.split(",");
			for (String aExclude : excludeList)
			{
				validateExcludeParam(aExclude.trim());
				filter.addExclusion(aExclude.trim(), null, null, null, null);
			}
		}
		return filter;
	}

	private void validateExcludeParam(String aExclude) throws Exception
	{

		// Matching is exact, so the empty entry in "Tab,,Property" is rejected as well.
		if (!allowedExcludeParams.contains(aExclude))
		{
			List<Parameter> errorParams = new ArrayList<Parameter>();
			errorParams.add(new Parameter("exclude", aExclude));
			handleBadRequestException("YIC10023", errorParams);
		}

	}

	/**
	 * Builds the response, using 404 when the object is null and 200 otherwise.
	 * 
	 * @param object response
	 * @return Response a web service response.
	 */
	protected Response generateResponse(String responseFormat,Object object)
	{
		ConfiguratorHttpStatus httpStatus = ConfiguratorHttpStatus.MODEL_HTTP_200;
		// Only null selects 404; an empty list or an empty string is still sent with 200.
		if (object == null)
			httpStatus = ConfiguratorHttpStatus.MODEL_HTTP_404;

		ConfiguratorLogger.debug(this.getClass(), "httpStatus = " + httpStatus);
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, object, httpStatus);
	}

}
