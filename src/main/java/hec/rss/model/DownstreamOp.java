/*
 * Works out, for one downstream node, the flow that each upstream reservoir element may release
 * (upper limits) or must release (lower limits) so that the node's flow honours its downstream
 * control rules. clearForCompute and initForPulse reset the state. computePulseResponse then
 * derives a normalized routing pulse for each path from an element to an outlet, using the node's
 * flow series, and initOperationStep sizes a look-ahead window and the per-element arrays from
 * those pulses. At each step, addActiveRule registers the rules in force, and
 * evaluateOperationStep runs an upper pass and then a lower pass. Each pass pairs evaluateBaseFlow
 * with a split of the remaining deficit among the elements, which computeFlowLimit later reads
 * back.
 */
package hec.rss.model;

import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rma.lang.RmaMath;

/**
 * Only _nodeIndex, _ruleTable and _nextRuleIndex are non-transient. Every transient array is
 * rebuilt during a compute by initForPulse, computePulseResponse and initOperationStep, and it is
 * indexed by element slot, by slot then pulse position, or by look-ahead window slot.
 */
public class DownstreamOp implements AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants {
  private int _nodeIndex;
  /**
   * Parent DownstreamOpRule objects, keyed by the Integer index that addRule assigns.
   * clearForCompute, initialize and initForPostProcessing all do nothing when the table is null or
   * empty.
   */
  private Hashtable _ruleTable;
  /**
   * Grows by one for each new parent rule and is never decremented, so an index freed by
   * removeRule is not handed out again.
   */
  private int _nextRuleIndex = 0;
  transient RssSystem system;
  private transient RssNode node;
  /**
   * Maps an element's index to a Hashtable of DownstreamPulseResponse objects keyed by child
   * index; computePulseResponse fills it and initOperationStep turns it into the parallel arrays
   * below.
   */
  private transient Hashtable pulseResponseTables;
  /**
   * Maps an element's index to a Vector of the DownstreamCntrlOpRule objects active in the current
   * step; initOperationStep empties the vectors and addActiveRule refills them.
   */
  private transient Hashtable activeRulesByElement;
  /**
   * Element slot order follows the key enumeration of pulseResponseTables at the time
   * initOperationStep builds it; every per-element array below uses the same slot numbers.
   */
  private transient ReservoirElement[] elements;
  private transient int maxLag;// stores the least min sample rate downstream.
  private transient int lagOffsetMax;// stores the max lag downstream.
  /**
   * Smallest step count among all pulses, floored at 0. Window slot k stands for absolute step
   * runTimeData.step + minOffset + k.
   */
  private transient int minOffset;
  /**
   * Length of the look-ahead window: the largest stepCount + lagCount + decision steps - 1 over
   * all pulses, minus minOffset.
   */
  private transient int numSteps;
  /**
   * Flow allocated to each element for each window slot during the upper-limit pass; the lower
   * pass fills lowerFlows in the same way.
   */
  private transient double[][] upperFlows;
  private transient double[][] lowerFlows;
  /**
   * Deficit per window slot before adjustments for non-limiting elements are subtracted, written
   * by the matching pass.
   */
  private transient double[] upperTotals;
  private transient double[] lowerTotals;
  /**
   * Set by addActiveRule for a step and cleared again by initOperationStep; evaluateOperationStep
   * also clears an entry when the element has no active rule vector.
   */
  private transient boolean[] hasUpperRules;
  private transient boolean[] hasLowerRules;
  private transient boolean anyLowerRules;
  private transient boolean anyUpperRules;
  /**
   * Tightest rule limit per element and slot, with Double.NEGATIVE_INFINITY meaning that no
   * matching rule applies.
   */
  private transient double[][] ruleLimits;
  /**
   * Node flow over the window, minus the routed contributions of upstream releases;
   * evaluateBaseFlow writes it and evaluateOperationStep reads it.
   */
  private transient double[] adjustedInflow;
  /**
   * tsContainers, pulseResponses, responseWeights and responseAdjust each hold, per element slot,
   * an array with one entry per pulse path, in the same pulse order.
   */
  private transient Object[] tsContainers;
  private transient Object[] pulseResponses;
  /**
   * Each entry is a double[numSteps] holding the summed pulse weights that land in each window
   * slot from releases in the current window.
   */
  private transient Object[] responseWeights;
  /**
   * Each entry is a double[numSteps] holding the routed flow that releases made before the current
   * step contribute to each window slot.
   */
  private transient Object[] responseAdjust;
  private transient doubleArrayContainer nodeTSContainer;
  private transient SystemStorageDefinition storageDefinition;
  /**
   * Storage of each element, either recorded or projected forward slot by slot inside
   * evaluateOperationStep.
   */
  private transient double[] storages;
  private transient double[] releaseAmounts;
  /**
   * Per-element share used to split the deficit, based on the storage left after the balance
   * release plus the inflow.
   */
  private transient double[] balanceWeights;
  private transient boolean[] isActiveStep;
  private transient boolean[] isLimitingElement;
  private transient double[] allocatedFlows;
  private transient double[] workFlows;
  private transient double[] convolvedFlows;
  private transient double[] tempFlows;
  private transient double[] inflowIncrements;
  private transient double[] prevInflows;
  private transient double[] guideCurveStorages;
  private transient double[] spareBuffer;
  private transient double[] cumulativeWeights;
  private transient double[] negativeWeights;
  private transient double[] weightSums;
  private transient int[] resLags;
  /**
   * Sized numSteps + 1. Entry n + 1 is the release the system must make in slot n, and entry 0 is
   * the summed recorded outflow before the window.
   */
  private transient double[] outflowSeries;

  public DownstreamOp() {
  }

  public DownstreamOp(int nodeIndex) {
    _nodeIndex = nodeIndex;
  }

  /**
   * The key is autoboxed to Integer, which matches the keys that computePulseResponse stores.
   * Returns null before initForPulse has run.
   */
  public Hashtable getResPulseTable(int elementId) {
    if (pulseResponseTables == null) {
      return null;
    }
    return (Hashtable) pulseResponseTables.get(elementId);
  }

  public void evaluateLimits(RunTimeStep runTimeData, int nstep) {
  }

  /**
   * Returns the longest routing length (step count plus lag count) over the element's pulses. The
   * result is never below 1, including when there are no tables or no pulses.
   */
  public int getMaxRoutingSteps(ReservoirElement res) {
    if (res == null) {
      return 1;
    }
    if (pulseResponseTables == null) {
      return 1;
    }
    Hashtable routingTable = (Hashtable) pulseResponseTables.get(new Integer(res.getIndex()));
    if (routingTable == null)  {
      return 1;
    }
    int maxSteps = 1;
    Enumeration e = routingTable.elements();
    int totalSteps;
    while (e.hasMoreElements()) {
      DownstreamPulseResponse pulseResponse = (DownstreamPulseResponse) e.nextElement();
      totalSteps = pulseResponse.getStepCount() + pulseResponse.getLagCount();
      if (totalSteps > maxSteps) {
        maxSteps = totalSteps;
      }
    }
    return maxSteps;
  }

