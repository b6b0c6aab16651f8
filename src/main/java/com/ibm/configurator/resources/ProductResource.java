/*
 * A JAX-RS resource under /organization/{organizationCode}/products with three GET endpoints:
 * product search, an entitlement check for one SKU, and the child products of a SKU. Each handler
 * first calls initLoggerContext and then looks up a catalog adapter for the organization through
 * AdapterFactoryHelper. Where a locale matters, the handler calls the locale-taking
 * CatalogAdapterV2 method if the adapter implements that type, and otherwise the base
 * CatalogAdapter method. Results are written by the inherited generateResponse in the requested
 * format. Any exception is printed and replaced by a bodiless 500.
 */
package com.ibm.configurator.resources;

import com.ibm.configurator.adapter.AdapterFactoryHelper;
import com.ibm.configurator.catalog.adapter.CatalogAdapter;
import com.ibm.configurator.catalog.adapter.CatalogAdapterV2;
import com.ibm.configurator.catalog.adapter.CatalogItem;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Tag(name = "catalog", description = "RESTful services to fetch category and product information.")
@Path("/organization/{organizationCode}/products")
@Hidden
public class ProductResource extends AbstractConfiguratorResource {
	@Operation(summary = "Get products.",
			description = "The API returns the list of products that match search criteria.",
			hidden = true,
			responses = {
					@ApiResponse(description = "The product",
							content = @Content(mediaType = "application/json",
							schema = @Schema(implementation = Object.class))),
					@ApiResponse(responseCode = "200", description = "The requested completed successfully."),
					@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
					@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
					@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
			})
	@GET
	@Produces({ "application/json", "application/xml" })
	public Response getProducts(
			@Parameter(description = "The organization to which the product belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The query name. Allowed values: <code>byId, byName, byDescription, onlyOrphan</code>. Query names <code>byId, byName, byDescription</code> "
							+ "are used to search for products by id, product name and product description respectively. The corresponding search term should be set to 'value' query parameter."
							+ "<br/><table><tr><b>" + "<td>query</td>" + "<td>value</td>" + "</b></tr>"
							+ "<tr><td>byId</td><td>product id to be searched for</td></tr>"
							+ "<tr><td>byName</td><td>product name to be searched for</td></tr>"
							+ "<tr><td>byDescription</td><td>product description to be searched for</td></tr>"
							+ "</table>", required = false)
			@QueryParam("query") String query,
			@Parameter(description = "The term you are searching for as per the query name.", required = true)
			@QueryParam("value") String value,
			@Parameter(description = "The locale code.", required = false)
			@QueryParam("localeCode") String localeCode,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" }))
			@QueryParam("logLevel") String logLevel) {
		// Runs before any other work with the organization, the requested level and the operation
		// name, so it happens even when a later step fails.
		initLoggerContext(organizationCode, logLevel, "getProducts");
		// A locale judged void by the inherited isVoid falls back to the JVM default as
		// language_country, for example "en" and "US" give "en_US". A default locale with no
		// country gives a trailing underscore, such as "en_".
		if (isVoid(localeCode)) {
			Locale defaultLocale = Locale.getDefault();
			localeCode = defaultLocale.getLanguage() + "_" + defaultLocale.getCountry();
		}

		CatalogAdapter catalogAdapter = null;
		Response response = null;
		try {
			// With a null organization nothing is looked up and response stays null. JAX-RS sends
			// a null Response as 204 No Content.
			if (organizationCode != null) {
				List<CatalogItem> itemList = null;
				catalogAdapter = AdapterFactoryHelper.getCatalogAdapter(organizationCode);
				// Only CatalogAdapterV2 receives localeCode. A base adapter gets the same value,
				// query and organization arguments in the same order, without the locale, so the
				// default computed above has no effect on that path.
				if (catalogAdapter instanceof CatalogAdapterV2) {
					itemList = ((CatalogAdapterV2) catalogAdapter).getProducts(
						value, query, organizationCode, localeCode);
				} else {
					itemList = catalogAdapter.getProducts(
						value, query, organizationCode);
				}
				// itemList is passed unchanged to generateResponse, which picks json or xml from
				// responseFormat. A null list from the adapter is passed on as is.
				response = generateResponse(responseFormat, itemList);
			}
		} catch (Exception e) {
			// Every exception is handled here, including a failed adapter lookup and a
			// NullPointerException from a null adapter. The stack trace goes to standard error,
			// and the client gets a 500 with no error body.
			e.printStackTrace();
			response = Response.serverError().build();
		}
		return response;
	}

