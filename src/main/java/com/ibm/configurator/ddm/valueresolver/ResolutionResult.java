/*
 * Mutable holder for the outcome of a resolve call: whether it succeeded, the rewritten
 * selection-criteria text, and the values substituted for each expression.
 */
package com.ibm.configurator.ddm.valueresolver;

import java.util.Map;

public class ResolutionResult {
	
	/**
	 * Starts as false, so a result whose flag is never set reads as unresolved.
	 */
	private boolean isResolved;
	private String selectionCriteria;
	private Map<String,String[]> variableValues;
	
	public boolean isResolved() {
		return isResolved;
	}
	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}
	
	public String getSelectionCriteria() {
		return selectionCriteria;
	}
	public void setSelectionCriteria(String selectionCriteria) {
		this.selectionCriteria = selectionCriteria;
	}
	
	public Map<String, String[]> getVariableValues() {
		return variableValues;
	}
	public void setVariableValues(Map<String, String[]> variableValues) {
		this.variableValues = variableValues;
	}
	

}
