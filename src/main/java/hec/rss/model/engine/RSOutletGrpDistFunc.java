/*
 * Spreads one step's rule limits from the input series across the output series at this function's
 * rule index. Input limits are merged into one, and an input whose limit is defined is replaced by
 * a limit pinned to its current value. When the merged limit is neither specified nor defined and
 * there are several outputs, its maximum, minimum and demand are each split by distributeLimits
 * against the outputs' own combined limits, and each output receives its share. Otherwise every
 * output receives the merged limit unchanged.
 */
package hec.rss.model.engine;

import static hec.rss.model.engine.RSRuleLimit.RULE_TYPE.DEMAND;
import static hec.rss.model.engine.RSRuleLimit.RULE_TYPE.MAX;
import static hec.rss.model.engine.RSRuleLimit.RULE_TYPE.MIN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * May only be used as a dist func
 */
public class RSOutletGrpDistFunc extends AbstractRSDistributionFunction {

  public RSOutletGrpDistFunc(RSEngine engine, String name, int order, int ruleIndex) {
    super(engine, name, order, ruleIndex);
  }

  public RSOutletGrpDistFunc(RSEngineGraph engineGraph, String name, int order, int ruleIndex) {
    super(engineGraph, name, order, ruleIndex);
  }

  @Override
  public boolean computeStep(int step) {

    RSRuleLimit combinedInputLimit = new RSRuleLimit();
    combinedInputLimit.clear();

    List<RSTSRef> limitRefs = inputTSRefs;
    int ruleIndex = getRuleIndex();
    for (RSTSRef tsRef : limitRefs) {
      RSEngineTS ts = tsRef.getTS();
      RSRuleLimit ruleLimit = ts.getRuleLimit(ruleIndex, step);
      if (ruleLimit.isDefined()) {
        // point timeseries
        ruleLimit = new RSRuleLimit();
        ruleLimit.setUnbounded();
        double value = ts.getValue(step);
        ruleLimit.setMax(value);
        ruleLimit.setMin(value);
      } else {
        // Only inputs with no defined limit pass on their priority, and the last such input's
        // priority is the one kept.
        combinedInputLimit.setPriority(ruleLimit.getPriority());
      }
      combinedInputLimit.add(ruleLimit);
    }
    if (!combinedInputLimit.isSpecified() && !combinedInputLimit.isDefined() && outputTSRefs.size() > 1) {
      List<RSTSRef> outputRefs = outputTSRefs;
      RSRuleLimit[] outRuleLimits = new RSRuleLimit[outputRefs.size()];
      for (int i = 0; i < outRuleLimits.length; i++) {
        outRuleLimits[i] = new RSRuleLimit();
      }
      // find a level that has all finite limits
      RSRuleLimit combinedOutputLimit = new RSRuleLimit();
      // Equals ruleIndex - 1, so the loop below runs once, for i = ruleIndex; with ruleIndex 3
      // only level 3 is read.
      int limitsFoundIndex = Math.min(ruleIndex - 1, ruleIndex);
      for (int i = ruleIndex; i > limitsFoundIndex; i--) {
        combinedOutputLimit.clear();
        List<RSFunction> reference = new ArrayList<>();
        reference.add(this);
        for (int j = 0; j < outputRefs.size(); j++) {
          RSTSRef outputRef = outputRefs.get(j);
          // combine current limits
          outRuleLimits[j] = outputRef.getTS().getCombinedLimit(i, step);
          combinedOutputLimit.add(outRuleLimits[j]);
        }
        if (combinedOutputLimit.isDefined()) {
          combinedOutputLimit.setUnbounded();
        }
        boolean haveLimits = true;
        // An input maximum below the outputs' minimum, an input minimum above their maximum, or a
        // larger input demand marks this level as lacking usable limits.
        if (combinedInputLimit.hasLimit(MAX) && combinedInputLimit.getMax() < combinedOutputLimit.getMin()) {
          haveLimits = false;
        } else if (combinedInputLimit.hasLimit(MIN) && combinedInputLimit.getMin() > combinedOutputLimit.getMax()) {
          haveLimits = false;
        } else if (combinedInputLimit.hasLimit(DEMAND) && combinedInputLimit.getDemand() > combinedOutputLimit.getDemand()) {
          haveLimits = false;
        }
        if (haveLimits) {
          // found some limits :)
          break;
        }
      }

      // ruleLimit has input limit, outRuleLimit has output limits
      // Find allocations among input limits
      RSRuleLimit[] allocations = new RSRuleLimit[outputRefs.size()];
      // Each allocation starts unbounded and distributeLimits fills only the one limit type it is
      // given, so each type is split independently.
      for (int i = 0; i < allocations.length; i++) {
        allocations[i] = new RSRuleLimit();
        allocations[i].setUnbounded();
      }
      if (combinedInputLimit.hasLimit(MAX)) {
        distributeLimits(outputRefs.size(), combinedInputLimit, combinedOutputLimit, outRuleLimits, MAX, allocations);
      }
      if (combinedInputLimit.hasLimit(MIN)) {
        distributeLimits(outputRefs.size(), combinedInputLimit, combinedOutputLimit, outRuleLimits, MIN, allocations);
      }
      if (combinedInputLimit.hasLimit(DEMAND)) {
        distributeLimits(outputRefs.size(), combinedInputLimit, combinedOutputLimit, outRuleLimits, DEMAND, allocations);
      }

      // Push limits to outputs
      for (int i = 0; i < allocations.length; i++) {
        RSTSRef outputRef = outputRefs.get(i);
        RSEngineTS ts = outputRef.getTS();
        // Every output's share carries the merged input priority.
        allocations[i].setPriority(combinedInputLimit.getPriority());
        ts.setRuleLimit(allocations[i], step, this, ruleIndex);
      }
    } else {
      for (RSTSRef tsRef : outputTSRefs) {
        RSEngineTS ts = tsRef.getTS();
        // The same limit object goes to every output.
        ts.setRuleLimit(combinedInputLimit, step, this, ruleIndex);
      }
    }
    return true;
  }

