/*
 * Builds and solves a dense linear system over the series touched by the functions of a second
 * graph, then turns the solved controlled flows into rule limits. Each graph function adds rows
 * through addEqn and gets a column for each series through indexTS. A series that is only ever
 * read gets a boundary row fixing it to its current value. solveConstraints rebuilds, inverts and
 * solves up to twenty times, adding a constraint whenever a solved flow disagrees with its series'
 * combined limit. While adding rows, functions read those constraints and the previous solution
 * back through isConstrained and getSolution. setGraph2 must be called first; without it
 * computeStep and solveConstraints return false.
 */
package hec.rss.model.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import rma.lang.RmaMath;

public class RSMatrixDistFunc extends AbstractRSDistributionFunction {
  private static final Logger LOG = Logger.getLogger(RSEngine.class.getName());
  private RSRuleFunction ruleFunction;
  private RSEngineGraph graph2 = null;
  /**
   * Rows in the order they were added; eqnCount is one past the highest row number seen, so rows
   * may arrive in any order.
   */
  private List<RSMatrixEqn> matrixEqns = new ArrayList<>();
  private int eqnCount = 0;
  /**
   * Column order of the system; tsIndexes maps each series reference back to its column. Neither
   * is cleared between builds, so a series keeps its column across passes and getSolution indices
   * stay valid.
   */
  private List<RSTSRef> tsRefs = new ArrayList<>();
  private Map<RSTSRef, Integer> tsIndexes = new HashMap<>();
  /**
   * Series read by some function and not yet written by any; each gets a boundary row. outputRefs
   * holds every series written so far, so a later read of it does not make it pending.
   */
  private List<RSTSRef> pendingInputs = new LinkedList<>();
  private List<RSTSRef> outputRefs = new LinkedList<>();
  private List<String> eqnLabels = new ArrayList<>();
  private List<RSTSRef> adjFlowOutputs = new ArrayList<>();

  private List<RSConstraintRef> constraintRefs = new ArrayList<>();
  /**
   * Flattened n-by-n row-major matrix, entry (r, c) at r*n+c; after invertMatrix it holds the
   * inverse.
   */
  private double[] matrix;
  private double[] rhs;
  /**
   * Kept after each solve so the next rebuild can linearise around it through getSolution.
   */
  private double[] solution;
  private boolean recordLabels = true;

  public enum TSUSE {
    INPUT,
    OUTPUT
  }

  public RSMatrixDistFunc(RSEngine engine, String name, int order, int ruleIndex) {
    super(engine, name, order, ruleIndex);
  }

  public RSMatrixDistFunc(RSEngineGraph graph, String name, int order, int ruleIndex) {
    super(graph, name, order, ruleIndex);
  }

  public void setRuleFunction(RSRuleFunction ruleFunction) {
    this.ruleFunction = ruleFunction;
  }

  public void setGraph2(RSEngineGraph graph2) {
    this.graph2 = graph2;
  }

  @Override
  public boolean computeStep(int step) {
    if (graph2 == null) {
      return false;
    }
    buildEquations(step);

    return true;
  }

