/*
 * An ArrayList of ModelGroupElement entries whose Jackson serialization is handed entirely to
 * ModelGroupSerializer.
 */
package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.configurator.jackson.serializer.ModelGroupSerializer;

import java.util.ArrayList;

@JsonSerialize( using = ModelGroupSerializer.class )
public class ModelAndModelGroupList extends ArrayList<ModelGroupElement> {

	private static final long serialVersionUID = 2809738199114595779L;

}
