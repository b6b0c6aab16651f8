/*
 * Writes a list of message beans as one JSON object in which each bean becomes a field keyed by
 * its message type, with the bean itself written by Jackson's default serializer.
 */
package com.ibm.configurator.jackson.serializer;

import com.selnolia.apps.configurator.bean.MessageBean;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.configurator.logger.ConfiguratorLogger;

import java.io.IOException;
import java.util.List;

public class MessageBeanSerializer  extends JsonSerializer<List<MessageBean>>{

	@Override
	public void serialize(List<MessageBean> messageBeans, JsonGenerator jgen,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {

		ConfiguratorLogger.debug(getClass(), "Serializing MessageBean using MessageBeanSerializer...");
		jgen.writeStartObject();
		// An empty list skips the loop and yields {}, and beans that share a message type are
		// written under repeated keys, in list order.
		if (messageBeans.size() > 0)
		{
			for (MessageBean mbean : messageBeans)
			{
				provider.defaultSerializeField(mbean.getMessageType(), mbean, jgen);
		    }
		}
		jgen.writeEndObject();
		
	}
	

}