  public boolean solveConstraints(int step) {
    if (graph2 == null) {
      return false;
    }
    boolean success = false;
    // Cleared once per call; constraints then build up across passes, so each rebuild sees every
    // one found so far.
    constraintRefs.clear();
    int guard = 0;
    boolean allOK = false;
    while (!allOK && guard < 20) {
      guard++;
      buildEquations(step);
      // Sized to the larger of row count and column count so the matrix is square.
      int n = Math.max(matrixEqns.size(), tsRefs.size());
      matrix = new double[n * n];
      rhs = new double[n];
      for (RSMatrixEqn eqn : matrixEqns) {
        int row = eqn.getRow();
        rhs[row] = eqn.getRhs();
        int m = eqn.getCount();
        for (int j = 0; j < m; j++) {
          int col = eqn.getCol(j);
          // A column repeated within one equation overwrites rather than adds. Example: with n =
          // 4, row 1, column 2 goes to entry 6.
          matrix[row * n + col] = eqn.getCoef(j);
        }
      }
      if (recordLabels) {
        logMatrix(n, matrix, rhs, eqnLabels);
      }
      solution = new double[n];
      boolean ok = RmaMath.invertMatrix(matrix);
      if (ok) {
        ok = RmaMath.matMultAB(matrix, rhs, solution, n, n, 1);
        if (recordLabels) {
          logMatrix(n, matrix, solution, eqnLabels);
        }
      }
      if (ok) {
        RSMatrixDistFunc func = this;
        allOK = true;
        // Type 0 posts the solved value as a minimum, 1 as both minimum and maximum, 2 as a
        // maximum.
        int ruleLimitType = func.ruleFunction.getOpRule().getRuleLimitType();
        for (RSTSRef tsRef : func.adjFlowOutputs) {
          int index = func.indexTS(tsRef, TSUSE.OUTPUT);
          double val = func.solution[index];
          RSEngineTS targetTS = tsRef.getTS();
          RSRuleLimit ruleLimit = new RSRuleLimit();
          ruleLimit.setUnbounded();
          switch (func.ruleFunction.getOpRule().getRuleLimitType()) {
            case 0:
              ruleLimit.setMin(val);
              break;
            case 1:
              ruleLimit.setMax(val);
              ruleLimit.setMin(val);
              break;
            case 2:
              ruleLimit.setMax(val);
              break;
          }
          ruleLimit.setPriority(func.ruleFunction.getPriority(step));
          targetTS.setRuleLimit(ruleLimit, step, func, func.ruleFunction.getRuleIndex());
          // Read back after posting so limits from other rules at this rule index are included.
          RSRuleLimit combinedLimit = targetTS.getCombinedLimit(func.ruleFunction.getRuleIndex(), step);
          // Example for a maximum: a solved value of 100 against a combined maximum of 80 records
          // a constraint pinning that column to 80 and forces another pass.
          if (ruleLimitType == 2) {
            if (combinedLimit.getMax() < ruleLimit.getMax()) {
              RSConstraintRef constraintRef = new RSConstraintRef(index, targetTS, combinedLimit.getMax());
              func.addConstraint(constraintRef);
              allOK = false;
            } else if (combinedLimit.getMin() > ruleLimit.getMax()) {
              RSConstraintRef constraintRef = new RSConstraintRef(index, targetTS, combinedLimit.getMin());
              func.addConstraint(constraintRef);
              allOK = false;
            }
          } else if ((ruleLimitType == 0 && combinedLimit.getMin() > ruleLimit.getMin())
                  || (ruleLimitType == 1 && (combinedLimit.getMin() > ruleLimit.getMin() || combinedLimit.getMax() < ruleLimit.getMax()))) {
            // A fixed type with only the maximum exceeded pins to the combined maximum; otherwise
            // the combined minimum is used. Example: value 50, combined min 40 and max 45 gives
            // 45.
            double pinned = (ruleLimitType == 1 && !(combinedLimit.getMin() > ruleLimit.getMin()))
                    ? combinedLimit.getMax() : combinedLimit.getMin();
            RSConstraintRef constraintRef = new RSConstraintRef(index, targetTS, pinned);
            func.addConstraint(constraintRef);
            allOK = false;
          }
        }
        // Success only when a whole pass adds no constraint; a failed inversion or product ends
        // the loop with false.
        success = allOK;
      } else {
        break;
      }
    }
    return success;
  }

  private boolean buildEquations(int step) {
    if (graph2 == null) {
      return false;
    }
    // Clears per-build state only; the column mapping, pending inputs and outputs carry over
    // between builds.
    eqnLabels.clear();
    adjFlowOutputs.clear();
    matrixEqns.clear();
    eqnCount = 0;
    List<RSStorFunction> storageFuncs = new ArrayList<>();
    collectMatrixEqns(step, storageFuncs);
    addBoundaryEqns(step);
    checkOutputs(storageFuncs);
    return true;
  }

  private boolean collectMatrixEqns(int step, List<RSStorFunction> storageFuncs) {
    // The order returned by collectFunctions sets the row order; each function is given the count
    // of rows before it as its first row number.
    List<RSFunction> tmpFuncs = graph2.collectFunctions(null);
    for (RSFunction tmpFunc : tmpFuncs) {
      int startEqnCount = matrixEqns.size();
      tmpFunc.getMatrixEqns(this, step, startEqnCount);
      if (tmpFunc instanceof RSStorFunction) {
        storageFuncs.add((RSStorFunction) tmpFunc);
      } else if (tmpFunc instanceof RSAdjFlowFunction) {
        adjFlowOutputs.add(((RSAdjFlowFunction) tmpFunc).getControlRef());
      } else if (tmpFunc instanceof RSSpillwayFunction) {
        RSSpillwayFunction spillway = (RSSpillwayFunction) tmpFunc;
        // The spillway's first output is pinned to the right-hand side of the first row that
        // spillway added, so the spillway must have added at least one row.
        RSTSRef spillwayUSFlow = spillway.outputTSRefs.get(0);
        int usFlowIndex = indexTS(spillwayUSFlow, TSUSE.OUTPUT);
        RSConstraintRef constraint = new RSConstraintRef(usFlowIndex, spillwayUSFlow.getTS(), matrixEqns.get(startEqnCount).getRhs());
        addConstraint(constraint);
      }
      if (recordLabels) {
        // One label per added row: a function adding three rows yields its name, then name-eqn 2
        // and name-eqn 3.
        eqnLabels.add(tmpFunc.getName());
        for (int eqnNum = 1; eqnNum < matrixEqns.size() - startEqnCount; eqnNum++) {
          eqnLabels.add(tmpFunc.getName() + "-eqn " + (eqnNum + 1));
        }
      }
    }
    return true;
  }

