/*
 * A pick that extends AddPick with an item id and an action type, written as XML attributes. It
 * also carries the nested properties and nested configuration of the sub-model behind the option
 * item, written as NestedProperties and NestedConfiguration elements. Null and empty values are
 * omitted, and the declared order places the nested configuration before the nested properties.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

@JsonInclude ( value = JsonInclude.Include.NON_EMPTY )
@JsonPropertyOrder({"item","quantity","itemId","type","nestedConfiguration","nestedProperties"})
public class Pick extends AddPick {

	// An explicit no-argument constructor, which Jackson uses when it builds a Pick from input.
	public Pick() {
		super();
	}

	// An Integer rather than an int, so an absent id stays null and is not written.
	@JacksonXmlProperty (isAttribute=true)
	private Integer itemId;

	@JacksonXmlProperty (isAttribute=true)
	private String type;

	// Both nested objects start as null, unlike the BOM in ParentConfiguration, and stay out of
	// the output until a setter assigns them.
	@JacksonXmlProperty(localName="NestedProperties")
	@Schema ( required = true )
	private NestedProperties nestedProperties;

	@JacksonXmlProperty(localName="NestedConfiguration")
	@Schema ( required = true )
	private NestedConfiguration nestedConfiguration;

	@Schema ( description = "The id of the configurator item. This is applicable only for option items created dynamically through instantiateSubModel API."
			+ " This value is initially captured while creating child model instances using instantiateSubModel API." )
	public Integer getItemId() {
		return itemId;
	}
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
	
	@Schema ( description = "The type of action to be performed on the pick. Default value is add."
			+ " For option items created dynamically through instantiateSubModel API, the type should be specified as create."
			+ " This value is initially captured while creating child model instances using instantiateSubModel API." )
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Schema ( description="The output properties from the sub-model and its descendants associated with the option item. "
			+ "This information is initially captured while returning from the sub-model.")
	public NestedProperties getNestedProperties() {
		return nestedProperties;
	}
	public void setNestedProperties(NestedProperties nestedProperties) {
		this.nestedProperties = nestedProperties;
	}
	@Schema ( description = "The configuration of the entire sub-model tree associated with the option item. "
			+ "The nested configuration includes all the configuration information from the descendants. "
			+ "This information is initially captured while returning from the sub-model. The returned value is a string and it is stored in xml format." )
	public NestedConfiguration getNestedConfiguration() {
		return nestedConfiguration;
	}
	// Stores the given reference as it is, so passing null removes the element from the serialized
	// output.
	public void setNestedConfiguration(NestedConfiguration configuration) {
		this.nestedConfiguration = configuration;
	}
}
