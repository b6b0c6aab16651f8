package com.ibm.configurator.dataobjects;

/**
 * Possible values for the action attribute of the CTO BOM
 *
 * <table>
 * 	<tr><th>Value</th><th>Description</th></tr>
 * 	<tr><td>VALIDATE</td><td>Validates the BOM xml and returns the validation messages. Only when there are no
 *  errors in the BOM structure, the bom is validated.</td></tr>
 *  <tr><td>EXTRACT_PICKS</td><td>Re-hydrate the configuration from the validated CTO BOM and return the picks. For a CTO BOM to be re-hydrated and have the picks extracted, this BOM must have been validated.</td></tr>
 * </table>
 *
 */
public enum BOMActions {
	/** Validate the CTO BOM during the processing of the request.*/
	VALIDATE,
	/** Extract the picks from the submitted CTO BOM.*/
	EXTRACT_PICKS
}
