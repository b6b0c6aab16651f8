/*
 * Holds the request for acting on a bill of materials, extending ExtractPicksInput with BOM
 * fields: the action to take, the model path, the firing phase, two validation switches and three
 * timestamps. Each field is a private value with a plain getter and setter, and each getter is
 * marked as an XML attribute, so the values appear on the request element itself rather than as
 * child elements. In this class, action and path are the two fields documented as required.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import io.swagger.v3.oas.annotations.media.Schema;

public class ValidateBOMInput extends ExtractPicksInput
{
    /**
     * Typed as the BOMActions enum rather than text, so only its constants can be held.
     */
    private BOMActions action;
    private String path;
    private String firingPhase;
    /**
     * Like ignoreValidatedBOM, this flag is kept as a String, so true and false arrive as text and
     * are interpreted by whatever reads them.
     */
    private String needsValidation;
    /**
     * The three times below are plain Strings, with no format enforced here.
     */
    private String modifyTime;
    private String effectiveStartTime;
    private String effectiveEndTime;
    private String ignoreValidatedBOM;
    
    @JacksonXmlProperty(isAttribute=true)
    @Schema(required= true,
          description = "The type of action to be performed on the BOM." )
    public BOMActions getAction() {
        return action;
    }
    public void setAction(BOMActions action) {
        this.action = action;
    }

    @JacksonXmlProperty(isAttribute=true)
    @Schema( required = true,
            description = "The path to the model that should be retrieved." )
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    
    @JacksonXmlProperty(isAttribute=true)
    @Schema( description = "Defines when a rule fires based on the following phases in the configuration process:"
			+ " Initiate Phase, Configuration Phase and Submit Phase."
			+ " Default value is &quot;Configuration&quot;."
			+ " If this attribute is not passed or an invalid value is passed, it is defaulted to"
			+ " &quot;Configuration&quot;." )
    public String getFiringPhase()
    {
        return firingPhase;
    }
    public void setFiringPhase( String firingPhase )
    {
        this.firingPhase = firingPhase;
    }

    @JacksonXmlProperty(isAttribute=true)
    @Schema( required = false, allowableValues = "['true', 'false']", 
	 description = "A boolean flag to indicate whether to perform validation required check before actual validation." )
    public String getNeedsValidation( )
    {
        return needsValidation;
    }
    public void setNeedsValidation( String needsValidation )
    {
        this.needsValidation = needsValidation;
    }

    @JacksonXmlProperty(isAttribute=true)
    @Schema( required = false, 
    		 description = "Time when the last time BOM was modify." )
	public String getModifyTime() {
		return modifyTime;
	}
	/**
	 * The setter parameters end in Date while the fields end in Time; binding follows the method
	 * names, so the properties remain modifyTime, effectiveStartTime and effectiveEndTime.
	 */
	public void setModifyTime(String modifyDate) {
		this.modifyTime = modifyDate;
	}

	@JacksonXmlProperty(isAttribute=true)
    @Schema( required = false, 
			 description = "Effective start time of BOM." )
	public String getEffectiveStartTime() {
		return effectiveStartTime;
	}
	public void setEffectiveStartTime(String effectiveStartDate) {
		this.effectiveStartTime = effectiveStartDate;
	}

	@JacksonXmlProperty(isAttribute=true)
    @Schema( required = false, 
			 description = "Effective end time of BOM." )
	public String getEffectiveEndTime() {
		return effectiveEndTime;
	}
	public void setEffectiveEndTime(String effectiveEndDate) {
		this.effectiveEndTime = effectiveEndDate;
	}

	/**
	 * When true, the response carries only messages, so a caller that needs the validated
	 * structure must leave this unset or false.
	 */
	@JacksonXmlProperty(isAttribute=true)
    @Schema( required = false, allowableValues = { "true", "false" }, 
	 description = "A boolean flag to indicate to return only messages and skip the validated BMO xml." )
	public String getIgnoreValidatedBOM() {
		return ignoreValidatedBOM;
	}
	public void setIgnoreValidatedBOM(String ignoreValidatedBOM) {
		this.ignoreValidatedBOM = ignoreValidatedBOM;
	}

}
