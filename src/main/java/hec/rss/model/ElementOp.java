/*
 * Declares what an operations host must offer: finding controllers by id, element or default,
 * operation sets by id or name, and rules and conditional blocks; creating and deleting these;
 * printing messages; and checking rules and physical limits for each run-time step.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;

import java.util.Hashtable;
import java.util.Vector;

public interface ElementOp {

  public abstract OpController getController();

  public abstract OperationsElement getOperationsElement();

  public abstract int getUnitSystem();

  public abstract Vector<OpController> getControllers();

  public abstract int getGmtOffset();

  public abstract Vector<OpSet> getOperationSets();

  public abstract OpSet getOperationSet(int id);

  public abstract OpSet getOperationSet(String name);

  public abstract OpController getController(int id);

  public abstract OpController newController();

  public abstract String getControllerRuleNameByID(int id);
  
  public abstract String getControllerConstraintNameByID(int id);

  public abstract OpController getController(Element element);

  public abstract void deleteControllerReferences(int opSetID);

  public abstract void printErrorMessage(String message);

  public abstract void printMessage(String message);

  /**
   * This returns nothing, so an implementation must leave its result in the controller or in other
   * state it owns.
   */
  public abstract void determinePhysicalLimits(OpController controller, RunTimeStep rtStep);
  
  /**
   * The keys are intContainer objects, so lookups depend on how that class defines equals and
   * hashCode.
   */
  public abstract Hashtable<intContainer, OpSet> getOpSetTable();
  
  public abstract boolean isRuleActive(OpRule rule, RunTimeStep rtStep);

  public abstract Vector<OpRule> getRules();

  public abstract OpSet getActiveOpSet();

  public abstract void deleteOpRule(OpRule rule);

  public abstract ConditionalBlock getConditionalBlock(int id);

}
