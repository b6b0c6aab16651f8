package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A repository folder: its name (model, rule, property, import, export, tenants) and its path.
 */
public class Repository {

	/**
	 * Both are plain strings. Nothing here limits name to the listed repositories or checks that
	 * the path exists.
	 */
	private String name;
	private String path;

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The name of the repository.")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JacksonXmlProperty(isAttribute = true)
	@Schema(description = "The folder of the repository.")
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
