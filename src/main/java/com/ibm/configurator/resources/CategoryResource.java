/*
 * Serves a hidden read-only endpoint that returns the categories and products of an organization.
 * getCategories fills in a default locale, looks up the catalog adapter for the organization and
 * asks it for the matching items, passing the locale only when the adapter is a CatalogAdapterV2.
 * It then hands the list to the overridden generateResponse, which picks 200 or 404 from whether
 * the list is null and delegates serialization to the base class. Any exception along that path is
 * turned into a bare 500 response.
 */
package com.ibm.configurator.resources;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.catalog.adapter.CatalogAdapterV2;
import com.ibm.configurator.catalog.adapter.CatalogItem;
import com.ibm.configurator.rest.ConfiguratorHttpStatus;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * 
 * RESTful resource to fetch product categories and their associated products.
 *
 */
@Tag(name = "catalog", description = "RESTful services to fetch category and product information.")
@Hidden
@Path("/organization/{organizationCode}/categories")
public class CategoryResource extends AbstractConfiguratorResource {

	/**
	 * The three optional filters (categoryID, parentCategoryID, byCategoryPath) are passed to the
	 * adapter unchanged; this method does not check or combine them itself.
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	@Operation(summary = "Get categories."
	, responses = {
			@ApiResponse(
					description = "The Category",
					content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Object.class))
					)
	}
	, description = "The API returns the categories.", hidden = true)
	@ApiResponses(value = { 
			@ApiResponse(responseCode="200", description="The requested completed successfully."),
			@ApiResponse(responseCode="404", description="The specified resource couldn't be found."),
			@ApiResponse(responseCode="400", description="Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode="500", description="Internal server error. Additional details will be contained on the server logs.") })
	public Response getCategories(
			@Parameter(description = "The organization to which the product belongs.", required = true)
			@PathParam("organizationCode") String organizationCode, 

			@Parameter(description ="The id of the category. Products belonging to this category will be returned.", required = false) 			
			@QueryParam("categoryID") String categoryKey,

			@Parameter(description = "The parent category id of the category. Category and Products belonging to this category will be returned.", required = false) 
			@QueryParam("parentCategoryID") String parentCategoryKey,

			@Parameter(description = "The category path", required = true) 
			@QueryParam("byCategoryPath") String categoryPath,

			@Parameter(description = "The locale code.", required = false)
			@QueryParam("localeCode") String localeCode, 

			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". " + 
					"Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine" + 
					" the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = { "json", "xml"})) 
			@QueryParam("responseFormat") String responseFormat,
			
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" }))
			@QueryParam("logLevel") String logLevel) 
	{
		initLoggerContext(organizationCode, logLevel, "getCategories");		

		// A missing locale is built from the JVM default as language, underscore, country; a
		// default of English/United States gives "en_US", and a default with no country gives a
		// trailing underscore such as "en_".
		if(isVoid(localeCode)){
			Locale defaultLocale = Locale.getDefault();
			localeCode = defaultLocale.getLanguage() + "_" + defaultLocale.getCountry();
		}
		CatalogAdapter catalogAdapter = null;
		Response response = null;
		try {
            // When organizationCode is null no branch assigns response, so the method returns
            // null.
            if(organizationCode != null) {
                List<CatalogItem> itemList = null;
                catalogAdapter = AdapterFactoryHelper.getCatalogAdapter(organizationCode);
                // Only a CatalogAdapterV2 receives the locale; for any other adapter the same four
                // arguments are sent without it, so localeCode has no effect on the result.
                if (catalogAdapter instanceof CatalogAdapterV2) {
                	itemList = ((CatalogAdapterV2) catalogAdapter).getProductCategoryAndProduct(categoryKey, parentCategoryKey, categoryPath, organizationCode, localeCode);	
				} else {
					itemList = catalogAdapter.getProductCategoryAndProduct(categoryKey, parentCategoryKey, categoryPath, organizationCode);
				}
                
                // An empty list is not null, so it is still answered with 200; only a null list
                // from the adapter becomes a 404.
                response = generateResponse(responseFormat, itemList);
            }
		} catch (Exception e) {
			// Any exception from adapter lookup, the catalog call or serialization is printed here
			// and an internal server error response is returned.
			e.printStackTrace();
			// The 500 is built directly, without an entity and without regard to responseFormat.
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		return response;
	}



	/**
	 * Generates a JAX-RS response using a model object and configurator status object.
	 * 
	 * @param responseFormat
	 *            The content type that should be provided. Valid values include
	 *            "json" and "xml".
	 * @param object
	 *            The object to serialize into XML or JSON.
	 * 
	 * @return A JAX-RS response object including serialized model, response code and http status code.
	 */
	@Override
	protected Response generateResponse(String responseFormat, Object object) {

		// Any non-null object, including an empty collection, keeps the 200 status.
		ConfiguratorHttpStatus httpStatus = ConfiguratorHttpStatus.MODEL_HTTP_200;
		if (object == null) {
			httpStatus = ConfiguratorHttpStatus.MODEL_HTTP_404;
		}
		// The base class helper serializes the object in the requested format and attaches the
		// chosen status.
		return generateResponseFromHttpStatusCodeAndRespData(responseFormat, object, httpStatus);
	}
}
