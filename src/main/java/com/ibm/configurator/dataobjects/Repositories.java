package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured repositories, one Repository element each.
 */
public class Repositories {

	/**
	 * Starts empty and has no setter; callers add to the returned list.
	 */
	private List<Repository> repositories = new ArrayList<Repository>();

	/**
	 * There is no wrapper element. Each repository is a Repository element directly under the
	 * root, and an empty list writes none.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Repository")
	@Schema(description = "The repositories.")
	public List<Repository> getRepositories() {
		return repositories;
	}
}
