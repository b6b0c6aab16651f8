package com.selnolia.api.apps.configurator;

import com.selnolia.api.appservices.configuredItem.ILineItemContainer;

/**
 * Builds the bill of material of a model whose rules have fired and whose prices are set.
 * Implementations are created through the object map with the arguments (IModelBean model,
 * String modelName, IState state, Timestamp configurationDate[, List&lt;IStateEntry&gt;
 * externalInputProperties]).
 */
public interface IBuildBomMessage {

	/**
	 * Walks the model and builds the BOM.
	 */
	void doWalk() throws ConfiguratorException;

	/**
	 * @return the BOM built by doWalk
	 */
	ILineItemContainer getLineItems();
}
