/*
 * A flow-balance function with no per-step work of its own: computeStep does nothing and reports
 * success.
 */
package hec.rss.model.engine;

/**
 * Represents a balance of flow
 *
 */
public class RSNetBalFunc extends AbstractRSFunction {

  public RSNetBalFunc(RSEngine engine, String name, int order) {
    super(engine, name, order);
  }

  public RSNetBalFunc(RSEngineGraph engineGraph, String name, int order) {
    super(engineGraph, name, order);
  }

  @Override
  public boolean computeStep(int step) {
    return true;
  }
}
