package com.selnolia.api.apps.configurator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * One entry of the trace log a configuration run keeps (ConfigState.log): the time it was
 * written and the message.
 */
public class ConfigLog implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected long m_time;
	protected String m_message;

	public ConfigLog(String message)
	{
		// The time is fixed when the entry is created; serialising it later does not change it.
		m_time = System.currentTimeMillis();
		m_message = message;
	}

	/** Milliseconds since the epoch. */
	@JsonProperty("time")
	@JacksonXmlProperty(isAttribute = true, localName = "Time")
	public long getTime()
	{
		return m_time;
	}

	/**
	 * Serialised as the XML attribute "Message" and the JSON field "message"; renaming the getter
	 * changes neither name.
	 */
	@JsonProperty("message")
	@JacksonXmlProperty(isAttribute = true, localName = "Message")
	public String getMessage()
	{
		return m_message;
	}
}
