/*
 * Registers with the JAX-RS runtime the JSON and XML body providers, the exception mapper, the XML
 * mapper resolver, the CORS response filter, the configurator REST resources and the OpenAPI
 * endpoints. It also publishes OpenAPI metadata with an HTTP bearer (JWT) scheme named BearerAuth,
 * set as the security requirement for every operation, and the server base path /configurator/api.
 * The class holds no state, and the runtime creates and wires each listed class itself.
 */
package com.ibm.configurator.rest.application;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonJaxbXMLProvider;
import com.fasterxml.jackson.jaxrs.xml.JacksonXMLProvider;
import com.ibm.configurator.resources.BOMResource;
import com.ibm.configurator.resources.CacheResource;
import com.ibm.configurator.resources.CategoryResource;
import com.ibm.configurator.resources.ConfigurationResource;
import com.ibm.configurator.resources.LoggerResource;
import com.ibm.configurator.resources.ModelResourceService;
import com.ibm.configurator.resources.ProductResource;
import com.ibm.configurator.resources.RepositoryResource;
import com.ibm.configurator.resources.VersionResource;
import com.ibm.configurator.rest.filter.CORSResponseFilter;
import com.ibm.configurator.rest.providers.ConfiguratorExceptionMapper;
import com.ibm.configurator.rest.providers.XmlMapperContextResolver;

import io.swagger.v3.jaxrs2.SwaggerSerializers;
import io.swagger.v3.jaxrs2.integration.resources.AcceptHeaderOpenApiResource;
import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;
import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.security.SecuritySchemes;
import io.swagger.v3.oas.annotations.servers.Server;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

@OpenAPIDefinition(info = @Info(title = "Configurator Swagger API Documentation", version = "1.0",
        description = "Configurator Swagger API Documentation"),
        security = @SecurityRequirement(name = "BearerAuth"), servers = @Server(url = "/configurator/api"))
@SecuritySchemes(@SecurityScheme(type = SecuritySchemeType.HTTP,
        name = "BearerAuth",
        scheme = "bearer",
        bearerFormat = "JWT"))
public class ConfiguratorApplication extends Application {
	@Override
	public Set<Class<?>> getClasses() {
		// A new set is built on every call, so callers never share one mutable registration set.
		final Set<Class<?>> classes = new HashSet<Class<?>>();
		// register resources and features
		classes.add(JacksonJsonProvider.class);
        // Both XML providers are listed next to the JSON one, so a resource can produce JSON or
        // XML depending on the request's Accept header.
        classes.add(JacksonJaxbXMLProvider.class);
        classes.add(JacksonXMLProvider.class);
        classes.add(ConfiguratorExceptionMapper.class);
        classes.add(SwaggerSerializers.class);
        classes.add(XmlMapperContextResolver.class);
        classes.add(CORSResponseFilter.class);
        classes.add(ModelResourceService.class);
        classes.add(VersionResource.class);
        classes.add(RepositoryResource.class);
        classes.add(CacheResource.class);
        classes.add(ProductResource.class);
        classes.add(CategoryResource.class);
        classes.add(ConfigurationResource.class);
        classes.add(LoggerResource.class);
        classes.add(BOMResource.class);
        // The two OpenAPI resources serve the spec generated from the annotations on this class
        // and on the registered resources; SwaggerFilter can block paths containing /swagger.
        classes.add(OpenApiResource.class);
        classes.add(AcceptHeaderOpenApiResource.class);

		return classes;
	}

}