  /**
   * Returns, in OpValue.value, the flow allocated to the rule's controlled element at that
   * element's lag slot. It reads lowerFlows when the parent limit type is -1 and upperFlows
   * otherwise, so the matching evaluateOperationStep pass must already have run. It returns null
   * if the controlled element has no slot.
   */
  public OpValue computeFlowLimit(DownstreamCntrlOpRule rule, RunTimeStep timeData) {
    OperationsElement opElement = ((OpRule) rule).getController().getElementOp().getOperationsElement();
    // Find the index of the controlled element
    int resId = -1;
    for (int ii = 0; ii < elements.length; ii++) {
      if (elements[ii] == opElement) {
        resId = ii;
        break;
      }
    }
    // I did not find the index of the element.
    if (resId < 0) {
      return null;
    }
    boolean isMaximumOfComputedMinimum = (((ReleaseFuncOpRule) rule).getLimitType() == -1);
    double[] limitArray = upperFlows[resId];
    if (isMaximumOfComputedMinimum) {
      limitArray = lowerFlows[resId];
    }
    DownstreamPulseResponse[] resPulse = (DownstreamPulseResponse[]) pulseResponses[resId];
    Object[] cFlowWeights = (Object[]) responseWeights[resId];
    Object[] cFlowsAdj = (Object[]) responseAdjust[resId];
    doubleArrayContainer[] dsFlowTSCs = (doubleArrayContainer[]) tsContainers[resId];
    int nRules = resPulse.length;
    OpValue limitValue = new OpValue();
    // The count is reduced by one before the test, so a per-path fraction table is built only when
    // at least three children exist. Each pulse path then gets an equal fraction, for example 0.25
    // each with four pulses.
    int nChildren = opElement.getChildElementCount();
    nChildren--;
    if (nChildren > 1) {
      limitValue.childFractionTable = new Hashtable(nRules);
    }
    for (int ip = 0; ip < resPulse.length; ip++) {
      DownstreamPulseResponse pulseResponse = resPulse[ip];

      if (nChildren > 1) {
        limitValue.childFractionTable
            .put(new Integer(pulseResponse.getEndIndex()), new Float(1.0 / nRules));
      }

      double[] pulseResponseValues = pulseResponse.getValues();
      int pulseStepCount = pulseResponse.getStepCount();
      int pulseLagCount = pulseResponse.getLagCount();
      int pulseSampleCount = pulseResponse.getSampleCount();
      double[] responseWeights = (double[]) cFlowWeights[ip];
      double[] responseAdjusts = (double[]) cFlowsAdj[ip];
      Arrays.fill(convolvedFlows, 0);
      for (int ii = 0; ii < numSteps; ii++) {
        convolvedFlows[ii] += responseAdjusts[ii];

        int flowStepIndex = (ii - minOffset + pulseSampleCount);
        if (flowStepIndex >= numSteps) {
          flowStepIndex = numSteps - 1;
        }

        for (int jj = 0; jj < pulseLagCount; jj++) {
          int adjustedIndex = ii + (pulseStepCount - minOffset) + jj;
          if (adjustedIndex >= numSteps) {
            break;
          }
          convolvedFlows[adjustedIndex] += limitArray[flowStepIndex] * pulseResponseValues[jj];
        }
      }
      int minRatioOffset = resLags[resId] - minOffset;
      if (minRatioOffset < 0) {
        minRatioOffset = 0;
      }
      if (minRatioOffset >= convolvedFlows.length) {
        minRatioOffset = convolvedFlows.length - 1;
      }

      double lag = Math.abs(convolvedFlows[minRatioOffset] - limitArray[minRatioOffset]);
      double ratio = (lag + limitArray[minRatioOffset]) / limitArray[minRatioOffset];
      double limitRatio = limitArray[minRatioOffset];
      for (int ii = 0; ii < pulseLagCount; ii++) {
        double standardPulse = limitArray[ii + (pulseStepCount - minOffset)];
        double pulseWeight = pulseResponseValues[ii];
      }
    }
    // Slot resLag - minOffset is absolute step step + resLag. For example, with a lag of 4 and
    // minOffset 2 the value comes from slot 2. A negative slot is clamped to 0 and a warning
    // naming the rule is printed.
    int limitIndex = resLags[resId] - minOffset;
    if (limitIndex < 0) {
      limitIndex = 0;
      system
          .printErrorMessage("DownstreamOp.computeFlowLimit: Warning, _resLag[resId]-_minOffset less than zero");
      system.printErrorMessage("Downstream Rule - " + rule.getName());
    }
    limitValue.value = limitArray[limitIndex];
    return limitValue;
  }

  /**
   * Needs initOperationStep to have built elements; before that, or for a null rule or an element
   * outside the table, the call does nothing.
   */
  public void addActiveRule(DownstreamCntrlOpRule rule) {
    if (elements == null) {
      return;
    }
    if (rule == null) {
      return;
    }
    OperationsElement opElement = ((OpRule) rule).getController().getElementOp().getOperationsElement();
    // Find the index of the controlled element
    int nodeIndex = -1;
    for (int ii = 0; ii < elements.length; ii++) {
      if (elements[ii] == opElement) {
        nodeIndex = ii;
        break;
      }
    }
    if (nodeIndex < 0) {
      return;
    }
    // Limit type 1 marks the element for the upper pass, and any other type marks it for the lower
    // pass.
    if (((ReleaseFuncOpRule) rule).getLimitType() == 1) {
      hasUpperRules[nodeIndex] = true;
      anyUpperRules = true;
    } else {
      hasLowerRules[nodeIndex] = true;
      anyLowerRules = true;
    }
    // Rules are grouped by the element's own index rather than its slot, and a rule already in the
    // vector is not added twice.
    Integer keyElement = new Integer(opElement.getIndex());
    Vector activeRules = (Vector) activeRulesByElement.get(keyElement);
    if (activeRules == null) {
      activeRules = new Vector();
      activeRules.add(rule);
      activeRulesByElement.put(keyElement, activeRules);
    } else {
      if (!activeRules.contains(rule)) {
        activeRules.add(rule);
      }
    }
  }