	@Operation(summary = "Get entitlement for sku.",
			description = "Checks if the customer is entitled for the sku ",
			hidden = true,
			responses = {
			@ApiResponse(description = "The entitlement for sku",
					content = @Content(mediaType = "application/json",
							schema = @Schema(implementation = Object.class))),
			@ApiResponse(responseCode = "200", description = "The requested completed successfully."),
			@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
			@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
			@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
	})
	@GET
	@Path("/entitlement")
	@Produces({ "application/json", "application/xml" })
	public Response getEntitlement(
			@Parameter(description = "The organization to which the product belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The sku of the product", required = true)
			@QueryParam("sku") String sku,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" }))
			@QueryParam("logLevel") String logLevel,
			@Parameter(description = "Customer ID ", required = true)
			@QueryParam("customerId") String customerId) {
		// Unlike getProducts there is no null check on organizationCode, and localeCode is neither
		// taken nor defaulted for this endpoint.
		initLoggerContext(organizationCode, logLevel, "getEntitlement");

		CatalogAdapter catalogAdapter = null;

		Response response = null;
		try {

			catalogAdapter = AdapterFactoryHelper.getCatalogAdapter(organizationCode);

			// The time is taken once per request, so each entitlement check is made against the
			// moment that request arrived.
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			// The single sku is wrapped in a list because getEntitlements works on a list of SKUs.
			// The resulting map of SKU to Boolean is serialized directly, for example {"ABC":
			// true}.
			Map<String, Boolean> entMap = catalogAdapter.getEntitlements(getSKUs(sku), organizationCode, null, ts, customerId, null, false, null);
			response = generateResponse(responseFormat, entMap);

		} catch (Exception e) {
			e.printStackTrace();
			// As in getProducts, any failure from the lookup or the entitlement call becomes a
			// bodiless 500.
			response = Response.serverError().build();
		}
		return response;
	}

	/**
	 * Returns a new mutable list holding exactly one element. A null sku gives a one-element list
	 * containing null, not an empty list.
	 */
	private List<String> getSKUs(String sku) {
		List<String> skus = new ArrayList<String>();
		skus.add(sku);
		return skus;
	}

	@Operation(summary = "Get child products.",
			description = "The API returns the list of child products for a SKU.",
			hidden = true,
			responses = {
					@ApiResponse(description = "The entitlement for sku",
							content = @Content(mediaType = "application/json",
									schema = @Schema(implementation = Object.class))),
					@ApiResponse(responseCode = "200", description = "The requested completed successfully."),
					@ApiResponse(responseCode = "404", description = "The specified resource couldn't be found."),
					@ApiResponse(responseCode = "400", description = "Bad request. Some of the inputs provided to the request aren't valid."),
					@ApiResponse(responseCode = "500", description = "Internal server error. Additional details will be contained on the server logs.")
			})
	@Path("/{sku}/children")
	@GET
	@Produces({ "application/json", "application/xml" })
	public Response getChildProducts(
			@Parameter(description = "The organization to which the product belongs.", required = true)
			@PathParam("organizationCode") String organizationCode,
			@Parameter(description = "The organization to which the product belongs.", required = true)
			@PathParam("sku") String sku,
			@Parameter(description = "The locale code.", required = false)
			@QueryParam("localeCode") String localeCode,
			@Parameter(description = "The response format. If the request has an input body, that body must also use the format specified in \"responseFormat\". Valid values include \"json\" and \"xml\" without the quotes. If the responseFormat isn't specified, the \"accept\" HTTP header shall be used to determine the format of the response. If the \"accept\" HTTP header isn't specified as well, the default response format shall be in json.", required = false, schema = @Schema(allowableValues = {"json","xml"}))
			@QueryParam("responseFormat") String responseFormat,
			@Parameter(description = "The log level.", required = false, schema = @Schema(allowableValues = { "OFF", "FATAL", "ERROR", "WARN", "INFO", "TIMER", "DEBUG", "TRACE" }))
			@QueryParam("logLevel") String logLevel) {
		// Same start as getProducts: logging context first, then the JVM default locale as
		// language_country when localeCode is void.
		initLoggerContext(organizationCode, logLevel, "getChildProducts");
		if (isVoid(localeCode)) {
			Locale defaultLocale = Locale.getDefault();
			localeCode = defaultLocale.getLanguage() + "_" + defaultLocale.getCountry();
		}
		CatalogAdapter catalogAdapter = null;
		Response response = null;
		try {
			List<CatalogItem> itemList = null;
			// The sku comes from the path segment before /children, so a request always has one.
			// organizationCode is not null-checked here, and a failed lookup ends in the catch
			// below.
			catalogAdapter = AdapterFactoryHelper.getCatalogAdapter(organizationCode);
			// Only CatalogAdapterV2 is given the locale. A base adapter is called with just sku
			// and organization.
			if (catalogAdapter instanceof CatalogAdapterV2) {
				itemList = ((CatalogAdapterV2) catalogAdapter).getChildProducts(
					sku, organizationCode, localeCode);
			} else {
				itemList = catalogAdapter.getChildProducts(sku, organizationCode);
			}
			response = generateResponse(responseFormat, itemList);
		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed and the client receives a plain 500 with no body,
			// matching the other handlers.
			response = Response.serverError().build();
		}
		return response;
    }
}
