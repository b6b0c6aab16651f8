package com.ibm.configurator.rest.utils;

import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Variant;

/**
 * Utility to help identify supported media types (formats) and their associated configuration in the application.
 */
public class MediaTypeHelper  {

	private static final String RESOURCE_BUNDLE_PROVIDERS = "/WEB-INF/config/providers";
	private static final String RESOURCE_BUNDLE_PROVIDERS_EXT = "/WEB-INF/config/providers-ext";

	/**
	 * Created lazily by getInstance with no synchronization, so two threads racing on first use
	 * may each build a separate helper before one wins the field.
	 */
	private static MediaTypeHelper instance = null;

	private static MediaType defaultResponseFormat = MediaType.APPLICATION_JSON_TYPE;

	private Map<String, MediaType> responseFormatShortcutMap = new HashMap<String, MediaType>();

	private List<Variant> supportedVariants = null;
	
	public static MediaTypeHelper getInstance(){
		if(null == instance){
			instance = new MediaTypeHelper();
			// now initialize by calling the method which caches these supported media types
			instance.getApplicationSupportedVariants();
		}
		
		return instance;
	}
	
	protected MediaTypeHelper(){
		
	}
	
	/**
	 * Returns the MediaType that should be used as a response format for the given request.
	 * 
	 * If a response format shortcut is specified then the corresponding MediaType is returned (if supported)
	 * else valid Accept header(s) in the request are interrogated to return the expected response MediaType. 
	 * 
	 * If no response format shortcut and no Accept headers specify then a default response format is returned.
	 * 
	 * If the response format shortcut or Accept header(s) specify MediaType's that are not supported by the application
	 * then the default repsonse format is returned.
	 * 
	 * @param responseFormatShortcut - this value is expected to identify an application supported MediaType
	 * @param request - JAX-RS request regald to the context of a request (currently used to interrogate Accept header(s) )
	 * @return - MediaType to be used for formatting the http response
	 */
	public MediaType getResponseMediaType(String responseFormatShortcut, Request request) {
		
		MediaType responseMediaType = defaultResponseFormat;

		// check if shortcut virtual format specified, as this takes precedence over other considerations
		if(null != responseFormatShortcut){
			// responseFormatShortcut parameter value available; ignore other negotiated indicated format preferences
			// i.e. if Accept header for response format of _xml_, it is ignored here if a resp_format value of _json_ is passed in.
			
			// shortcut is a format name, matched case insensitively.. e.g. JSON, XML, ..
			try {
				// Lower-casing happens before URL decoding, so shortcut keys must be lower case;
				// "JSON" and "Json" both resolve to "json".
				responseFormatShortcut = responseFormatShortcut.toLowerCase();
				responseFormatShortcut =  URLDecoder.decode(responseFormatShortcut, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ConfiguratorLogger.error(getClass(), e.getMessage(), e);
				e.printStackTrace();
			}
			// Keys are subtypes cut at the first "+", so "json" and "xml" are the shortcuts built
			// from the default list.
			if(responseFormatShortcutMap.containsKey(responseFormatShortcut)){
				responseMediaType = responseFormatShortcutMap.get(responseFormatShortcut);
			} else {
				// responseFormatShortcut not found in supported shortcut mapping, so revert to default 
				System.out.println("Unknown response format shortcut specified:"+responseFormatShortcut+". Using default response format: "+defaultResponseFormat);
			}
		} else if (request != null) {
			Variant selectedVariant = null;
			try {
				// Negotiation against the Accept header; any failure is logged and treated like no
				// match, leaving the default format.
				selectedVariant = request.selectVariant(getApplicationSupportedVariants());
			} catch (Exception e) {
				ConfiguratorLogger.error(getClass(), e.getMessage(), e);
				e.printStackTrace();
			}

			if (selectedVariant !=null){
				// safe to interrogate response MediaType only if selectVariant returns non-null
				responseMediaType = selectedVariant.getMediaType();
			}
			else {
				System.out.println("Unsupported media type specified in Accept header. Using default response format: "+defaultResponseFormat);
			}
		}

		return responseMediaType;
	}

	// builds (once) and returns the list of variants supported by the application
	private List<Variant> getApplicationSupportedVariants() {
		
		if(supportedVariants == null){
			// This default list here represents the desired order of variants appearing in the returned list below
			// we have Json as the preferred default.. followed by Xml.
			List<MediaType> mediaTypesList = new ArrayList<MediaType>();
			// Index 0 is the preferred entry, so JSON wins when the Accept header rates both types
			// equally or accepts anything.
			mediaTypesList.add(0, defaultResponseFormat);
			mediaTypesList.add(1, MediaType.APPLICATION_XML_TYPE);
			
			Variant.VariantListBuilder builder = Variant.VariantListBuilder.newInstance();
			
			Set<String> supportedMediaTypesSet = new HashSet<String>();

			// now, with our list of mediaTypes, build our list of Variants (each variant associated to a media type)
			for(int i =0 ; i < mediaTypesList.size(); i++){
				MediaType mediaType = mediaTypesList.get(i);
				
				// Compared by string form so a duplicate media type adds neither a second variant
				// nor a second shortcut entry.
				if(!supportedMediaTypesSet.contains(mediaType.toString())){
					builder = builder.mediaTypes(mediaType).add();
					
					// keep track of what we added with the add method call above.
					supportedMediaTypesSet.add(mediaType.toString());
					
					// build light-weight virtual shortcut name for mediaType (i.e. _xml_ for xml+-type media so requestor can indicate desired response format without worrying about rigid syntax of Accept header)
					String subType = mediaType.getSubtype();
					// Shortcut is the subtype up to the first "+": "atom+xml" gives "atom", while
					// "xml" with no "+" stays "xml". A later type with the same prefix would
					// overwrite an earlier one in the map.
					responseFormatShortcutMap.put(subType.substring(0, (subType.indexOf("+") > 0 ? subType.indexOf("+") : subType.length())), mediaType);
				}
				
			}
			
			supportedVariants = builder.build();
		}
		
		return supportedVariants;
	}

	private static List<MediaType> getMediaTypes(String resourceBundleName){
		
		List<MediaType> mediaTypes = new ArrayList<MediaType>();
		
		ResourceBundle providers = ResourceBundle.getBundle(resourceBundleName);
		
		Enumeration<String> providersEnum = providers.getKeys();
		while (providersEnum.hasMoreElements()) {
			String providerClassName = providersEnum.nextElement();
			
			Class<?> providerClass;
			try {
				providerClass = Class.forName(providerClassName);
				
				Produces produces = providerClass.getAnnotation(Produces.class);
				if(produces != null){
					for(String type : produces.value()){
						if(type.startsWith("application")){
							MediaType mediaType = MediaType.valueOf(type);
							mediaTypes.add(mediaType);						
						}
					}
				}
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			
		}
		
		return mediaTypes;
	}
}