  /**
   * Fills adjustedInflow with the node flow over the window, minus flows routed from the active
   * elements' releases, and stores each element's lag in resLags. It also refills the per-pulse
   * weights and adjustments. It always returns 0. limitType picks which set of active flags (upper
   * or lower) decides which elements are processed.
   */
  public int evaluateBaseFlow(RunTimeStep runTimeData, int nstep, int limitType) {
    boolean[] activeRule;
    if (limitType == 1) {
      activeRule = hasUpperRules;
    } else {
      activeRule = hasLowerRules;
    }
    int elementCount = elements.length;
    int timeStep;
    // An index is clamped only when it exceeds getTotalNumSteps, so the node array must hold at
    // least total steps + 1 values.
    int maxSteps = runTimeData.getTotalNumSteps();
    timeStep = runTimeData.step;
    if ((timeStep + minOffset + numSteps) <= maxSteps) {
      System.arraycopy(nodeTSContainer.array, timeStep + minOffset, adjustedInflow, 0, numSteps);
    } else {
      int adjustedStep;
      for (int ii = 0; ii < numSteps; ii++) {
        adjustedStep = timeStep + minOffset + ii;
        if (adjustedStep > maxSteps) {
          adjustedStep = maxSteps;
        }
        adjustedInflow[ii] = nodeTSContainer.array[adjustedStep];
      }
    }
    // initialize for pulse error test.
    Arrays.fill(cumulativeWeights, 0);
    Arrays.fill(negativeWeights, 0.0);
    Arrays.fill(weightSums, 0.0);
    // Elements that are inactive or that lack a pulse array, containers, weights or adjustments
    // are skipped, and their resLags entries keep earlier values.
    for (int resIndex = 0; resIndex < elementCount; resIndex++) {
      if (elements[resIndex] == null) {
        continue;
      }
      if (!activeRule[resIndex]) {
        continue;
      }
      DownstreamPulseResponse[] resPulse = (DownstreamPulseResponse[]) pulseResponses[resIndex];
      if (resPulse == null) {
        continue;
      }
      doubleArrayContainer[] dsFlowTSCs = (doubleArrayContainer[]) tsContainers[resIndex];
      if (dsFlowTSCs == null) {
        continue;
      }
      Object[] cFlowWeights = (Object[]) responseWeights[resIndex];
      if (cFlowWeights == null) {
        continue;
      }
      Object[] cFlowsAdj = (Object[]) responseAdjust[resIndex];
      if (cFlowsAdj == null) {
        continue;
      }
      int nRules = resPulse.length;
      int dsFlowIndex;
      // The lag starts at minOffset and rises to the largest sample count among the element's
      // pulses, so every processed lag is at least minOffset.
      resLags[resIndex] = minOffset;
      for (int ip = 0; ip < nRules; ip++) {
        if (resPulse[ip] == null) {
          continue;
        }
        if (cFlowWeights[ip] == null) {
          continue;
        }
        if (cFlowsAdj[ip] == null) {
          continue;
        }
        double[] pulseRespValue = (double[]) cFlowWeights[ip];
        // Weights and adjustments are zeroed per pulse on each call, so they reflect only this
        // step's window.
        Arrays.fill(pulseRespValue, 0.0);
        double[] pulseRespAdjust = (double[]) cFlowsAdj[ip];
        Arrays.fill(pulseRespAdjust, 0.0);
        DownstreamPulseResponse pulseResponse = resPulse[ip];
        double[] pulseResponseValues = pulseResponse.getValues();
        double[] dsFlows = dsFlowTSCs[ip].array;
        int pulseSampleCount = pulseResponse.getSampleCount();
        if (resLags[resIndex] < pulseSampleCount) {
          //Downstream has a larger sample than the current max sample rate.
          resLags[resIndex] = pulseSampleCount;
        }
        int pulseStepCount = pulseResponse.getStepCount();
        int pulseLagCount = pulseResponse.getLagCount();
        int flowTimeStep = 0;
        // Worked example: with stepCount 3, minOffset 2 and jj 0, a release at step t + 0 lands in
        // slot 1, which is absolute step t + 2 + 1 = t + 3, exactly stepCount steps later. Loop
        // bounds stop indices at numSteps.
        int stepsDone = (numSteps - (pulseStepCount - minOffset));
        for (int ii = 0; ii < stepsDone; ii++) {
          flowTimeStep = timeStep + ii;
          // If the time step is past the last step, reset it to last step.
          if (flowTimeStep > maxSteps) {
            flowTimeStep = maxSteps;
          }
          for (int jj = 0; jj < pulseLagCount; jj++) {
            dsFlowIndex = ii + (pulseStepCount - minOffset) + jj;
            if (dsFlowIndex >= numSteps) {
              break;
            }
            // Removes the routed part of the downstream node's flow series at release step t + ii
            // from the base flow, and records the weight that lands in the slot.
            adjustedInflow[dsFlowIndex] -= dsFlows[flowTimeStep] * pulseResponseValues[jj];
            pulseRespValue[dsFlowIndex] += pulseResponseValues[jj];
            // Only weights up to the maximum lag are accumulated.
            if (ii <= (lagOffsetMax - pulseSampleCount)) {
              cumulativeWeights[dsFlowIndex] += pulseResponseValues[jj];
            }
          }
        }
        // error analysis
        int endStepToLook = numSteps;
        // Pass over releases made before the current step: with stepCount 3 and minOffset 2, a
        // release at t - 1 with jj 0 lands in slot -1 + 1 + 0 = 0, that is, step t + 2. Steps
        // before 0 reuse step 0.
        for (int ii = 1; ii <= endStepToLook; ii++) {
          flowTimeStep = timeStep - ii;
          if (flowTimeStep < 0) {
            flowTimeStep = 0;
          }
          for (int jj = pulseLagCount - 1; jj >= 0; jj--) {
            // Lags run from last to first, so the index falls with jj and the loop can stop at the
            // first negative slot.
            dsFlowIndex = (-ii) + (pulseStepCount - minOffset) + jj;
            if (dsFlowIndex < 0) {
              break;
            }
            if (dsFlowIndex < numSteps) {
              //adjust downstream pre flows for error analysis
              adjustedInflow[dsFlowIndex] -= dsFlows[flowTimeStep] * pulseResponseValues[jj];
              pulseRespAdjust[dsFlowIndex] += dsFlows[flowTimeStep] * pulseResponseValues[jj];
              negativeWeights[dsFlowIndex] += dsFlows[flowTimeStep] * pulseResponseValues[jj];
              weightSums[dsFlowIndex] += pulseResponseValues[jj];
            }
          }
        }
      }
    }
//  Bump up ends.
    if ((timeStep + minOffset + numSteps) > maxSteps) {
      int adjustedStep = (maxSteps - (timeStep + minOffset));
      if (adjustedStep < 0) {
        adjustedStep = 0;
      }
      Arrays.fill(adjustedInflow, adjustedStep + 1, numSteps, adjustedInflow[adjustedStep]);
    }
    return 0;
  }

  /**
   * The upper pass runs before the lower pass, and each recomputes the base flow first because the
   * two passes use different active elements. The first non-zero status is returned at once; the
   * nstep argument is not used by the passes.
   */
  public int evaluateOperationStep(RunTimeStep runTimeData, int nstep) {
    int returnStatus = 0;
    if (anyUpperRules) {
      evaluateBaseFlow(runTimeData, nstep, 1);
      returnStatus = evaluateOperationStep(runTimeData, nstep, 1);
      if (returnStatus != 0) {
        return returnStatus;
      }
    }
    if (anyLowerRules) {
      evaluateBaseFlow(runTimeData, nstep, -1);
      returnStatus = evaluateOperationStep(runTimeData, nstep, -1);
      if (returnStatus != 0) {
        return returnStatus;
      }
    }
    return returnStatus;
  }

