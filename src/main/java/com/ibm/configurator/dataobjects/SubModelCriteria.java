package com.ibm.configurator.dataobjects;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The option item whose sub-model is added, copied or removed by INSTANTIATE_SUB_MODEL (elements
 * AddSubModel, CopySubModel and RemoveSubModel): item, quantity (instances to create, default 1)
 * and value.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SubModelCriteria extends AddPick {
}
