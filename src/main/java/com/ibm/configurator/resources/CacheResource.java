/*
 * Reports and clears the configurator's model cache. The GET flattens the status property list
 * from IConfigurator into a ModelCache. Four fixed keys become summary fields, and keys shaped as
 * template[id].name or cache[id].name are grouped by id into Template and Entry objects holding
 * name/value pairs. The two DELETE operations hand off to IConfigurator, one clearing everything
 * and the other only the cache entries. Nothing is kept between requests; each call looks up the
 * configurator through OMWrapper.
 */
package com.ibm.configurator.resources;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.apps.configurator.IConfigurator;
import com.selnolia.api.appservices.rulesEngine.IListType;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.appservices.rulesEngine.IPropertyList;
import com.selnolia.api.objmgr.OMWrapper;
import com.ibm.configurator.dataobjects.Entry;
import com.ibm.configurator.dataobjects.ModelCache;
import com.ibm.configurator.dataobjects.ModelCacheProperty;
import com.ibm.configurator.dataobjects.Template;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/model_cache")
@Tag(name = "model_cache", description = "RESTful services to fetch model cache.")

public class CacheResource extends AbstractBaseResource
{
	/**
	 * Always answers with status OK. If any exception occurs while reading or parsing the status,
	 * it is logged and the ModelCache built so far is returned, possibly empty.
	 */
	@GET 
	  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	  @Operation(
		summary = "Get model cache information.",
	    responses = {
	        @ApiResponse(description = "Cache Information", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ModelCache.class)))
	    },
	    description = "The API returns the model cache information such as count, maxsize, cachesize, examplarMaxsize, cache entries and template cache entries."
	  )
	  @ApiResponses({
	    @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
	    @ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
	  })
	  public Response getCache(
			  @Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema= @Schema(allowableValues = {"json", "xml"})) @QueryParam("responseFormat") String responseFormat) throws ConfiguratorException
	  {
		
		// Created outside the try so a response can still be built when reading the status fails
		// partway.
		ModelCache modelCache = new ModelCache();
		ConfiguratorLogger.info(this.getClass(),"Get Cache--");
        try 
		{
			IConfigurator configurator =(IConfigurator) OMWrapper.getObject(IConfigurator.class); 
			IPropertyList		properties		= null;	// The properties contain the status of the Cache. 

	        properties = configurator.getStatus();
	        
	        // Properties are grouped by their bracketed id. Because these are HashMaps, the output
	        // order of templates and entries does not follow the order of the status keys.
	        Map<String,List<ModelCacheProperty>> entryPropertyMap = new HashMap<String,List<ModelCacheProperty>>();
	        Map<String,List<ModelCacheProperty>> templatePropertyMap = new HashMap<String,List<ModelCacheProperty>>();
	        
			     Set		keys			= properties.keySet();
			     Iterator	i				= keys.iterator();
			    while (i.hasNext())
		        {
		        	String	key		= (String)i.next();
		        	// A property type other than the four handled below leaves value as the empty
		        	// string, and the key is still routed by name.
		        	String type = "";
		        	String value = "";
		            IProperty prop = properties.get(key);
                    if (prop.getType() == IProperty.INTEGER)
                    {		
	                    type = "integer";
	                    // The casts assume the value's class matches the declared type; a mismatch
	                    // throws ClassCastException, which the outer catch absorbs.
	                    Integer         v = (Integer)prop.getValue();
	                    value = v.toString();
                    }
                    else if (prop.getType() == IProperty.STRING)
                    {
	                    type = "string";
	                    value = (String)prop.getValue();
                    }
                    else if (prop.getType() == IProperty.NUMERIC)
                    {
	                    type = "double";
	                    Double    v = (Double)prop.getValue();
	                    value = v.toString();
                    }
                    else if (prop.getType() == IProperty.LIST)
                    {
                        type = "list";
	                    IListType v = (IListType)prop.getValue();
	                    // List values are reported through their toString form, not as separate
	                    // items.
	                    value = v.toString();
                    }
                    ConfiguratorLogger.info(this.getClass(),"key=" + key + "; value=" + value);
                    ConfiguratorLogger.beginTimer(this.getClass(),	"CacheResourcekey=" + key + "; value=" + value);
                    // A key matching none of these branches is skipped.
                    if("cache.cachesize".equals(key)){
                    	modelCache.setCachesize(value);
                    }else if("cache.count".equals(key)){
                    	modelCache.setCount(value);
                    }else if("cache.exemplarMaxsize".equals(key)){
                    	modelCache.setExemplarMaxSize(value);
                    }else if("cache.maxsize".equals(key)){
                    	modelCache.setMaxSize(value);
                    }else if(key.startsWith("template[")){
                    	// For "template[3].size" the id is the text between the first '[' and the
                    	// first ']', which is "3". The property name is everything after "].",
                    	// which is "size". Later keys with the same id append to that id's list.
                    	String id = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
                    	// The first property seen for an id creates its list; later ones reuse it.
                    	if(templatePropertyMap.get(id) == null){
                    		templatePropertyMap.put(id, new ArrayList<ModelCacheProperty>());
                    	}
                    	ModelCacheProperty modelCacheProperty = new ModelCacheProperty();
                    	modelCacheProperty.setName(key.substring(key.indexOf("].") + 2));
                    	modelCacheProperty.setValue(value);
                    	List<ModelCacheProperty> aList = templatePropertyMap.get(id);
                    	aList.add(modelCacheProperty);
                    }else if(key.startsWith("cache[")){
                    	// Parsed the same way as template keys but kept in the separate entry map.
                    	String id = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
                    	if(entryPropertyMap.get(id) == null){
                    		entryPropertyMap.put(id, new ArrayList<ModelCacheProperty>());
                    	}
                    	ModelCacheProperty modelCacheProperty = new ModelCacheProperty();
                    	modelCacheProperty.setName(key.substring(key.indexOf("].") + 2));
                    	modelCacheProperty.setValue(value);
                    	List<ModelCacheProperty> aList = entryPropertyMap.get(id);
                    	aList.add(modelCacheProperty);
                    }
		        }
			    
		   // Each template id becomes one Template whose properties keep the order in which the
		   // status iteration produced them.
		   Set<String> templateKeys = templatePropertyMap.keySet();
		   Iterator<String> tKeyItr = templateKeys.iterator();
		   while(tKeyItr.hasNext()){
			   String aKey = tKeyItr.next();
			   Template aTemplate = new Template();
			   aTemplate.setId(aKey);
			   aTemplate.setProperties(templatePropertyMap.get(aKey));
			   modelCache.getTemplates().add(aTemplate);
		   }
		   // Cache entries are assembled the same way, one Entry per bracketed id.
		   Set<String> entryKeys = entryPropertyMap.keySet();
		   Iterator<String> eKeyItr = entryKeys.iterator();
		   while(eKeyItr.hasNext()){
			   String aKey = eKeyItr.next();
			   Entry aEntry = new Entry();
			   aEntry.setId(aKey);
			   aEntry.setProperties(entryPropertyMap.get(aKey));
			   modelCache.getEntries().add(aEntry);
		   }

		}
	    catch(Exception e)
		{
	    	// The message names an uninitialized cache, but any exception raised in the try block
	    	// lands here.
	    	ConfiguratorLogger.error(this.getClass(),"Model Cache not initialized");
		    e.printStackTrace();
	   }

	    return generateResponseFromHttpStatusCodeAndRespData(responseFormat,
	    modelCache, ConfiguratorHttpStatus.OK);
	  }
	
	/**
	 * Clears both cache entries and templates through IConfigurator.clearAll and returns no body.
	 */
	@DELETE 
	  @Operation(
	    summary = "Clears all contents in model cache.",
	    description = "The API clears all the contents in model cache including cache entries and template."
	  )
	  @ApiResponses({
	    @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
	    @ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
	  })
	  public void clearAll()
	  {
      ConfiguratorLogger.info(this.getClass(),"clearAll");
	  IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
	  configurator.clearAll();  
		  
	  }
	 
	/**
	 * Calls IConfigurator.clear, the entries-only counterpart of clearAll according to the
	 * operation description; no body is returned.
	 */
	@DELETE
	  @Operation(
	    summary = "Clears model cache entries.",
	    description = "The API clears model cache entries."
	  )
	  @ApiResponses({
	    @ApiResponse(responseCode = "200", description = "The requested completed successfully."),
	    @ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
	  })
	  @Path("/entries")
	
	  public void clearCacheEntries()
	  {
	   ConfiguratorLogger.info(this.getClass(),"clearCacheEntries");
	   IConfigurator configurator = (IConfigurator) OMWrapper.getObject(IConfigurator.class);
	   configurator.clear();  

	  }
}