  private boolean addBoundaryEqns(int step) {
    // Each pending series that has a column gets the row 1 * x = its value at step minus the
    // reference offset.
    for (RSTSRef tsRef : pendingInputs) {
      Integer index = tsIndexes.get(tsRef);
      if (index != null) {
        int row = matrixEqns.size();
        int col = index;
        double coef = 1.0;
        double constant = tsRef.getTS().getValue(step - tsRef.getOffset());
        if (tsRef.getTS().getName().contains("Flow")) {
        }
        if (tsRef.getTS().getName().contains("Stor")) {
        }
        int[] cols = {col};
        double[] coefs = {coef};
        addEqn(new RSMatrixEqn(row, constant, cols, coefs));
        if (recordLabels) {
          eqnLabels.add(tsRef.getTS().getName() + "-BC");
        }
      }
    }
    return true;
  }

  private boolean checkOutputs(List<RSStorFunction> storageFuncs) {
    if (storageFuncs.size() < 2) {
      return true;
    }
    List<RSEngineTS> outputs = ruleFunction.getOutputTSList();
    for (RSEngineTS output : outputs) {
      // outputs are not examined yet
    }
    return true;
  }

  private void addConstraint(RSConstraintRef constraintRef) {
    // Keeps at most one constraint per column; a new one for the same index replaces the old one
    // in place.
    for (int i = 0; i < constraintRefs.size(); i++) {
      RSConstraintRef ref = constraintRefs.get(i);
      if (constraintRef.index == ref.index) {
        constraintRefs.set(i, constraintRef);
        return;
      }
    }
    constraintRefs.add(constraintRef);
  }

  private void logMatrix(int n, double[] m, double[] rhs, List<String> labels) {
    LOG.info("MatDist-Debug A x");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < tsRefs.size(); i++) {
      sb.append("\t" + tsRefs.get(i).getTS().getName());
    }
    sb.append("\n");
    for (int i = 0; i < eqnCount; i++) {
      sb.append(labels.get(i));
      for (int j = 0; j < tsRefs.size(); j++) {
        sb.append(String.format("\t%.2f", m[i * n + j]));
      }
      sb.append(String.format("\t\t%.2f%n", rhs[i]));
    }
    String s = sb.toString();
    LOG.info(s);
  }

  // Public functions

  public void addEqn(RSMatrixEqn eqn) {
    if (eqnCount <= eqn.getRow()) {
      eqnCount = eqn.getRow() + 1;
    }
    matrixEqns.add(eqn);
  }

  // index and track TS
  public int indexTS(RSTSRef tsRef, TSUSE tsUse) {
    // First sight appends the series, so columns run 0, 1, 2 in order of first use.
    int index;
    Integer ix = tsIndexes.get(tsRef);
    if (ix == null) {
      tsRefs.add(tsRef);
      index = tsRefs.size() - 1;
      tsIndexes.put(tsRef, index);
    } else {
      index = ix;
    }
    // Writing a series drops it from the pending inputs; reading one adds it only if it was never
    // written, so a series written anywhere gets no boundary row.
    if (tsUse == TSUSE.OUTPUT) {
      pendingInputs.remove(tsRef);
      if (!outputRefs.contains(tsRef)) {
        outputRefs.add(tsRef);
      }
    } else {
      if (!outputRefs.contains(tsRef) && !pendingInputs.contains(tsRef)) {
        pendingInputs.add(tsRef);
      }
    }
    return index;
  }

  public double getSolution(int ix) {
    // Returns 0 before any solve or for an index past the end of the solution, so the first
    // linearisation starts from zero.
    if (solution != null && solution.length > ix) {
      return solution[ix];
    }
    return 0.;
  }

  public boolean isConstrained(RSFunction func) {
    // True when any constrained series lists func as a listener.
    for (RSConstraintRef constraintRef : constraintRefs) {
      RSEngineTS constrainedTS = constraintRef.series;
      if (constrainedTS.hasListener(func)) {
        return true;
      }
    }
    return false;
  }
}