  /**
   * Splits the input's value of one limit type among the outputs. Each pass shares what remains
   * equally among the outputs not yet fixed and finds the one whose share most exceeds its own
   * scaled minimum or maximum. That output is fixed at the bound, its amount is subtracted and it
   * leaves the pool; passes stop when no share breaks a bound.
   */
  private static void distributeLimits(int numAllocations, RSRuleLimit input, RSRuleLimit combinedOutputLimit,
          RSRuleLimit[] outRuleLimits, RSRuleLimit.RULE_TYPE limitType, RSRuleLimit[] allocations) {
    boolean[] available = new boolean[numAllocations];
    Arrays.fill(available, true);
    double[] allocs = new double[numAllocations];
    double remainingInput = input.getValue(limitType);
    int remainingAllocations = numAllocations;
    double minDivisor = 1.;
    double maxDivisor = 1.;
    // When the input reaches or passes the outputs' combined maximum, each output maximum is
    // scaled by input / combined maximum; minima are scaled the same way when the input is at or
    // below the combined minimum. Otherwise both factors stay 1.
    if (remainingInput >= combinedOutputLimit.getMax()) {
      maxDivisor = remainingInput / combinedOutputLimit.getMax();
    }
    if (remainingInput <= combinedOutputLimit.getMin()) {
      minDivisor = remainingInput / combinedOutputLimit.getMin();
    }
    for (int i = 0; i < numAllocations; i++) {
      for (int j = 0; j < numAllocations; j++) {
        if (available[j]) {
          allocs[j] = remainingInput / remainingAllocations;
        }
      }
      int maxErrIndex = -1;
      double maxError = 0.;
      // Example with both factors 1, input 100, and two outputs with minimum 0 and maxima 30 and
      // 90: shares are 50 each, output 0 exceeds its maximum by 20 and is fixed at 30, then output
      // 1 alone gets 70, which breaks no bound.
      for (int j = 0; j < numAllocations; j++) {
        if (available[j]) {
          double error1 = outRuleLimits[j].getMin() * minDivisor - allocs[j];
          double error2 = allocs[j] - outRuleLimits[j].getMax() * maxDivisor;
          // maxError starts at 0, so only positive violations count, and ties keep the first
          // output found.
          if (maxError < error1 || maxError < error2) {
            maxErrIndex = j;
            maxError = Math.max(error1, error2);
          }
        }
      }
      if (maxErrIndex < 0) {
        break;
      }
      // A share under its scaled minimum is raised to it; otherwise it is lowered to its scaled
      // maximum.
      if (outRuleLimits[maxErrIndex].getMin() * minDivisor > allocs[maxErrIndex]) {
        allocs[maxErrIndex] = outRuleLimits[maxErrIndex].getMin() * minDivisor;
      } else {
        allocs[maxErrIndex] = outRuleLimits[maxErrIndex].getMax() * maxDivisor;
      }
      remainingInput -= allocs[maxErrIndex];
      available[maxErrIndex] = false;
      remainingAllocations--;
    }
    // Outputs never fixed keep the equal share from the final pass.
    for (int i = 0; i < numAllocations; i++) {
      allocations[i].setValue(limitType, allocs[i]);
    }
  }
}
