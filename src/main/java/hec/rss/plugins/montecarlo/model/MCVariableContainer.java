package hec.rss.plugins.montecarlo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Container to recover values of Monte Carlo input 
 * variables.
 * 
 */
public class MCVariableContainer {
	private List<MCInputVariableImpl> inputVariables = new ArrayList<MCInputVariableImpl>();
	
	/**
	 * Constructs a Monte Carlo input variable container.
	 * @param variables A list of Monte Carlo input variables
	 * to be included in the container.
	 */
	public MCVariableContainer(List<MCInputVariableImpl> variables) {
		// Keeps the caller's list itself, so later changes to that list show up in lookups. A null
		// list makes getInputVariable throw.
		this.inputVariables = variables;
	}
	
	/**
	 * Gets the most recent variate for an input variable.
	 * 
	 * @param description The description or variable name of the input variable.
	 * @param location The location of the input variable.
	 * @param parameter The model parameter used as the input variable.
	 * @return The most recent variate. 0.0 if not found. 
	 */
	public Double getInputVariableVariate(String description, String location, String parameter) {
		// A missing variable returns 0.0, which looks the same as a real variate of zero.
		MCInputVariableImpl var = getInputVariable(description, location, parameter);
		if (var == null) {
			return 0.0;
		}
		return var.getVariate();
	}
	
	/**
	 * Gets the input variable, which contains description, location, parameter, and sample data.
	 * 
	 * @return The input variable. Null if not found.
	 */
	public MCInputVariableImpl getInputVariable(String description, String location, String parameter) {	
		// The first match in list order wins. A script variable is tried by description, then by
		// variable name. Null arguments just fail to match, but a null stored field throws.
		for (MCInputVariableImpl inputVariable: inputVariables) {
			if(inputVariable instanceof MCInputScriptVariable && ((MCInputScriptVariable)inputVariable).getDescription().equals(description) && inputVariable.getLocation().equals(location) && inputVariable.getParameter().equals(parameter)) {
				return inputVariable;
			} else if(inputVariable.getVariableName().equals(description) && inputVariable.getLocation().equals(location) && inputVariable.getParameter().equals(parameter)) {
				return inputVariable;
			}
		}
		return null;
	}
}
