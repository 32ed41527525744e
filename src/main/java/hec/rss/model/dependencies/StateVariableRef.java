/*
 * Produces a StateVariable on request; NetworkSVRef's implementation returns null without a
 * system.
 */
package hec.rss.model.dependencies;

import hec.rss.model.StateVariable;

public interface StateVariableRef {

    public StateVariable getStateVariable();
}
