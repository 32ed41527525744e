/*
 * Joins several flows into one outlet group: each step sums the inputs and writes the total to
 * every output, and during a matrix solve the group adds a flow-balance row plus optional split
 * rows. Each input is read at step minus its offset, clamped at 0, and scaled by its multiplier.
 * Each output gets the total times its own multiplier at step plus its offset, if that step lies
 * within the series. newRSDistributionFunction builds an RSOutletGrpDistFunc wired to the same
 * series, swapping inflows and outflows for the upstream direction.
 */
package hec.rss.model.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a balance of flow
 *
 */
public class RSOutletGrpFunction extends AbstractRSFunction {

  public RSOutletGrpFunction(RSEngineGraph engineGraph, String name, int order) {
    super(engineGraph, name, order);
  }

  @Override
  public boolean computeStep(int step) {
    double aggregateValue = 0.;
    for (RSTSRef tsRef : inputTSRefs) {
      if (tsRef.getTS() != null) {
        // Clamping at 0 makes early steps read the first value instead of a negative index.
        int tsStep = Math.max(0, step - tsRef.getOffset());
        double inUnit = tsRef.getTS().getValue(tsStep);
        double value = inUnit * tsRef.getMultiplier();
        // An input equal to this value, compared before the multiplier is applied, ends the step
        // with false before any output is written.
        if (inUnit == -3.4028234663852886e+38) {
          return false;
        }
        aggregateValue += value;
      }
    }
    for (RSTSRef tsRef : outputTSRefs) {
      if (tsRef.getTS() != null) {
        int tsStep = step + tsRef.getOffset();
        // Steps beyond the series length are skipped, not written.
        if (tsStep < tsRef.getTS().getLength()) {
          double value = aggregateValue * tsRef.getMultiplier();
          tsRef.getTS().setValue(value, tsStep, this);
        }
      }
    }
    return true;
  }

  @Override
  public void getMatrixEqns(RSMatrixDistFunc matrixFunc, int step, int eqnNum) {
    int inX = inflowTSRefs.size();
    int outX = outflowTSRefs.size();
    int i = 0;
    // Inflow columns come first, then outflow columns, matching the two loops below.
    int[] cols = new int[inX + outX];
    double[] coefs = new double[inX + outX];
    List<RSTSRef> splittableOuts = new ArrayList<>();
    for (RSTSRef tsRef : inflowTSRefs) {
      int col = matrixFunc.indexTS(tsRef, RSMatrixDistFunc.TSUSE.INPUT);
      cols[i] = col;
      coefs[i] = 1.;
      i++;
    }
    for (RSTSRef tsRef : outflowTSRefs) {
      int col = matrixFunc.indexTS(tsRef, RSMatrixDistFunc.TSUSE.OUTPUT);
      cols[i] = col;
      coefs[i] = -1.;
      i++;
      // Identify targetpath for this routing reach
      for (RSFunction func : tsRef.getTS().getSetterFunctions()) {
        // An outflow is added once per setter function that is a physical control not yet
        // constrained, so it may appear more than once.
        if (func.isPhysicalControl() && !matrixFunc.isConstrained(func)) {
          splittableOuts.add(tsRef);
        }
      }
    }
    // Balance row: sum of inflows minus sum of outflows equals 0.
    RSMatrixEqn eqn = new RSMatrixEqn(eqnNum, 0., cols, coefs);
    matrixFunc.addEqn(eqn);
    // Potentially add a split equation
    int numVus = splittableOuts.size();
    // For each splittable outflow except the last, adds the fraction x_k/T linearised around the
    // previous solution. T is the sum of all of those flows.
    if (numVus > 1) {
      int[] splitCols = new int[numVus + 1];
      double[] splitCoefs = new double[numVus + 1];
      // T comes from the previous solution, which gives 0 for every flow before the first solve.
      double totalOutN = 0.;
      for (int j = 0; j < numVus; j++) {
        int splitOutVuIx = matrixFunc.indexTS(splittableOuts.get(j), RSMatrixDistFunc.TSUSE.OUTPUT);
        double val = matrixFunc.getSolution(splitOutVuIx);
        totalOutN += val;

      }
      for (int k = 0; k < numVus - 1; k++) {
        double desiredOut = 0.;
        int val1VuIx = matrixFunc.indexTS(splittableOuts.get(k), RSMatrixDistFunc.TSUSE.OUTPUT);
        double val1Vu = matrixFunc.getSolution(val1VuIx);
        for (int j = 0; j < numVus; j++) {
          int vuIx = matrixFunc.indexTS(splittableOuts.get(j), RSMatrixDistFunc.TSUSE.OUTPUT);
          double val = matrixFunc.getSolution(vuIx);
          splitCols[j] = vuIx;
          // With a total near zero every coefficient is 0 and desiredOut stays 0 until the split
          // value is added.
          if (totalOutN < 1.e-8) {
            splitCoefs[j] = 0.;
          } else {
            // get non-linear for j=k
            splitCoefs[j] = (j == k ? (1. / totalOutN - val1Vu / (totalOutN * totalOutN)) : -val1Vu / (totalOutN * totalOutN));
            // These are the partial derivatives of x_k/T, and desiredOut accumulates each
            // derivative times its previous flow. Example: previous flows 30 and 70 with k = 0
            // give coefficients 0.007 and -0.003 and a sum of 0.21 - 0.21 = 0.
            desiredOut += (j == k ? (1. / totalOutN - val1Vu / (totalOutN * totalOutN)) * val : -val1Vu / (totalOutN * totalOutN) * val);
          }
        }
        RSTSRef targetTSRef = splittableOuts.get(k);
        String targetOutputName = targetTSRef.getTS().getName() + "_split";
        RSTSRef origTSRefRef = null;
        // The row is added only if an output named after the flow plus _split is found; otherwise
        // this k adds no row.
        for (RSTSRef outputTSRef : outputTSRefs) {
          if (targetOutputName.equals(outputTSRef.getTS().getName())) {
            origTSRefRef = outputTSRef;
            break;
          }
        }
        if (origTSRefRef != null) {
          int origVuIx = matrixFunc.indexTS(origTSRefRef, RSMatrixDistFunc.TSUSE.OUTPUT);
          double origVu = matrixFunc.getSolution(origVuIx);
          splitCols[numVus] = origVuIx;
          // The split series enters with coefficient -1 and its previous value is added to the
          // right-hand side.
          splitCoefs[numVus] = -1.;
          desiredOut += origVu;
          // Incremented first so split rows follow the balance row at eqnNum + 1, eqnNum + 2 and
          // so on.
          eqnNum++;
          // Cloned because the same arrays are refilled for the next k.
          eqn = new RSMatrixEqn(eqnNum, desiredOut, splitCols.clone(), splitCoefs.clone());
          matrixFunc.addEqn(eqn);
        }
      }
    }
  }

