/*
 * Supplies JAX-RS with Jackson XML mappers for text/xml and application/xml bodies, picking one of
 * two instances by the Java type being read or written. The constructor builds and configures both
 * mappers once and stores them under "default" and "model". getContext only looks them up, so all
 * requests for the same kind of type share one mapper.
 */
package com.ibm.configurator.rest.providers;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ibm.configurator.dataobjects.MessageBeanList;
import com.ibm.configurator.dataobjects.Model;
import com.ibm.configurator.dataobjects.ModelAndModelGroupList;
import com.ibm.configurator.dataobjects.ModelGroupElement;
import com.ibm.configurator.dataobjects.OptionList;
import com.ibm.configurator.dataobjects.PropertyMap;
import com.ibm.configurator.dataobjects.PropertyPoolMap;
import com.ibm.configurator.jackson.annotation.introspector.XmlAnnotationIntrospector;
import com.ibm.configurator.jackson.serializer.MessageBeanSerializer;
import com.ibm.configurator.jackson.serializer.ModelGroupSerializer;
import com.ibm.configurator.jackson.serializer.OptionListSerializer;
import com.ibm.configurator.jackson.serializer.PropertyMapSerializer;
import com.ibm.configurator.jackson.serializer.PropertyPoolMapSerializer;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.stream.XMLInputFactory;


@Provider
@Produces({ MediaType.TEXT_XML, MediaType.APPLICATION_XML })
public class XmlMapperContextResolver implements ContextResolver<XmlMapper>
{

	// Holds exactly two entries, filled in the constructor and only read afterwards; the lookups
	// in getContext depend on both keys being present.
	private Map<String, XmlMapper> xmlMapperMap;

	@Override
	public XmlMapper getContext(Class<?> type)
	{
		// isAssignableFrom also matches subclasses, so any Model or ModelGroupElement subtype gets
		// the model mapper; every other type, including a List of them, falls through to the
		// default one.
		if (Model.class.isAssignableFrom(type) || ModelGroupElement.class.isAssignableFrom(type))
		{
			ConfiguratorLogger.debug(this.getClass(), "returning context XmlMapper for Class \"" + type.getName()
					+ "\"...");
			return xmlMapperMap.get("model");
		}


		return xmlMapperMap.get("default");
	}

	public XmlMapperContextResolver()
	{
		ConfiguratorLogger.debug(this.getClass(), "Initializing XmlMapperContextResolver...");

		xmlMapperMap = new HashMap<String, XmlMapper>(2);


		// DTD processing and external entity resolution are turned off on this StAX factory, which
		// is handed to the default mapper.
		XMLInputFactory xMLInputFactory = XMLInputFactory.newInstance();
		xMLInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xMLInputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);

		JacksonXmlModule module = new JacksonXmlModule();
		// With wrappers off, collection properties are written as repeated elements with no
		// enclosing element.
		module.setDefaultUseWrapper(false);

		module.addSerializer(PropertyMap.class, new PropertyMapSerializer());

		module.addSerializer(OptionList.class, new OptionListSerializer());

		module.addSerializer(MessageBeanList.class, new MessageBeanSerializer());

		module.addSerializer(PropertyPoolMap.class, new PropertyPoolMapSerializer());

		module.addSerializer(ModelAndModelGroupList.class, new ModelGroupSerializer());

		XmlMapper modelXmlMapper = new XmlMapper(module);

		XmlMapper defaultXmlMapper = new XmlMapper(xMLInputFactory);

		// The map keeps the same instances, so the settings applied below still reach the stored
		// mappers.
		xmlMapperMap.put("default", defaultXmlMapper);
		xmlMapperMap.put("model", modelXmlMapper);

		modelXmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		modelXmlMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
		modelXmlMapper.setAnnotationIntrospector(new XmlAnnotationIntrospector());
		// This strategy turns a property such as modelName into the element name ModelName.
		modelXmlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);

		defaultXmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		defaultXmlMapper.configure(SerializationFeature.WRAP_ROOT_VALUE, true);
		defaultXmlMapper.setPropertyNamingStrategy(PropertyNamingStrategy.PASCAL_CASE_TO_CAMEL_CASE);

	}

}
