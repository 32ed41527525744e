/*
 * Wraps an operation rule for the decision engine together with its limit type and a rank, either
 * per step (type 5 and above) or fixed, assigned by DecisionEngine.computeStep. computeRelease
 * stamps that rank and then pushes the rule's release into the controllers it affects through
 * DEController.computeValue. The route depends on type: 6 applies lagged, per-reservoir
 * corrections, 7 spreads a system hydropower value over its child rules, other per-step types send
 * their limit series through their own controller, and the rest only register with their
 * controllers. getRange later uses the stamped rank to decide which rules bound a controller.
 */
package hec.rss.model;

import hec.model.RunTimeStep;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DecisionEngine$DERule
{
  OpRule rule;
  /**
   * Owning controller for rules that act on one controller; rules that span several use
   * controllers and controllerMap instead.
   */
  DecisionEngine$DEController controller;
  private List<DecisionEngine$DEController> controllers;
  private Map<OpController, DecisionEngine$DEController> controllerMap;
  /**
   * Assigned rank: fixedValue for types below 5, values[step] for the others; -1 means not yet
   * applied in the current computeStep window.
   */
  int fixedValue;
  int[] values;
  int type;
  /**
   * Read by DEController.getRange as 0 lower, 1 fixed, 2 upper.
   */
  int limitType;
  /**
   * Reported as the limiting rule index; rules the engine creates itself use -11 (physical) or -1
   * (guide curve).
   */
  int index;
  PrintWriter writer;
  private DecisionEngine engine;

  DecisionEngine$DERule(DecisionEngine engine, OpRule rule, int type, int limitType, int index)
  {
    this.engine = engine;
    writer = null;
    this.rule = rule;
    this.type = type;
    this.limitType = limitType;
    this.index = index;
    // Only per-step types get a values array, which requires the engine window to be set.
    if (this.type >= 5) values = new int[engine._window.getNumSteps() + 1];
  }

  public String toString()
  {
    if (rule != null) return rule.toString();
    else return super.toString();
  }

  final void addController(DecisionEngine$DEController controller)
  {
    if (controllers == null)
    {
      controllers = new ArrayList<DecisionEngine$DEController>();
      controllerMap = new HashMap<OpController, DecisionEngine$DEController>();
    }
    controllers.add(controller);
    // Keyed by the wrapped OpController so computeRelease can find the node for a reservoir's or
    // child rule's controller.
    controllerMap.put(controller.controller, controller);
  }

  final void evaluate(RunTimeStep rts)
  {
    rule.evaluateLimits(rts, 10);
  }

  final int valueAt(RunTimeStep rts)
  {
    // Per-step types read the current step's slot, so rts.step must lie within the window.
    if (type >= 5) return values[rts.step];
    else return fixedValue;
  }

  /**
   * Stamps the rank in pass for this step and returns the release pushed into the controllers.
   * DecisionEngine.computeStep passes the rule's running rank as pass and its own pass argument as
   * iCnt. startRts is the first step of that call and is used for lag cut-off and logging.
   */
  final double computeRelease(RunTimeStep rts, int pass, RunTimeStep startRts, int iCnt)
  {
    double release;
    if (type == 6)
    {
      values[rts.step] = pass;
      DownstreamOpRule downstreamRule = (DownstreamOpRule) rule;
      // ask rule for rts-corrections [ size = rule.reservoirs.length ]
      double[] corrections = new double[downstreamRule.reservoirs.length];
      // The log is opened at most once and only under verbose logging; if opening fails, the
      // exception is printed and writer stays null, so nothing is logged.
      if (writer == null && RssSystem.verboseLogging)
      {
        try
        {
          String filename = String.format("priroVanDERule-%s.out", this.toString());
          writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
          String header = "startRts\ticnt\trts.step";
          for (ReservoirElement reservoir : downstreamRule.reservoirs)
          {
            String name = reservoir.getName();
            header = String.format("%s\t%s-step\t%s-Corr\t%s-Val", header, name, name, name);
          }
          header = String.format("%s\tcorrection", header);
          writer.println(header);
        }
        catch (Exception e)
        {
          System.out.println(e);
        }
      }
      downstreamRule.getDistributedCorrection(rts, corrections, engine, startRts, iCnt);
      int n = downstreamRule.reservoirs.length;
      release = 0.;
      RunTimeStep newRts = new RunTimeStep(rts);
      String corrString = null;
      if (writer != null) corrString = String.format("%d\t%d\t%d", startRts.step, iCnt, rts.step);
      for (int i = 0; i < n; i++)
      {
        DecisionEngine$DEController DEController;
        // Reservoirs whose controller is not registered with this rule are skipped and add nothing
        // to release.
        if ((DEController = controllerMap.get(downstreamRule.reservoirs[i].getReservoirOp().getController())) != null)
        {
          newRts.step = rts.step - downstreamRule.getResIntLag(i);
          // The lag moves the target step earlier; a step before the start of this call is logged
          // as NA and contributes nothing.
          if (newRts.step < startRts.step)
          {
            if (writer != null)
              corrString = String.format("%s\t%d\t%.4f\tNA", corrString, newRts.step, corrections[i]);
          }
          else
          {
            // The new release is the last valid release at or before the lagged step plus the
            // correction: last 120 with correction -15 sends 105 into that controller.
            double lastVal = engine.lastValidValue(newRts.step, DEController.getReleaseContainer());
            double rel = lastVal + corrections[i];
            release += DEController.computeValue(this, newRts, pass, rel);
            if (writer != null)
              corrString = String.format("%s\t%d\t%.4f\t%.4f", corrString, newRts.step, corrections[i], rel);
          }
        }
      }
      if (writer != null)
      {
        corrString = String.format("%s\t%.4f", corrString, release);
        writer.println(corrString);
      }
      return release;
    } else if (type == 7)
    {
      values[rts.step] = pass;
      SystemHydropowerRule systemHydropowerRule = (SystemHydropowerRule) rule;
      SystemHydropowerOpRule[] childList = systemHydropowerRule.getChildList();
      systemHydropowerRule.getReservoirArray();
      double[] distributedValues = new double[childList.length];
      systemHydropowerRule.getDistributedValue(rts, distributedValues, engine);
      int n = childList.length;
      release = 0.;
      RunTimeStep newRts = new RunTimeStep(rts);
      for (int i = 0; i < n; i++)
      {
        DecisionEngine$DEController controller2;
        // Null children and children whose controller is not registered are skipped; each
        // remaining child's share goes in at the same step.
        if (childList[i] != null && (controller2 = controllerMap.get(((OpRule) childList[i]).getController())) != null)
        {
          newRts.step = rts.step;
          release += controller2.computeValue(this, newRts, pass, distributedValues[i]);
        }
      }
      return release;
    } else if (type >= 5)
    {
      // rules with a value per step, passed through their own controller
      if (writer == null)
      {
        try
        {
          String filename = String.format("priroVanDERule-%s.out", this.toString());
          writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
          String header = "startRts\ticnt\trts.step\tlimitVal\tcorrectedVal";
          writer.println(header);
        }
        catch (Exception e)
        {
          System.out.println(e);
        }
      }
      values[rts.step] = pass;
      // The rule's limit at this step is offered as the release to its own controller, and the
      // value that controller records is returned.
      double limit = rule.limitSeries.array[rts.step];
      double computed = controller.computeValue(this, rts, pass, limit);
      if (writer != null)
      {
        String line = String.format("%d\t%d\t%d\t%.4f\t%.4f", startRts.step, iCnt, rts.step, limit, computed);
        writer.println(line);
      }
      return computed;
    } else
    {
      // Rules without per-step values only record their rank and register with each controller
      // using NEGATIVE_INFINITY; the returned 1 is not a release.
      fixedValue = pass;
      if (controllers != null)
      {
        for (DecisionEngine$DEController controller : controllers)
        {
          DecisionEngine$DEController DEController1 = controller;
          DEController1.computeValue(this, rts, pass, Double.NEGATIVE_INFINITY);
        }
      }
      return 1.;
    }
  }


}