  /**
   * The nstep parameter is reused as the window slot counter. The first loop collects the rule
   * limits; the second walks the slots in order, because each slot projects storage from the
   * outflows allocated to the slot before it.
   */
  public int evaluateOperationStep(RunTimeStep runTimeData, int nstep, int limitType) {
    int numElements = elements.length;
    RunTimeStep pulseTimeData = new RunTimeStep(runTimeData);
    RunTimeStep operationsTimeData = new RunTimeStep(runTimeData);
    int maxTimeSteps = runTimeData.getTotalNumSteps();
    int resIndex;
    // True when the time step is not period-average; such data averages pairs of values below.
    boolean perOper = !runTimeData.isPerAvgTimeStep();

    double[][] specifiedOutflows;
    double[] totalLimits;
    boolean[] activeRules;
    if (limitType == 1) {
      specifiedOutflows = upperFlows;
      totalLimits = upperTotals;
      activeRules = hasUpperRules;
    } else {
      specifiedOutflows = lowerFlows;
      totalLimits = lowerTotals;
      activeRules = hasLowerRules;
    }
    // Every element's limits are reset to the no-limit sentinel first, so inactive elements show
    // Double.NEGATIVE_INFINITY for every slot.
    for (resIndex = 0; resIndex < numElements; resIndex++) {
      Arrays.fill(ruleLimits[resIndex], Double.NEGATIVE_INFINITY);
      //Evaluate all limits for current res
      if (!activeRules[resIndex]) {
        continue;
      }
      // An element flagged active but with no rule vector, or an empty one, is switched off here
      // for the rest of this pass.
      Vector limitingRules = (Vector) activeRulesByElement.get(new Integer(elements[resIndex].getIndex()));
      if (limitingRules == null) {
        activeRules[resIndex] = false;
        continue;
      }
      if (limitingRules.size() <= 0) {
        activeRules[resIndex] = false;
        continue;
      }
      int ruleCount = limitingRules.size();
      // Each rule's limit is evaluated at the absolute step of the slot, clamped to the last step.
      for (nstep = 0; nstep < numSteps; nstep++) {
        double limitValue = Double.NEGATIVE_INFINITY;
        pulseTimeData.setStep(runTimeData.step + minOffset + nstep);
        if (pulseTimeData.step > maxTimeSteps) {
          pulseTimeData.step = maxTimeSteps;
        }
        for (int ruleIndex = 0; ruleIndex < ruleCount; ruleIndex++) {
          DownstreamCntrlOpRule rule = (DownstreamCntrlOpRule) limitingRules.elementAt(ruleIndex);
          if (rule == null) {
            continue;
          }
          ReleaseFuncOpRule releaseRule = (ReleaseFuncOpRule) rule.getParentRule();
          if (releaseRule == null) {
            continue;
          }
          int limitMode = releaseRule.getLimitType();
          if (limitMode != limitType) {
            continue;
          }
          double ruleLimitValue = releaseRule.getLimitValue(pulseTimeData);
          // Upper limits keep the smallest value among the rules, and lower limits keep the
          // largest. A rule is used only when its parent's limit type equals the pass type.
          if (limitType == 1) {
            if (limitValue == Double.NEGATIVE_INFINITY
                || limitValue > ruleLimitValue) {
              limitValue = ruleLimitValue;
            }
          } else {
            if (limitValue == Double.NEGATIVE_INFINITY
                || limitValue < ruleLimitValue) {
              limitValue = ruleLimitValue;
            }
          }
        }
        ruleLimits[resIndex][nstep] = limitValue;
      }
    }
    double desiredConvolutedFlow;
    double autoAdjustedFlow;
    double releaseSum;
    int timeStep1;
    // At slot 0, outflowSeries[0] is rebuilt as the sum of the recorded outflows of the active
    // elements.
    for (nstep = 0; nstep < numSteps; nstep++) {
      double releaseAccountability = 0.0;
      double inflow = 0.0;
      double guideTarget = 0.0;
      int actSat = 0;
      releaseSum = 0.0;
      if (nstep == 0) {
        outflowSeries[0] = 0.0;
      }
      // Project storages, inflows and guide curve targets of the active elements
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        if (!activeRules[resIndex]) {
          specifiedOutflows[resIndex][nstep] = 0.0;
          continue;
        }
        actSat++;
        // The operations step is the previous step shifted back by the element's extra lag beyond
        // minOffset. Because evaluateBaseFlow makes every lag at least minOffset, at slot 0 this
        // step lies before the current step, so the projection branch and its nstep - 1 index are
        // reached only from slot 1 on.
        operationsTimeData.step = runTimeData.step - 1 + nstep - (resLags[resIndex] - minOffset);
        if (operationsTimeData.step < 0) {
          operationsTimeData.step = 0;
        }
        if (operationsTimeData.step > maxTimeSteps) {
          operationsTimeData.step = maxTimeSteps;
        }
        // One step later than the operations step, it is used for the guide curve, the net inflow
        // and the target storage.
        pulseTimeData.step = (runTimeData.step + nstep) - (resLags[resIndex] - minOffset);
        if (pulseTimeData.step < 0) {
          pulseTimeData.step = 0;
        }
        if (pulseTimeData.step > maxTimeSteps) {
          pulseTimeData.step = maxTimeSteps;
        }
        guideCurveStorages[resIndex] = elements[resIndex].getGuideCurveStorage(pulseTimeData);
        // Save old storages.
        double storageAtJ1 = storages[resIndex];
        // Past steps use the recorded storage. Later steps project it by adding the previous
        // slot's inflow volume and removing the previous slot's allocated release.
        if (operationsTimeData.step < runTimeData.step) {
          storages[resIndex] = elements[resIndex].getStorageFunction().getStorage(operationsTimeData);
        } else {
          storages[resIndex] = storages[resIndex] + inflowIncrements[resIndex];
          double releasedFlow;
          // For instantaneous data the last two window outflows are averaged. nstep <= 1 keeps
          // nstep - 2 in range.
          if (!perOper || nstep <= 1) {
            releasedFlow = specifiedOutflows[resIndex][nstep - 1];
          } else {
            releasedFlow = (specifiedOutflows[resIndex][nstep - 1] + specifiedOutflows[resIndex][nstep - 2]) / 2.0;
          }
          // Converts a flow into a volume over one time step by dividing by Storage.DSDT_TO_Q and
          // multiplying by the step length in seconds; the same conversion appears below.
          releasedFlow = releasedFlow / Storage.DSDT_TO_Q * runTimeData.getTimeStepSeconds();
          // In the upper pass a release is taken only when storage is above the guide curve, and
          // never below it. In the lower pass the release is taken in full and storage is floored
          // at 0.
          if (limitType == 1) {
            if ((storages[resIndex] > guideCurveStorages[resIndex])) {
              if ((storages[resIndex] - releasedFlow) > guideCurveStorages[resIndex]) {
                storages[resIndex] = storages[resIndex] - releasedFlow;
              } else {
                storages[resIndex] = guideCurveStorages[resIndex];
              }
            }
          } else {
            storages[resIndex] = storages[resIndex] - releasedFlow;
            if (storages[resIndex] < 0.) {
              storages[resIndex] = 0;
            }
          }
        }
        releaseAccountability += storages[resIndex];
        // The target storage extrapolates the last storage change one slot further. For example,
        // 500 after 480 gives 520, floored at 0 and, in the upper pass, held at the guide curve
        // when storage is at or above it.
        double targetStorage1 = (storages[resIndex]);
        if (pulseTimeData.step < runTimeData.step) {
          targetStorage1 = (elements[resIndex].getStorageFunction().getStorage(pulseTimeData));
        } else if (nstep > 0) {
          //the simple change in storage
          targetStorage1 = storages[resIndex] + (storages[resIndex] - storageAtJ1);
          if (targetStorage1 < 0.) {
            targetStorage1 = 0;
          }
          if (limitType == 1) {
            if (storages[resIndex] >= guideCurveStorages[resIndex]) {
              //For the upper limits store is equal to or greater than guide curve, can't fall below the guide curve.
              if (targetStorage1 < guideCurveStorages[resIndex]) {
                targetStorage1 = guideCurveStorages[resIndex];
              }
            }
          }
        }
        // The first elevation comes from the current storage and the second from the target
        // storage; each spillway's release is evaluated at both and summed separately.
        double tempelevation1 = elements[resIndex].getStorageFunction().storageToElevation(storages[resIndex]);
        double tempelevation2 = elements[resIndex].getStorageFunction().storageToElevation(targetStorage1);
        // Add (sum) the spillway releases of the element
        Vector elementSpillwayData = ((Element) elements[resIndex]).getElementsByClass(Spillway.class, new Vector());
        double spillwayParkedReleasePrevDay = 0;
        double spillwayParkedReleaseCurrentDay = 0;
        double spillwayReleasePrevDay;
        double spillwayReleaseCurrentDay;
        for (int ispill = 0; ispill < elementSpillwayData.size(); ispill++) {
          ControlStructure f = ((Spillway) ((Element) elementSpillwayData.elementAt(ispill)).getFunction());
          spillwayReleaseCurrentDay = f.getRelease(tempelevation1);
          spillwayReleasePrevDay = f.getRelease(tempelevation2);
          spillwayParkedReleaseCurrentDay += spillwayReleaseCurrentDay;
          spillwayParkedReleasePrevDay += spillwayReleasePrevDay;
        }
        // Only the sum at the target elevation enters releaseSum, which is later subtracted from
        // the deficit.
        releaseSum += spillwayParkedReleasePrevDay;

        double affectedFlow;
        inflowIncrements[resIndex] = 0;
        // Instantaneous data averages the net inflow at both times and subtracts the mean of both
        // spillway sums. Otherwise it uses the current net inflow minus the target-elevation
        // spill. The result is stored as a volume.
        if (perOper) {
          affectedFlow = (elements[resIndex].getStorageFunction().getNetInflow(pulseTimeData) + elements[resIndex].getStorageFunction().getNetInflow(operationsTimeData)) / 2. - ((spillwayParkedReleaseCurrentDay + spillwayParkedReleasePrevDay) / 2.);
        } else {
          affectedFlow = (elements[resIndex].getStorageFunction().getNetInflow(pulseTimeData) - spillwayParkedReleasePrevDay);
        }
        // The inflow increment is reset and then set for this slot. The next slot adds it to
        // storage before the release is subtracted.
        inflowIncrements[resIndex] = inflowIncrements[resIndex] + affectedFlow / Storage.DSDT_TO_Q * runTimeData.getTimeStepSeconds();

        inflow += inflowIncrements[resIndex];
        guideTarget += guideCurveStorages[resIndex];
        if (nstep == 0) {
          // Reads the recorded outflow at the operations step, so the outflow array must cover
          // that index.
          outflowSeries[0] += elements[resIndex].getStorageFunction().getOutflowArray()[(operationsTimeData.step)];
        }
      }
      // Most limiting flow of all active elements for the current step.
      desiredConvolutedFlow = Double.NEGATIVE_INFINITY;
      Arrays.fill(isLimitingElement, false);
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        if (activeRules[resIndex]) {
          if (limitType == 1) {
            if (desiredConvolutedFlow == Double.NEGATIVE_INFINITY
                || desiredConvolutedFlow > ruleLimits[resIndex][nstep]) {
              desiredConvolutedFlow = ruleLimits[resIndex][nstep];
            }
          } else {
            if (desiredConvolutedFlow == Double.NEGATIVE_INFINITY
                || desiredConvolutedFlow < ruleLimits[resIndex][nstep]) {
              desiredConvolutedFlow = ruleLimits[resIndex][nstep];
            }
          }
          Object[] cFlowWeights = (Object[]) responseWeights[resIndex];
          for (int ii = 0; ii < cFlowWeights.length; ii++) {
            double[] rw = (double[]) cFlowWeights[ii];
            if (rw[nstep] > 0) {
              isLimitingElement[resIndex] = true;
            }
          }
        }
      }
      // The release the system must make is the tightest limit minus the base flow; with a limit
      // of 300 and a base flow of 220 that is 80.
      outflowSeries[nstep + 1] = desiredConvolutedFlow - adjustedInflow[nstep];
      // Volume released over the step, using the mean of this slot's and the previous slot's
      // release.
      autoAdjustedFlow = (outflowSeries[nstep + 1] + outflowSeries[nstep]) / 2.0 / Storage.DSDT_TO_Q * runTimeData.getTimeStepSeconds();
      // In the upper pass with storage plus inflow above the guide target, and in the lower pass,
      // autoAdjustedFlow is turned into a net storage change. When the total is at or below the
      // guide target, it is set to the inflow and the release to 0.
      if (limitType == 1) {
        // If the storage plus inflow is above the guide curve, release towards the guide curve.
        if ((releaseAccountability + inflow) > guideTarget) {
          // Example: storage 1000, inflow 50, guide target 1020 and a release of 60 would give
          // 990. The change is therefore capped at 20, and the release is back-solved from the
          // excess volume of 30.
          if ((releaseAccountability + inflow - autoAdjustedFlow) < guideTarget) {
            // Limit the release to get to the guide curve/storage
            autoAdjustedFlow = guideTarget - releaseAccountability;
            // With period-average data the back-solved flow is used directly.
            if (perOper) {
              // Back-solves the outflow so the averaged release just reaches the guide target. The
              // instantaneous form doubles the needed mean and subtracts the previous value.
              outflowSeries[nstep + 1] = 2.0 * ((releaseAccountability + inflow - guideTarget) * Storage.DSDT_TO_Q / runTimeData.getTimeStepSeconds()) - outflowSeries[nstep];
            } else {
              outflowSeries[nstep + 1] = (releaseAccountability + inflow - guideTarget) * Storage.DSDT_TO_Q / runTimeData.getTimeStepSeconds();
            }
          } else {
            // Net change = inflow volume minus release volume.
            autoAdjustedFlow = inflow - autoAdjustedFlow;
          }
        } else {
          autoAdjustedFlow = inflow;
          outflowSeries[nstep + 1] = 0;
        }
      } else {
        // The lower pass always uses inflow minus release.
        autoAdjustedFlow = inflow - autoAdjustedFlow;
        if ((releaseAccountability + autoAdjustedFlow) < 0) {
          // if it wants to pull more than exists then
          autoAdjustedFlow = releaseAccountability; // just drain res
        }
      }
      // Cleared first so that, when no element is active and the system balance is skipped, the
      // weights below see zero releases.
      Arrays.fill(releaseAmounts, 0.0);
      timeStep1 = runTimeData.step - 1;
      if (timeStep1 < 0) {
        timeStep1 = 0;
      }
      pulseTimeData.step = timeStep1;
      if (actSat > 0) {
        // Evaluated at the previous step, clamped to 0. The storages, the net change and
        // releaseAmounts are passed in, and releaseAmounts is read below.
        ReservoirSysOp.computeSystemBalance(system, elements, activeRules, pulseTimeData, storageDefinition, storages, releaseAmounts, autoAdjustedFlow);
      }
      // Weight the elements by their remaining storage.
      double sumBalWeights = 0.0;
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        if (isLimitingElement[resIndex]) {
          // Weight = storage - balance release + inflow volume, floored at 0. When the sum is
          // non-zero the weights are scaled to sum to 1, for example 300 and 100 become 0.75 and
          // 0.25.
          balanceWeights[resIndex] = storages[resIndex] - releaseAmounts[resIndex] + inflowIncrements[resIndex];
          if (balanceWeights[resIndex] < 0) {
            balanceWeights[resIndex] = 0;
          }
          sumBalWeights += balanceWeights[resIndex];
        }
      }
      if (sumBalWeights != 0) {
        for (resIndex = 0; resIndex < numElements; resIndex++) {
          balanceWeights[resIndex] = balanceWeights[resIndex] / sumBalWeights;
        }
      }
      // Find out how many downstream res are effected by release.
      int numberOfActiveRules = 0;
      double sumSForSpecifiedFlows = Double.NEGATIVE_INFINITY;
      double deficitFlow;
      Arrays.fill(isLimitingElement, false);
      Arrays.fill(workFlows, 0.0);
      double sumLimits = 0.0;
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        isActiveStep[resIndex] = false;
        if (activeRules[resIndex]) {
          // The element is active at this step if any of its pulse weights is non-zero here.
          Object[] cFlowWeights = (Object[]) responseWeights[resIndex];
          double[] rw;
          for (int ii = 0; ii < cFlowWeights.length; ii++) {
            rw = (double[]) cFlowWeights[ii];
            if (rw[nstep] > 0) {
              isActiveStep[resIndex] = true;
            }
          }
          if (isActiveStep[resIndex] && activeRules[resIndex]) {
            //Keep the minimum specified flows.
            if (sumSForSpecifiedFlows == Double.NEGATIVE_INFINITY
                || sumSForSpecifiedFlows > ruleLimits[resIndex][nstep]) {
              sumSForSpecifiedFlows = ruleLimits[resIndex][nstep];
            }
            isLimitingElement[resIndex] = true;
            sumLimits = sumLimits +
                balanceWeights[resIndex];
            numberOfActiveRules++;
          }
        }
      }
      // The deficit is the smallest limit among the limiting elements, minus the base flow and the
      // target-elevation spill; totalLimits keeps this value before the adjustments below.
      deficitFlow = sumSForSpecifiedFlows - adjustedInflow[nstep] - releaseSum;
      totalLimits[nstep] = deficitFlow;
      // Subtract the adjustments of the elements that are not limiting
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        // Flow already routed from earlier releases of non-limiting elements also counts toward
        // the limit, so it is taken off the deficit, which is then floored at 0.
        Object[] cFlowAdjports = (Object[]) responseAdjust[resIndex];
        if (!isLimitingElement[resIndex]) {
          for (int ii = 0; ii < cFlowAdjports.length; ii++) {
            double[] ca = (double[]) cFlowAdjports[ii];
            deficitFlow -= ca[nstep];
          }
        }
      }
      if (deficitFlow < 0) {
        deficitFlow = 0;
      }
      // Each limiting element gets deficit × weight / sum of limiting weights. For example, 90
      // with weights 0.5 and 0.25 gives 60 and 30. When those weights sum to 0 the deficit is
      // split equally; the division happens only for limiting elements, so the count is at least 1
      // there.
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        if (isLimitingElement[resIndex]) {
          if (sumLimits == 0) {
            allocatedFlows[resIndex] = deficitFlow / numberOfActiveRules;
          } else {
            allocatedFlows[resIndex] = deficitFlow * (balanceWeights[resIndex]) / sumLimits;
          }
        } else {
          allocatedFlows[resIndex] = 0.0;
        }
      }
      boolean[] failedList = new boolean[numElements];
      Arrays.fill(failedList, true);
      for (resIndex = 0; resIndex < numElements; resIndex++) {
        DownstreamPulseResponse[] resPulse = (DownstreamPulseResponse[]) pulseResponses[resIndex];
        int nRules = resPulse.length;
        for (int ip = 0; ip < resPulse.length; ip++) {
          // The element's allocation for this slot becomes its specified outflow, which the next
          // slot uses as its release when projecting storage.
          specifiedOutflows[resIndex][nstep] = allocatedFlows[resIndex];
        }
      }
    }
    return 0;
  }

  /**
   * Must follow clearForCompute and the pulse computations, since it builds the window only while
   * elements is null. It clears every active rule vector and every rule flag, so addActiveRule
   * must be called after it for each step.
   */
  public int initOperationStep(RunTimeStep runTimeData) {
    int numElements;
    DownstreamPulseResponse resPulse;
    int maxSampleRate = 0;
    int leastMinSampleRate = java.lang.Integer.MAX_VALUE;
    int leastStepCount = Integer.MAX_VALUE;
    int mostStepCount = 1;
    int totalSteps;
    Hashtable resPulseTable;
    Enumeration e;
    // Clear active rules
    e = activeRulesByElement.elements();
    while (e.hasMoreElements()) {
      Vector rules = (Vector) e.nextElement();
      rules.clear();
    }
    //Must initialize the elements, pulse Response storage and any time series
    //containers.  This is done here because the time steps are not available
    //until this point.
    //Load table referenced elements, pulse responses and containers
    numElements = pulseResponseTables.size();
    if (elements == null  && numElements >  0) {
      int ii = 0;
      elements = new ReservoirElement[numElements];
      tsContainers = new Object[numElements];
      pulseResponses = new Object[numElements];
      responseWeights = new Object[numElements];
      resLags = new int[numElements];
      Enumeration keys = pulseResponseTables.keys();
      while (keys.hasMoreElements()) {
        Integer key = (Integer) keys.nextElement();
        // A null element leaves ii unchanged, so the next key reuses that slot, and trailing slots
        // can stay null.
        ReservoirElement res = (ReservoirElement) system.getElement(key);
        elements[ii] = res;
        if (res == null) {
          continue;
        }
        resLags[ii] = 0;
        int numberOfTimeSteps = runTimeData.getTimeStepSeconds();
        // The time step's length in seconds is passed in to get the element's largest number of
        // decision steps.
        int maxNumDecisionSteps = res.getReservoirOp(false).getActiveOpSet().getMaxNumDecisionSteps(numberOfTimeSteps);
        resPulseTable = (Hashtable) pulseResponseTables.get(key);
        if (resPulseTable != null && resPulseTable.size() > 0) {
          int numPulse = resPulseTable.size();
          doubleArrayContainer[] dsFlowTSCs = new doubleArrayContainer[numPulse];
          DownstreamPulseResponse[] resPulseArray = new DownstreamPulseResponse[numPulse];
          Object[] cFlows = new Object[numPulse];
          tsContainers[ii] = dsFlowTSCs;
          pulseResponses[ii] = resPulseArray;
          responseWeights[ii] = cFlows;
          int ip = 0;
          e = resPulseTable.elements();
          while (e.hasMoreElements()) {
            resPulse = (DownstreamPulseResponse) e.nextElement();
            resPulseArray[ip] = resPulse;
            if (resPulse == null) {
              continue;
            }
            int minimumSampleRate = resPulse.getSampleCount(); // Minimum number of data points to record.
            // A null pulse does not advance ip, so the next pulse reuses that position.
            if (resLags[ii] < minimumSampleRate) {
              //Downstream has a larger sample than the current max sample rate.
              resLags[ii] = minimumSampleRate;
            }
            int stepCount = resPulse.getStepCount();
            // Example: stepCount 2, lag count 5 and 3 decision steps give 2 + 5 + 2 = 9 window
            // steps for this path.
            totalSteps = stepCount + resPulse.getLagCount() + (maxNumDecisionSteps - 1);
            if (minimumSampleRate < leastMinSampleRate) {
              leastMinSampleRate = minimumSampleRate;
            }
            if (minimumSampleRate > maxSampleRate) {
              maxSampleRate = minimumSampleRate;
            }
            if (stepCount < leastStepCount) {
              leastStepCount = stepCount;
            }
            if (mostStepCount < totalSteps) {
              mostStepCount = totalSteps;
            }
            //Get downstream path TS
            Element cE = ((Element) res).getChildElementAt(resPulse.getEndIndex());
            // Check for downstream node
            if (cE != null && cE.getDownstreamNode() != null) {
              dsFlowTSCs[ip] = cE.getDownstreamNode().getTSContainer(VID_NODE_FLOW);
            }
            ip++;
          }
        }
        ii++;
      }
      // Example: pulses with step counts 2 and 4 and totals of 9 give minOffset 2 and numSteps 9 -
      // 2 = 7.
      maxLag = leastMinSampleRate;
      lagOffsetMax = maxSampleRate;
      minOffset = leastStepCount;
      if (minOffset < 0) {
        minOffset = 0;
      }
      numSteps = mostStepCount - minOffset;
      // Initialize memory for upper flows , lower flows, active rules
      ruleLimits = new double[numElements][numSteps];
      upperFlows = new double[numElements][numSteps];
      lowerFlows = new double[numElements][numSteps];
      convolvedFlows = new double[numSteps];
      tempFlows = new double[numSteps];
      cumulativeWeights = new double[numSteps];
      negativeWeights = new double[numSteps];
      weightSums = new double[numSteps];
      upperTotals = new double[numSteps];
      lowerTotals = new double[numSteps];
      outflowSeries = new double[numSteps + 1];
      adjustedInflow = new double[numSteps];
      storages = new double[numElements];
      releaseAmounts = new double[numElements];
      balanceWeights = new double[numElements];
      hasUpperRules = new boolean[numElements];
      hasLowerRules = new boolean[numElements];
      isActiveStep = new boolean[numElements];
      isLimitingElement = new boolean[numElements];
      allocatedFlows = new double[numElements];
      workFlows = new double[numElements];
      inflowIncrements = new double[numElements];
      prevInflows = new double[numElements];
      guideCurveStorages = new double[numElements];
      spareBuffer = new double[numElements];
      nodeTSContainer = node.getTSContainer(VID_NODE_FLOW);
      //Create matrix capable of holding computed values for all intermediate child elements
      // and all pulse responses
      responseAdjust = new Object[numElements];
      // Each pulse position gets its own weight and adjustment arrays of numSteps values, matching
      // the per-pulse order of pulseResponses.
      for (int jj = 0; jj < responseWeights.length; jj++) {
        Object[] rw = (Object[]) responseWeights[jj];
        for (int ip = 0; ip < rw.length; ip++) {
          rw[ip] = new double[numSteps];
        }
        Object[] ca = new Object[rw.length];
        responseAdjust[jj] = ca;
        for (int ip = 0; ip < ca.length; ip++) {
          ca[ip] = new double[numSteps];
        }
      }
      // The storage definition is fetched once per element table and passed to the system balance
      // on every slot.
      storageDefinition = ReservoirSysOp.getSystemStorageDefinition(system, elements);
    }
    // Reset all flags
    anyLowerRules = false;
    // Flags are reset on every call, including when the arrays already exist.
    anyUpperRules = false;
    if (elements != null) {
      Arrays.fill(hasUpperRules, false);
      Arrays.fill(hasLowerRules, false);
    }
    return 0;
  }

  /**
   * Passes the system on to every parent rule in the table.
   */
  public void setSystem(RssSystem system) {
    DownstreamOpRule downstreamRule;
    this.system = system;
    if (_ruleTable == null) {
      return;
    }
    Enumeration e = _ruleTable.elements();
    while (e.hasMoreElements()) {
      downstreamRule = (DownstreamOpRule) e.nextElement();
      downstreamRule.setSystem(this.system);
    }
  }

  /**
   * Returns 1 when the system or the node is null. Otherwise it keeps both and starts an empty
   * pulse table, replacing earlier pulses.
   */
  public int initForPulse(RssSystem system, RssNode node) {
    if ((system == null) || (node == null)) {
      return 1;
    }

    _nodeIndex = node.getIndex();
    this.system = system;
    this.node = node;

    if (pulseResponseTables == null) {
      pulseResponseTables = new Hashtable();
    } else {
      pulseResponseTables.clear();
    }
    return 0;
  }

  /**
   * Returns 0 without changes when there are no rules, and 1 when the system is null. A missing
   * node only prints a warning and returns 0. Setting elements to null makes the next
   * initOperationStep rebuild every window array.
   */
  public int clearForCompute(RssSystem rssSystem, int nodeId) {
    DownstreamOpRule downstreamRule;
    if (_ruleTable == null) {
      return 0;
    }
    if (_ruleTable.isEmpty()) {
      return 0;
    }
    _nodeIndex = nodeId;
    system = rssSystem;
    if (system == null) {
      return 1;
    }
    // Check for node index

    node = system.getNode(_nodeIndex);
    if (node == null) {
      String message = "DownstreamOp.initialize: Warning failed initialize, node " + _nodeIndex + " not found";
      system.printErrorMessage(message);
      return 0;
    }
    // Create Map of rules & element to aid in evaluation of limits based on current operation
    if (activeRulesByElement == null) {
      activeRulesByElement = new Hashtable();
    } else {
      // Active rules are re-registered per step through addActiveRule.
      activeRulesByElement.clear();
    }
    elements = null; // Clear Element table.
    // Init all rule on this operation.
    Enumeration e = _ruleTable.elements();
    while (e.hasMoreElements()) {
      downstreamRule = (DownstreamOpRule) e.nextElement();
      downstreamRule.clearForCompute(system, node, this);
    }
    return 0;
  }

  /**
   * The system argument is not read: the check and the rule calls use the system and node stored
   * earlier by setSystem, clearForCompute or initForPulse, and nodeId is not used. A missing node
   * returns 0.
   */
  public int initialize(RssSystem system, int nodeId, RunTimeWindow timeWindow) {
    if (_ruleTable == null) {
      return 0;
    }

    if (_ruleTable.isEmpty()) {
      return 0;
    }

    if (this.system == null) {
      return 1;
    }

//    Check for node index

    if (node == null) {
      return 0;
    }

    Enumeration e = _ruleTable.elements();
    while (e.hasMoreElements()) {
      DownstreamOpRule downstreamRule = (DownstreamOpRule) e.nextElement();
      downstreamRule.initialize(this.system, node, this, timeWindow);
    }

    return 0;
  }

  /**
   * Follows the same checks as initialize and then calls initForPostProcessing on every parent
   * rule with this object's system and node.
   */
  public int initForPostProcessing(RssSystem system,
      int nodeId,
      RunTimeWindow timeWindow) {
    if (_ruleTable == null) {
      return 0;
    }

    if (_ruleTable.isEmpty()) {
      return 0;
    }

    if (this.system == null) {
      return 1;
    }

//    Check for node index

    if (node == null) {
      return 0;
    }

    Enumeration e = _ruleTable.elements();
    while (e.hasMoreElements()) {
      DownstreamOpRule downstreamRule = (DownstreamOpRule) e.nextElement();
      downstreamRule.initForPostProcessing(this.system, node, this, timeWindow);
    }

    return 0;
  }

  /**
   * Builds the unit response of the child outlet's pulse routing function from the node's flow
   * series. The series is normalized so that outletQ maps to 0 and pulseQ maps to 1, then trimmed
   * below 1% of its peak and rescaled. Returns 1 when the child is not an outlet with a pulse
   * routing function, when the node has no flow series, or when pulseQ equals outletQ.
   */
  public int computePulseResponse(ReservoirElement elementId, int childIndex, RunTimeStep timeStep) {
    if (elementId == null) {
      return 1;
    }

    Element e = (Element) elementId;
    Element childElement = e.getChildElementAt(childIndex);
    if (childElement == null) {
      return 1;
    }

    if (!(childElement instanceof ReservoirOutletElement)) {
      return 1;
    }

    Function modelFunction = childElement.getFunction();
    if (modelFunction == null) {
      return 1;
    }

    if (!(modelFunction instanceof PulseRoutingFunction)) {
      return 1;
    }

    PulseRoutingFunction pr = (PulseRoutingFunction) modelFunction;
    double pulseQ = pr.getPulseQ();
    double outletQ = pr.getOutletQ();
    int pulseStepLag = pr.getPulseStep();
    // The series must hold at least step + nstep values, since the loop below reads tsArray[i +
    // step] for every i below nstep.
    double[] tsArray = node.getTSArray(VID_NODE_FLOW);
    if (tsArray == null) {
      return 1;
    }
    int timeStepIndex = timeStep.step;
    int numberTimeSteps = timeStep.nstep;

    Hashtable resPulseTable = (Hashtable) pulseResponseTables.get(new Integer(elementId.getIndex()));
    if (resPulseTable == null) {
      resPulseTable = new Hashtable();
      pulseResponseTables.put(new Integer(elementId.getIndex()), resPulseTable);
    }

    DownstreamPulseResponse resPulse = (DownstreamPulseResponse) resPulseTable.get(childIndex);
    if (resPulse == null) {
      resPulse = new DownstreamPulseResponse();
      resPulseTable.put(childIndex, resPulse);
    }

    // Example of the normalization: outletQ 100 and pulseQ 200 make a node flow of 150 into 0.5.
    double[] pulse = new double[numberTimeSteps];

    int i, index;
    int startPulseIndex, endPulseIndex;
    // The peak starts at the smallest positive double, so if no value is positive the peak index
    // stays 0.
    double peak = Double.MIN_VALUE;
    int peakIndex = 0;

    double dQ = pulseQ - outletQ;

    if (dQ == 0) {
      return 1;
    }

    endPulseIndex = numberTimeSteps;
    startPulseIndex = -1;

    for (i = 0; i < numberTimeSteps; i++) {
      pulse[i] = tsArray[i + timeStepIndex] - outletQ;
      pulse[i] /= dQ;

      if (peak < pulse[i]) {
        peak = pulse[i];
        peakIndex = i;
      }
    }

    // The peak index is measured from the pulse step plus one, floored at 0. The three rows of A
    // are [x², x, 1] for x = offset - 1, offset and offset + 1, so solving them against the three
    // pulse values gives a parabola through the peak.
    int peakOffsetIndex = peakIndex - (pulseStepLag + 1);
    if (peakOffsetIndex < 0) {
      peakOffsetIndex = 0;
    }

    double[] A = new double[3 * 3];
    double[] b = new double[3];

    A[0] = (peakOffsetIndex - 1.0) * (peakOffsetIndex - 1.0);
    A[1] = peakOffsetIndex - 1.0;
    A[2] = 1.0;
    A[3] = peakOffsetIndex * peakOffsetIndex;
    A[4] = peakOffsetIndex;
    A[5] = 1.0;
    A[6] = (peakOffsetIndex + 1.0) * (peakOffsetIndex + 1.0);
    A[7] = peakOffsetIndex + 1.0;
    A[8] = 1.0;
    // The parabola needs the pulse value two steps past the peak offset. When the series is too
    // short, a message asks for a longer window (at least 5 steps for time steps above 360
    // minutes, otherwise 20, or the shortfall if larger) and the method returns 0 without filling
    // the response.
    if (peakOffsetIndex + 1 + pulseStepLag + 1 >= pulse.length) {
      String message;
      int minEndTime = 0;

      minEndTime = peakOffsetIndex + 1 + pulseStepLag + 2 - pulse.length;
      int minutes = timeStep.getTimeStepMinutes();
      if (minutes > 360) {
        if (minEndTime < 5) {
          minEndTime = 5;
        }
      } else {
        if (minEndTime < 20) {
          minEndTime = 20;
        }
      }
      RssNode dsNode = system.getNode(_nodeIndex);
      message = "PriroVan ERROR: Downstream Operation...Pulse routing computation from ";
      message += e.toString() + " to " + dsNode.toString();
      message += " needs a longer Simulation window.\n";
      message += "Try increasing the End time of the Simulation to reflect at least ";
      message += minEndTime + " steps\n";
      System.out.println("DownstreamOp:computePulseResponse()");
      System.out.println(message);
      system.printErrorMessage(message);
      return 0;
    }
    // At offset 0 the left point is taken as 0.0.
    if (peakOffsetIndex == 0) {
      b[0] = 0.0;
    } else {
      b[0] = pulse[peakOffsetIndex - 1 + pulseStepLag + 1];
    }
    b[1] = pulse[peakOffsetIndex + pulseStepLag + 1];
    if (peakOffsetIndex == numberTimeSteps) {
      b[2] = 0.0;
    } else {
      int b2Index = peakOffsetIndex + 1 + pulseStepLag + 1;
      if (b2Index >= pulse.length) {
        return 1;
      }
      b[2] = pulse[b2Index];
    }

    /* Invert matrix */
    RmaMath.invertMatrix(A);

    /* Calculate polynomial coefficients */
    double a = A[0] * b[0] + A[1] * b[1] + A[2] * b[2];
    // After A is inverted in place, its first two rows times b give the x² and x coefficients. The
    // vertex -B/(2a) is the fractional peak position, and a flat fit (a of 0) keeps the integer
    // offset.
    double B = A[3] * b[0] + A[4] * b[1] + A[5] * b[2];
    double peakPosition;
    if (a == 0) {
      peakPosition = peakOffsetIndex;
    } else {
      peakPosition = -0.5 * B / a;
    }
    double[] result = pulse;
    DownstreamOptions dsOptions;
    // Options come from the first parent rule the table enumerates: its own options, or the system
    // defaults when it asks for them. The table must hold at least one rule, since nextElement is
    // called without a check.
    Enumeration dne = _ruleTable.elements();
    DownstreamOpRule dsOpRule;
    for (;;) {
      dsOpRule = (DownstreamOpRule) dne.nextElement();
      if (dsOpRule.useDefaultDSOptions()) {
        dsOptions = system.getDefaultDownstreamOptions();
      } else {
        dsOptions = dsOpRule.getDownStreamOptions();
      }
      break;
    }
    // Values at or below 1% of the peak are zeroed. weightSum still adds every value from the
    // pulse step plus one on, while scale adds only the values kept.
    double threshholdValue = peak * 0.01;
    double weightSum = 0;
    double scale = 0;
    int modifiedEndPulseIndex;
    // With the option on, the pulse end is capped at (1 + multiplier) × peak position past the
    // pulse step. For example, a multiplier of 1 and a position of 3.4 with pulse step 2 cap it at
    // index 3 + 6.8, truncated to 9.
    modifiedEndPulseIndex = (int) (pulseStepLag + 1 + (1.0 + dsOptions.getMultiplierRTW()) * peakPosition);
    for (index = pulseStepLag + 1; index < numberTimeSteps; index++) {
      weightSum += result[index];
      if (result[index] > threshholdValue) {
        if (dsOptions.getUseConsiderRTW()) {
          if (index <= modifiedEndPulseIndex) {
            endPulseIndex = index;
          } else {
            endPulseIndex = modifiedEndPulseIndex;
          }
        } else {
          endPulseIndex = index;
        }
        if (startPulseIndex < 0) {
          startPulseIndex = index;
        }
        scale += result[index];
      } else {
        result[index] = 0.0;
      }
    }
    // weightSum is kept in [0, 1] before it is used as a divisor.
    if (weightSum > 1.0) {
      weightSum = 1.0;
    }
    if (weightSum < 0) {
      weightSum = 0;
    }
    for (index = endPulseIndex + 1; index < numberTimeSteps; index++) {
      result[index] = 0.0;
    }

    // Kept values are divided by scale × weightSum. For example, 0.1, 0.25 and 0.15 with nothing
    // dropped give a scale and weightSum of 0.5, a divisor of 0.25, and values of 0.4, 1.0 and
    // 0.6.
    if (scale != (double) 0) {
      for (index = startPulseIndex; index <= endPulseIndex; index++) {
        result[index] = result[index] / (scale * weightSum);
      }
    }
    double normalizedToOriginal = 1.0;
    // The amplitude is the peak divided by the same divisor (1.0 in the example above), or 1.0
    // when the peak or the scale is not positive.
    if (peak > 0 && scale > 0) {
      normalizedToOriginal = peak / (scale * weightSum);
    }
    int numTrimmedSteps = (endPulseIndex - startPulseIndex) + 1;
    double[] trimmedPulse = new double[numTrimmedSteps];
    // startPulseIndex stays -1 when no value passed the threshold; a message is then printed and 0
    // is returned without filling the response.
    if (startPulseIndex < 0) {
      String message = "PriroVan ERROR: Downstream Operation. Please check time window and lookback times.  Verify Lookback time is long enough for the compute's time step.\n";
      System.out.println("DownstreamOp:computePulseResponse()");
      System.out.println(message);
      system.printErrorMessage(message);
      return 0;
    }
    System.arraycopy(result, startPulseIndex, trimmedPulse, 0, numTrimmedSteps);

    // The step count is the start of the trimmed pulse measured from the pulse step plus one, the
    // lag count is the trimmed length, and the sample count is the integer peak offset;
    // initOperationStep and evaluateBaseFlow build the window from these values.
    resPulse.setStartIndex(elementId.getIndex());
    resPulse.setEndIndex(childIndex);
    resPulse.setLagCount(numTrimmedSteps);
    resPulse.setStepCount(startPulseIndex - (pulseStepLag + 1));
    resPulse.setSampleCount(peakOffsetIndex);
    resPulse.setPosition(peakPosition);
    resPulse.setValues(trimmedPulse);
    resPulse.setAmplitude(normalizedToOriginal);
    resPulse.setScale(weightSum);

    return 0;
  }

  /**
   * Finds the parent through the child's stored parent index and asks the parent to drop the
   * child; it does nothing when either is missing.
   */
  public void removeRuleRef(DownstreamCntrlOpRule rule) {
    if (rule == null) {
      return;
    }
    if (_ruleTable == null) {
      return;
    }
    Integer key = new Integer(rule.getParentRuleIndex());
    DownstreamOpRule downstreamRule = (DownstreamOpRule) _ruleTable.get(key);
    if (downstreamRule == null) {
      return;
    }
    downstreamRule.removeRuleRef(rule);
  }

  public boolean isRuleTableEmpty() {
    if (_ruleTable == null) {
      return true;
    }
    return _ruleTable.isEmpty();
  }

  /**
   * Children that share a parent index are merged into one parent rule. A new parent takes the
   * child's name and the next unused index, and the child is then copied in and given that
   * parent's index.
   */
  public DownstreamOpRule addRule(DownstreamCntrlOpRule rule) {
    if (rule == null) {
      return null;
    }

    if (_ruleTable == null) {
      _ruleTable = new Hashtable();
    }

    DownstreamOpRule downstreamRule = getDownstreamOpRule(rule.getParentRuleIndex());
    if (downstreamRule == null) {
      downstreamRule = new DownstreamOpRule(rule.getName());
      downstreamRule.setIndex(_nextRuleIndex);

      _ruleTable.put(_nextRuleIndex, downstreamRule);
      _nextRuleIndex++;
    }

    downstreamRule.copyChildInto(rule);
    rule.setParentRuleIndex(downstreamRule.getIndex());

    return downstreamRule;
  }

  /**
   * Releases only the rule table; transient runtime state is left as it is.
   */
  public void dispose() {
    if (_ruleTable == null) {
      return;
    }

    _ruleTable.clear();
    _ruleTable = null;
  }

  /**
   * Returns the removed parent, or null if that index is not in the table.
   */
  public DownstreamOpRule removeRule(int ruleIndex) {
    if (_ruleTable == null) {
      return null;
    }

    DownstreamOpRule downstreamRule = (DownstreamOpRule) _ruleTable.remove(Integer.valueOf(ruleIndex));
    return downstreamRule;
  }

  /**
   * Returns the first parent whose name matches in Hashtable enumeration order, so with duplicate
   * names the one returned is not fixed.
   */
  public DownstreamOpRule getDownstreamOpRule(String name) {
    DownstreamOpRule rule;

    if (_ruleTable == null) {
      return null;
    }

    Enumeration e = _ruleTable.elements();
    while (e.hasMoreElements()) {
      rule = (DownstreamOpRule) e.nextElement();
      if (rule.getName().equals(name)) {
        return rule;
      }
    }

    return null;
  }

  public DownstreamOpRule getDownstreamOpRule(int index) {
    if (_ruleTable == null) {
      return null;
    }

    DownstreamOpRule downstreamRule = (DownstreamOpRule) _ruleTable.get(index);
    return downstreamRule;
  }

  /**
   * Appends the parent rules to the given vector, or to a new one when it is null, skipping any
   * already present, and returns that vector.
   */
  public Vector getRules(Vector rules) {
    if (rules == null) {
      rules = new Vector();
    }

    if (_ruleTable == null) {
      return rules;
    }

    Enumeration e = _ruleTable.elements();
    Object obj;
    while (e.hasMoreElements()) {
      obj = e.nextElement();
      if (!rules.contains(obj)) {
        rules.add(obj);
      }
    }

    return rules;
  }

  /**
   * Reflection getter used for ASCII serialization; it returns null when the field cannot be
   * accessed.
   */
  public Object getFieldObject(Field f) {
    Object obj;

    try {
      obj = f.get(this);
      return obj;
    } catch (IllegalAccessException e) {
    }

    return null;
  }

  /**
   * Reflection setter; it returns false when the field is not accessible or the value has the
   * wrong type.
   */
  public boolean setFieldObject(Field f, Object value) {
    try {
      f.set(this, value);
      return true;
    } catch (IllegalAccessException e) {
    } catch (IllegalArgumentException e) {
    }

    return false;
  }
}
