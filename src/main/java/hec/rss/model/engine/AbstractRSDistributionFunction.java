package hec.rss.model.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

/**
 * Abstract implementation of the RSDistributionFunction interface 
 */
public abstract class AbstractRSDistributionFunction extends AbstractRSFunction
        implements RSDistributionFunction {

  /** Index of the rule being distributed */
  private int ruleIndex;

  /** Direction of the distribution */
  private DIRECTION direction = DIRECTION.UP;

  /**
   * Constructor
   * @param engine the engine
   * @param name the name of this function
   * @param instNum the sequence number
   * @param ruleIndex the index of the rule being distributed
   */
  public AbstractRSDistributionFunction(RSEngine engine, String name, int instNum, int ruleIndex) {
    super(engine, name, instNum);
    this.ruleIndex = ruleIndex;
  }

  /**
   * Constructor
   * @param graph the engine graph
   * @param name the name of this function
   * @param instNum the sequence number
   * @param ruleIndex the index of the rule being distributed
   */
  public AbstractRSDistributionFunction(RSEngineGraph graph, String name, int instNum, int ruleIndex) {
    super(graph, name, instNum);
    this.ruleIndex = ruleIndex;
  }

  /** 
   * Return the index of the rule being distributed  
   */
  @Override
  public int getRuleIndex() {
    return ruleIndex;
  }

  @Override
  public void setDirection(DIRECTION direction) {
    // Direction defaults to UP until set; newRSDistributionFunction sets it right after
    // construction.
    this.direction = direction;
  }

  @Override
  public DIRECTION getDirection() {
    return direction;
  }

  /**
   * Initialize for the distribution method.  Does nothing by default.
   */
  @Override
  public void initDistributionMethod() {
  }

  /**
   * Write the PlantUML entries for this object
   * @param writer the writer
   * @param listObj the list of object names that have been written, so
   * that objects don't get written twice.
   */
  @Override
  public void writePlantUMLObj(BufferedWriter writer, List<String> listObj) throws IOException {

    String name = engine.sanitizeName(this.name);
    // Each object is written once per diagram, keyed by the sanitized name, so two functions whose
    // names sanitize alike share one entry.
    if (listObj.contains(name)) return;

    writer.write("object\t"+name+"\t<<D>>");
    writer.newLine();
    listObj.add(name);

    // Get the TS object entries
    for (RSTSRef tsRef : outputTSRefs) {
      RSEngineTS ts = tsRef.getTS();
      // Output series are written in rule-indexed form to match the "_R" names used by
      // writePlantUMLLink.
      ts.writePlantUMLIndexedObj(writer, listObj, getRuleIndex());
    }
  }

  /**
   * Write virtual links to the PlantUML output
   * @param writer the PlantUML writer
   */
  @Override
  public void writePlantUMLLink(BufferedWriter writer) throws IOException {

    String name = engine.sanitizeName(this.name);
    for (RSTSRef tsRef: inputTSRefs) {
      // Both ends link to the rule-indexed series name; for example, series "Pool" with rule index
      // 3 becomes "t_Pool_R3", assuming sanitizing leaves it unchanged.
      String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName())+"_R"+getRuleIndex();
      writer.write(tsName+" --> "+name);
      writer.newLine();
    }
    for (RSTSRef tsRef: outputTSRefs) {
      String tsName = "t_"+engine.sanitizeName(tsRef.getTS().getName())+"_R"+getRuleIndex();
      writer.write(name+" --> "+tsName);
      writer.newLine();
    }
    // A blank line separates this function's links from the next block.
    writer.newLine();
  }

}
