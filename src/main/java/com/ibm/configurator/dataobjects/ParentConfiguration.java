/*
 * Describes one parent model within a nested configuration: its depth, the option item that was
 * punched into, two sub-model flags, the input properties passed down to the child, and the
 * parent's BOM header. The scalar fields are XML attributes, while the input list and the BOM are
 * child elements. On output, null values and empty lists are left out, and the remaining names
 * follow the declared order.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Input carrying fields this class does not declare still deserializes, because unknown fields are
 * skipped instead of causing a failure.
 */
@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"modelDepth","punchInItem","subModelReturn","subModelValidate",
					"inputProperties","configuratorBOM"})
public class ParentConfiguration {

	// A primitive int, so it defaults to 0 and can never be null.
	@JacksonXmlProperty (isAttribute=true)
	private int modelDepth;
	@JacksonXmlProperty (isAttribute=true)
	private String punchInItem;
	// Both flags use Boolean wrappers, so an absent flag stays null, distinct from false, and is
	// omitted from output rather than written as false.
	@JacksonXmlProperty (isAttribute=true)
	private Boolean subModelReturn;
	@JacksonXmlProperty (isAttribute=true)
	private Boolean subModelValidate;
	// In XML the list is wrapped in an InputProperties element, with each entry written as a
	// Property element. It starts empty, so getInputProperties is non-null until the setter is
	// given null.
	@JacksonXmlElementWrapper(localName="InputProperties")
	@JacksonXmlProperty(localName="Property")
	private List<InputProperty> inputProperties = new ArrayList<InputProperty>();
	// Starts as an empty ConfiguratorBOMBase and carries no XML annotation, so it is written as a
	// child element named after the property.
	private ConfiguratorBOMBase configuratorBOM = new ConfiguratorBOMBase();
	

    // Boxes the int field, so the returned Integer is never null, while the setter takes a plain
    // int.
    @Schema (description = "The depth of the current model with respect to the root model.")
    public Integer getModelDepth(){
        return modelDepth;
    }

    public void setModelDepth(int modelDepth){
        this.modelDepth=modelDepth;
    }    

    @Schema (description = "The path of the option item on which the punch in action is invoked. The API punches into the sub-model associated with this option item. "
    		+ "The path should be in the format {ModelName}.{OptionClassName}.{OptionItemName}. "
    		+ "For example, the path of an option item 'OI1' within an option class 'OC1,' within a model 'Model1' is: Model1.OC1.OI1.")
    public String getPunchInItem(){
        return punchInItem;
    }

    public void setPunchInItem(String punchInItem){
        this.punchInItem=punchInItem;
    }

    @Schema (description = "The flag to indicate whether end-users return from sub model to the model in this configuration.")
    public Boolean getSubModelReturn(){
        return subModelReturn;
    }

    public void setSubModelReturn(Boolean subModelReturn){
        this.subModelReturn=subModelReturn;
    }
    
    @Schema (description = "The flag to indicate whether the child configuration is validated on return from sub model.")
    public Boolean getSubModelValidate(){
        return subModelValidate;
    }

    public void setSubModelValidate(Boolean subModelValidate){
        this.subModelValidate=subModelValidate;
    }


    @Schema (description = "A holder of input properties applicable for the current model. It contains: " +
            "1) External properties to be injected into the current model. " +
            "2) Properties derived from parent state, based on the input property list defined in the current model. " +
            "This information is initially captured while punching into the current model from its parent. " +
            "These input property values are considered while evaluating the rules in the current model. " +
            "The InputProperties element from the output of previous API call should be included in the input " +
            "for subsequent API call.")
    public List<InputProperty> getInputProperties(){
        return inputProperties;
    }

    public void setInputProperties(List<InputProperty> inputProperties){
        this.inputProperties=inputProperties;
    }
    
    @Schema ( description = "This element has the header information of configurator BOM." )
	public ConfiguratorBOMBase getConfiguratorBOM() {
		return configuratorBOM;
	}
	public void setConfiguratorBOM(ConfiguratorBOMBase configuratorBOM) {
		this.configuratorBOM = configuratorBOM;
	}

}
