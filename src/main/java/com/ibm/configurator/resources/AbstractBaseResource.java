/*
 * Builds REST responses and error payloads for the resource classes that extend it, and maps
 * internal bean property names to the names used on the wire. JAX-RS injects the request, headers
 * and providers into the protected fields, which the methods read later. Both error handlers fill
 * an ErrorDetails, log it, and then throw a WebApplicationException that carries a response built
 * by generateResponseFromHttpStatusCodeAndRespData. resolveExternalPropertyName picks a Jackson
 * mapper once from the request Content-Type. It then introspects each requested type only once,
 * caching the results in instance fields for later calls.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.introspect.BasicBeanDescription;
import com.fasterxml.jackson.databind.introspect.BasicClassIntrospector;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.dataobjects.ErrorDetails;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.logger.context.LoggerContext;
import com.ibm.configurator.logger.context.LoggerContextHolder;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;
import com.ibm.configurator.rest.utils.MediaTypeHelper;
import com.ibm.configurator.rest.utils.RestUtils;
import com.pelmevel.yic.core.initializer.YICModuleInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Providers;

import org.apache.commons.lang.exception.ExceptionUtils;

public class AbstractBaseResource {

	@Context
	protected UriInfo uri;
	
	@Context
	protected HttpServletRequest request;

	@Context
	protected HttpServletResponse response;
	
	@Context
	protected ServletContext context;

	@Context
	protected HttpHeaders headers;
	
	@Context
	protected Request coreRequest;
	
	@Context
	protected Providers providers;

    /**
     * Lazily created on the first resolveExternalPropertyName call; maps a bean type to its
     * introspected properties so each type is analysed once per instance.
     */
    private Map<Class<?>, List<BeanPropertyDefinition>> beanPropertyDefinitionMap;
    
    /**
     * Chosen on first need from the request Content-Type and then kept, so later resolutions in
     * the same instance use that mapper even if headers differ.
     */
    private ObjectMapper objectMapper;
    
    /**
     * Null until the setter is called; handleException and handleConfiguratorException pass it
     * with the country to RestUtils.getErrorMessage for localized text.
     */
    private String requestLanguage;
    
    private String requestCountry;
    
    public String getRequestLanguage() {
		return requestLanguage;
	}

	public void setRequestLanguage(String requestLanguage) {
		this.requestLanguage = requestLanguage;
	}

	public String getRequestCountry() {
		return requestCountry;
	}

	public void setRequestCountry(String requestCountry) {
		this.requestCountry = requestCountry;
	}
	
	public void init(){
		YICModuleInitializer yicInit = new YICModuleInitializer();
		yicInit.initialize();
	}
	
	/**
	 * Appends a UTF-8 charset to the negotiated type, e.g. application/json becomes
	 * "application/json; charset=UTF-8". The entity is attached only when responseData is
	 * non-null, so null gives a body-less response with just status and type.
	 */
	public Response generateResponseFromHttpStatusCodeAndRespData(String responseFormat , Object responseData , ConfiguratorHttpStatus statusCode){
		MediaType outputFormat = MediaTypeHelper.getInstance().getResponseMediaType(responseFormat,this.coreRequest);
		Response.ResponseBuilder bldr = null;
		if(responseData == null){
			bldr = Response.status(statusCode.getStatusCode()).type( outputFormat.toString() + "; charset=UTF-8");
		}else{
			bldr = Response.status(statusCode.getStatusCode()).type( outputFormat.toString() + "; charset=UTF-8").entity(responseData);	
		}
		Response result = bldr.build();
		return result;
	}

	/**
	 * Never returns normally: it always ends by throwing WebApplicationException. The detailed
	 * message is the localized text looked up by messageKey, not the exception's own message.
	 */
	protected Response handleException(String responseFormat , Exception e , String messageKey , ConfiguratorHttpStatus statusCode){
		ErrorDetails err = new ErrorDetails();
		err.setDetailedErrorMessage(RestUtils.getErrorMessage(messageKey, getRequestLanguage(),getRequestCountry()));
		err.setErrorKey(messageKey);
		err.setHttpStatusCode(statusCode.getStatusCode());
		err.setResponseMessage(statusCode.getResponseMessage());		
		ConfiguratorLogger.error(getClass(),"HttpStatusCode: " + statusCode.getStatusCode());
		ConfiguratorLogger.error(getClass(),"ResponseMessage: " + statusCode.getResponseMessage());
		ConfiguratorLogger.error(getClass(),"Error Key: " + messageKey);
		ConfiguratorLogger.error(getClass(),"Error Message: " + RestUtils.getErrorMessage(messageKey, getRequestLanguage(),getRequestCountry()));
		// isVoid is true for an exception only when it is null, so any non-null exception has its
		// message and stack trace logged.
		if(!isVoid(e)){
			ConfiguratorLogger.error(getClass(),"ERR_EXCEPTION_MESSAGE: " + e.getMessage());
			ConfiguratorLogger.error(getClass(),"ERR_EXCEPTION_STACK_TRACE: " + ExceptionUtils.getStackTrace(e));
		}		
		throw new WebApplicationException(generateResponseFromHttpStatusCodeAndRespData(responseFormat, err, statusCode));		
	}

	/**
	 * Same flow as handleException, but the client sees the exception's own message, while the log
	 * line "Error Message" still shows the localized text for messageKey.
	 */
	protected Response handleConfiguratorException(String responseFormat , ConfiguratorException e , String messageKey , ConfiguratorHttpStatus statusCode){
		ErrorDetails err = new ErrorDetails();
		err.setDetailedErrorMessage(e.getMessage());
		err.setErrorKey(messageKey);
		err.setHttpStatusCode(statusCode.getStatusCode());
		err.setResponseMessage(statusCode.getResponseMessage());

		ConfiguratorLogger.error(getClass(),"HttpStatusCode: " + statusCode.getStatusCode());
		ConfiguratorLogger.error(getClass(),"ResponseMessage: " + statusCode.getResponseMessage());
		ConfiguratorLogger.error(getClass(),"Error Key: " + messageKey);
		ConfiguratorLogger.error(getClass(),"Error Message: " + RestUtils.getErrorMessage(messageKey, getRequestLanguage(),getRequestCountry()));
		if(!isVoid(e)){
			ConfiguratorLogger.error(getClass(),"ERR_EXCEPTION_MESSAGE: " + e.getMessage());
			ConfiguratorLogger.error(getClass(),"ERR_EXCEPTION_STACK_TRACE: " + ExceptionUtils.getStackTrace(e));
		}		
		throw new WebApplicationException(generateResponseFromHttpStatusCodeAndRespData(responseFormat, err, statusCode));		
	}
	
	/**
	 * True for null or a blank String, e.g. "   ". Any other object counts as present, including
	 * an empty list or map, so an empty cached property list is still reused.
	 */
	public boolean isVoid(Object o) {
		if (o == null){
			return true;
		}
		else if(o instanceof String){
			return (((String)o).trim().length()==0);
		}
		else{
			return (false);
		}	
	}
	
	/**
	 * Wraps the three values in a LoggerContext and stores it through LoggerContextHolder for
	 * later logging calls to read.
	 */
	public void initLoggerContext(String orgCode,String logLevel, String apiName){
		LoggerContext lc = new LoggerContext(orgCode,logLevel,apiName);
		LoggerContextHolder.set(lc);
	}
	
	/**
	 * With a null inputType the name comes back unchanged. A null subType falls back to inputType,
	 * and the cache key is that subType.
	 */
	public String resolveExternalPropertyName(String internalPropertyName, Class<?> inputType, Class<?> subType) {
		if(isVoid(inputType)){
			return internalPropertyName;
		}
		
		if(isVoid(beanPropertyDefinitionMap)){
			beanPropertyDefinitionMap = new HashMap<Class<?>, List<BeanPropertyDefinition>>();
		}
		if(isVoid(subType)){
			subType = inputType;
		}
		List<BeanPropertyDefinition> aBeanPropertyDefinitionList = beanPropertyDefinitionMap.get(subType);
		if(isVoid(aBeanPropertyDefinitionList)){
			
			// Only the first cache miss in an instance reaches this block; after that the stored
			// mapper is reused.
			if(isVoid(objectMapper)){

				// Only exact application/xml or application/json content types set a specific mapper;
				// any other or missing type falls back to a plain ObjectMapper.
				if (
						headers.getMediaType() != null && headers.getMediaType().getType().equals(MediaType.APPLICATION_XML_TYPE.getType())
						&& 
						headers.getMediaType().getSubtype().equals(MediaType.APPLICATION_XML_TYPE.getSubtype())						
					){
					
					ContextResolver<XmlMapper> aContextResolver =  providers.getContextResolver(XmlMapper.class, headers.getMediaType());
					// Without a registered XML resolver, a local XmlMapper is built. It does not
					// wrap lists in an extra element, and Jackson's PascalCase strategy turns a
					// property such as orderNo into OrderNo.
					if(isVoid(aContextResolver)){
						objectMapper = new XmlMapper();
				         // Register Jackson Module for XML...
				         JacksonXmlModule module = new JacksonXmlModule();
				         module.setDefaultUseWrapper(false);
				         objectMapper.registerModule(module);
				         objectMapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);	
					}
					else{
						// The resolver's context is cast to ObjectMapper; a null result is caught
						// by the fallback below.
						objectMapper = (ObjectMapper) aContextResolver.getContext(inputType);	
					}
				}
				
				// This check runs after the XML one, but the two media types cannot both match, so
				// at most one branch assigns the mapper.
				if (
						headers.getMediaType() != null && headers.getMediaType().getType().equals(MediaType.APPLICATION_JSON_TYPE.getType())
						&& 
						headers.getMediaType().getSubtype().equals(MediaType.APPLICATION_JSON_TYPE.getSubtype())						
					){
					
					ContextResolver<ObjectMapper> aContextResolver =  providers.getContextResolver(ObjectMapper.class, headers.getMediaType());
					if(isVoid(aContextResolver)){
						objectMapper = new ObjectMapper();	
					}
					else{
						objectMapper = aContextResolver.getContext(inputType);	
					}
				}
				
				// Covers a missing or different Content-Type and a resolver that returned null, so
				// the mapper is never null past this point.
				if(isVoid(objectMapper)){
					objectMapper = new ObjectMapper();
				}
			}
			  
			// Introspection uses the chosen mapper's deserialization config, so the property
			// definitions reflect its naming strategy. That is what lets internal names be
			// resolved against external ones.
			BasicClassIntrospector bci = new BasicClassIntrospector();
			@SuppressWarnings("deprecation")
			BasicBeanDescription bbd = bci.forDeserialization(objectMapper.getDeserializationConfig(),objectMapper.constructType(subType),null);
			aBeanPropertyDefinitionList = bbd.findProperties();
			beanPropertyDefinitionMap.put(subType, aBeanPropertyDefinitionList);
		}
		
        // The cached or freshly introspected definitions are handed to RestUtils, which produces
        // the returned name.
        return RestUtils.resolvePropertyName(internalPropertyName, aBeanPropertyDefinitionList);

    }
	
}