  @Override
  public RSDistributionFunction newRSDistributionFunction(RSEngineGraph targetGraph, String name, int index, RSRuleFunction ruleFunction, RSDistributionFunction.DIRECTION direction, RSEngineGraph graph1) {
    RSOutletGrpDistFunc distributionFunc = new RSOutletGrpDistFunc(targetGraph, name, index, ruleFunction.getRuleIndex());
    distributionFunc.setDirection(direction);
    List<RSTSRef> tribRefs = inflowTSRefs;
    List<RSTSRef> diversionRefs = outflowTSRefs;
    int direct = 1;
    RSEngineTS.TSDIR tsDest = RSEngineTS.TSDIR.REF;
    RSEngineTS.TSDIR tsSource = RSEngineTS.TSDIR.REF;

    if (direction == RSDistributionFunction.DIRECTION.UP) {
      tribRefs = outflowTSRefs;
      diversionRefs = inflowTSRefs;
      direct = -1;
      tsDest = RSEngineTS.TSDIR.REF;
      tsSource = RSEngineTS.TSDIR.REF;
    }

    for (RSTSRef tsRef : tribRefs) {
      RSEngineTS ts = tsRef.getTS();
      List<RSFunction> funcs;
      if (direction == RSDistributionFunction.DIRECTION.DOWN) {
        funcs = ts.getSourceFunctions();
      } else {
        funcs = ts.getDestinationFunctions();
      }
      boolean upstream = false;
      // An input counts as upstream when any function feeding it (down) or fed by it (up) is in
      // graph1. Such inputs become limit references registered on their series; all others become
      // value references.
      for (RSFunction func : funcs) {
        if (graph1.containsFunction(func)) {
          upstream = true;
        }
      }
      RSTSRef distTsRef;
      if (upstream) {
        distTsRef = distributionFunc.addInputTS(tsRef.getTS(), Math.abs(tsRef.getMultiplier()), direct * tsRef.getOffset(), false, tsSource);
        distTsRef.setRefType(RSTSRef$REFTYPE.LIMIT);
        tsRef.getTS().addLimitRef(distributionFunc, direct * tsRef.getOffset(), ruleFunction.getRuleIndex());
      } else {
        distTsRef = distributionFunc.addInputTS(tsRef.getTS(), Math.abs(tsRef.getMultiplier()), direct * tsRef.getOffset(), true, tsSource);
        distTsRef.setRefType(RSTSRef$REFTYPE.VALUE);
      }
    }
    for (RSTSRef tsRef : diversionRefs) {
      RSEngineTS ts = tsRef.getTS();
      List<RSFunction> funcs;
      if (direction == RSDistributionFunction.DIRECTION.DOWN) {
        funcs = ts.getDestinationFunctions();
      } else {
        funcs = ts.getSourceFunctions();
      }
      boolean downstream = false;
      // Every output is registered as an extra reference on its series. It is a limit reference
      // when a function it feeds (down) or that feeds it (up) is in graph1, otherwise a value
      // reference.
      for (RSFunction func : funcs) {
        if (graph1.containsFunction(func)) {
          downstream = true;
        }
      }
      RSTSRef distTsRef = distributionFunc.addOutputTS(tsRef.getTS(), Math.abs(tsRef.getMultiplier()), direct * tsRef.getOffset(), false, tsDest);
      tsRef.getTS().addExtraRef(distributionFunc, direct * tsRef.getOffset());
      if (downstream) {
        distTsRef.setRefType(RSTSRef$REFTYPE.LIMIT);
      } else {
        distTsRef.setRefType(RSTSRef$REFTYPE.VALUE);
      }
    }
    return distributionFunc;
  }
}
