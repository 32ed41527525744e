package hec.rss.model.rs4engine;

import hec.model.RunTimeStep;
import hec.rss.model.rs4engine.Graph.Graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds three kinds of linear systems from this graph: routing, objective and regularization.
 * Build methods fill member lists that later methods read, so buildRteSystem must run before
 * buildObjSystem, and buildObjSystem before either regularization build.
 */
public class GraphRouting extends
		Graph<GraphVertexRte, GraphArrowRte> {

	// routing equations
	private RSVarList _rteVarList;
	private List<RSEqnBatchRte> _rteEqnList;

	// objective equations
	private RSVarList _objVarList;
	private List<RSEqnBatchObj> _objEqnList = new ArrayList<RSEqnBatchObj>();

	// regularization equations
	private List<RSEqnBatchReg> _regEqnList;
	private List<RSEqnBatchReg> _regEqnCntrlList;

	// resize all batches in the entire set of equations
	public void setBatchSize(int count) {
		// routing and objective
		buildRteEqnList();
		// The routing equation list is rebuilt from the current graph before resizing. _objEqnList
		// is not rebuilt and keeps whatever setObjEqnList supplied.
		for (RSEqnBatchRte eqn : _rteEqnList) {
			eqn.resize(count);
		}
		for (RSEqnBatchObj eqn : _objEqnList) {
			eqn.resize(count);
		}

		// regularization
		buildRegEqnList();
		for (RSEqnBatchReg eqn : _regEqnList) {
			eqn.resize(count);
		}
		buildRegEqnCntrlList();
		for (RSEqnBatchReg eqn : _regEqnCntrlList) {
			eqn.resize(count);
		}

	}

	/**
	 * Reads _rteEqnList, which stays null until setBatchSize or buildRteSystem has run.
	 */
	public void updateSystemState(RunTimeStep firstStep, int count) {
		for (RSEqnBatchRte eqn : _rteEqnList) {
			eqn.advance(firstStep, count);
		}
	}

	// routing variable list
	private RSVarList buildRteVarList() {
		// A fresh list on each call, in getArrowList order; this order is the variable order used
		// by buildAll and by the flat value arrays.
		_rteVarList = new RSVarList();
		// fill with variables associated with arrows
		List<GraphArrowRte> arrows = getArrowList();
		for (GraphArrowRte arrow : arrows) {
			_rteVarList.add(arrow.getVariable());
		}
		return _rteVarList;
	}

	private int getNumRteVars() {
		return _rteVarList.size();
	}

	// current routing variable values
	public double[] getRteVarVals(int batchSize, RunTimeStep firstStep) {
		double[] values;

		int flatIndex;
		int varIndex;
		// The result holds varCount*batchSize values, read from steps firstStep through
		// firstStep+batchSize-1 of each variable.
		int stepIndex = firstStep.getStep();
		int varCount = getNumRteVars();
		RSVar var;

		// read current routing variable values
		values = new double[varCount * batchSize];
		for (varIndex = 0; varIndex < varCount; varIndex++) {
			var = _rteVarList.get(varIndex);
			for (int step = 0; step < batchSize; step++) {
				flatIndex = RSEqn.flatIndex(varIndex, step, batchSize);
				values[flatIndex] = var.getValue(stepIndex + step);
			}
		}

		return values;
	}

	// set current routing variable values
	public void setRteVarVals(double[] values, int batchSize,
			RunTimeStep firstStep, int lookaheadSteps) {
		int flatIndex;
		int varIndex;
		int stepIndex = firstStep.getStep();
		int varCount = getNumRteVars();
		RSVar var;
		int flatCount;

		// write current routing variable values
		for (varIndex = 0; varIndex < varCount; varIndex++) {
			var = _rteVarList.get(varIndex);

			// limit lookaheadSteps to the values remaining after the batch
			flatCount = var.getValueCount() - (stepIndex + batchSize);
			// Example: 100 stored values, step 90 and batch 5 leave 5; with lookahead 10 only
			// steps 95..99 are filled. A negative count skips the fill loop.
			flatCount = Math.min(lookaheadSteps, flatCount);

			// fill from solution
			for (int step = 0; step < batchSize; step++) {
				flatIndex = RSEqn.flatIndex(varIndex, step, batchSize);
				var.setValue(stepIndex + step, values[flatIndex]);
			}

			// fill with end constant
			for (int step = batchSize; step < batchSize + flatCount; step++) {
				// Every look-ahead step repeats the batch's final value, so the solution is held
				// flat past the batch.
				flatIndex = RSEqn.flatIndex(varIndex, batchSize - 1, batchSize);
				var.setValue(stepIndex + step, values[flatIndex]);
			}
		}
	}

	// build routing equations from graph
	private List<RSEqnBatchRte> buildRteEqnList() {
		// Arrow equations come first, then vertex equations, each in graph order.
		// buildObjEmbedding and updateObjRateMat count eye-control rows in this order.
		_rteEqnList = new ArrayList<RSEqnBatchRte>();

		// from arrow equations
		for (GraphArrowRte arrow : this.getArrowList()) {
			if (arrow instanceof GraphArrowRteEq<?>) {
				// add arrow equations to list
				GraphArrowRteEq<?> eqnArrow = (GraphArrowRteEq<?>) arrow;
				_rteEqnList.add(eqnArrow.getEqn());
			}
		}

		// from vertex equations
		for (GraphVertexRte vertex : this.getVertexList()) {
			if (vertex instanceof GraphVertexRteEq<?>) {
				// add vertex equation to list
				GraphVertexRteEq<?> eqnVertex = (GraphVertexRteEq<?>) vertex;
				_rteEqnList.add(eqnVertex.getEquation());
			}
		}

		return _rteEqnList;
	}

	private int getNumRteEqns() {
		return _rteEqnList.size();
	}

	private void buildRteEqns(RunTimeStep firstStep) {
		// tell batches to build data
		for (RSEqnBatchRte eqnBatch : _rteEqnList) {
			eqnBatch.buildAll(_rteVarList, firstStep);
		}
	}

	private void updateRteEqns(RunTimeStep firstStep) {
		// tell batches to update data
		for (RSEqnBatchRte eqnBatch : _rteEqnList) {
			eqnBatch.evaluateAll(firstStep);
		}
	}

	public RSLinSystem buildRteSystem(int batchSize,
			RunTimeStep firstStep) {
		buildRteVarList();
		buildRteEqnList();
		buildRteEqns(firstStep);

		// create system with the correct dimension
		int rows = getNumRteEqns() * batchSize;
		int cols = getNumRteVars() * batchSize;
		RSLinSystem system = new RSLinSystem(rows, cols);

		// fill with equation batch data
		system.addBatches(_rteEqnList);

		return system;
	}

	public void updateRteSystem(RSLinSystem system, RunTimeStep timeStep) {
		updateRteEqns(timeStep);
		system.addBatchesFlagged(_rteEqnList);
	}

	// objective variable list
	private RSVarList buildObjVarList() {
		// Only control arrows contribute. Their order must match the order of eye-control
		// equations in _rteEqnList, because column block n of the embedding belongs to the n-th
		// one.
		_objVarList = new RSVarList();
		// fill with control variables of control equations
		List<GraphArrowRte> arrows = getArrowList();
		for (GraphArrowRte arrow : arrows) {
			if (arrow instanceof GraphArrowRteEqCntrl) {
				GraphArrowRteEqCntrl arrowCntrl = (GraphArrowRteEqCntrl) arrow;
				_objVarList.add(arrowCntrl.getEqn().getControlVar());
			}
		}

		return _objVarList;
	}

	public int getNumObjVars() {
		return _objVarList.size();
	}

	// current objective variable values
	public double[] getObjVarVals(int batchSize, RunTimeStep firstStep) {
		double[] values;

		int flatIndex;
		int varIndex;
		int stepIndex = firstStep.getStep();
		int varCount = getNumObjVars();
		RSVar var;

		// read current objective variable values
		values = new double[varCount * batchSize];
		for (varIndex = 0; varIndex < varCount; varIndex++) {
			var = _objVarList.get(varIndex);
			for (int step = 0; step < batchSize; step++) {
				flatIndex = RSEqn.flatIndex(varIndex, step, batchSize);
				values[flatIndex] = var.getValue(stepIndex + step);
			}
		}

		return values;
	}

	// set current objective variable values
	public void setObjVarVals(double[] values, int batchSize,
			RunTimeStep firstStep, int lookaheadSteps) {
		int flatIndex;
		int varIndex;
		int stepIndex = firstStep.getStep();
		int varCount = getNumObjVars();
		RSVar var;
		int flatCount;

		// write current objective variable values
		for (varIndex = 0; varIndex < varCount; varIndex++) {
			var = _objVarList.get(varIndex);

			// limit lookaheadSteps to the values remaining after the batch
			flatCount = var.getValueCount() - (stepIndex + batchSize);
			flatCount = Math.min(lookaheadSteps, flatCount);

			// fill from solution
			for (int step = 0; step < batchSize; step++) {
				flatIndex = RSEqn.flatIndex(varIndex, step, batchSize);
				var.setValue(stepIndex + step, values[flatIndex]);
			}

			// fill with end constant
			for (int step = batchSize; step < batchSize + flatCount; step++) {
				flatIndex = RSEqn.flatIndex(varIndex, batchSize - 1, batchSize);
				var.setValue(stepIndex + step, values[flatIndex]);
			}
		}
	}

	// set objective equations
	public void setObjEqnList(List<RSEqnBatchObj> objEqnList) {
		_objEqnList = objEqnList;
	}

	public List<RSEqnBatchObj> getObjEqnList() {
		return _objEqnList;
	}

	// objective equations sorted,
	// filtered to exclude 'disabled' (index -1) equations
	public List<RSEqnBatchObj> getSortedFilteredObjEqnList() {
		// Sorts the shared _objEqnList in place, then filters a copy, so the stored list stays
		// sorted but unfiltered.
		sortObjEqnList();
		List<RSEqnBatchObj> list = new ArrayList<RSEqnBatchObj>();
		list.addAll(getObjEqnList());
		RSEqnBatchObj batch;
		// Walking backward keeps the indices still to visit valid while removing.
		for (int i = list.size() - 1; i >= 0; i--) {
			batch = list.get(i);
			if (batch.getIndex() == -1) {
				list.remove(i);
			}
		}
		return list;
	}

	private int getNumObjEqns() {
		return _objEqnList.size();
	}

	private void sortObjEqnList() {
		// sort all objective equation batches
		RSEqnBatchObj.sortBatches(_objEqnList);
	}

	private void buildObjEqns(RunTimeStep firstStep) {
		// tell batches to build data
		for (RSEqnBatchObj eqnBatch : _objEqnList) {
			// Objective batches are built on the routing variables, so buildRteSystem must already
			// have filled _rteVarList.
			eqnBatch.buildAll(_rteVarList, firstStep);
		}
	}

	private void updateObjEqns(RunTimeStep firstStep) {
		// tell batches to update data
		for (RSEqnBatchObj eqnBatch : _objEqnList) {
			eqnBatch.evaluateAll(firstStep);
		}
	}

	public double[] buildObjEmbedding(int batchSize) {
		// build flat matrix for [batchSize*nRte, batchSize*nObj]

		// embedding maps fixed control (eye) values up to routing domain
		// insert batch-eye mats along diagonal

		int nRte = getNumRteEqns();
		int nObj = getNumObjVars();
		// Example: batchSize 2, nRte 3, nObj 1, with only the second routing equation eye-control.
		// The ones land at rows 2,3 and cols 0,1, flat indices 4 and 7 of a 6x2 row-major matrix.
		double[] embedding = new double[batchSize * nRte * batchSize * nObj];
		Arrays.fill(embedding, 0d);

		// fill routing equation rows
		int bRow, bCol;

		// fill along embedding diagonal (with 0's elsewhere)
		int flatIndex;
		int nEyeCntrl = 0;
		RSEqnBatchRte rteEqn;

		// Relies on exactly nObj eye-control equations, one per column block.
		for (int iRte = 0; iRte < nRte; iRte++) {
			rteEqn = _rteEqnList.get(iRte);
			if (rteEqn instanceof RSEqnBatchEyeCntrl) {
				for (int iStep = 0; iStep < batchSize; iStep++) {
					bRow = batchSize * iRte + iStep;
					bCol = batchSize * nEyeCntrl + iStep;
					flatIndex = bRow * (batchSize * nObj) + bCol;
					embedding[flatIndex] = 1d;
				}
				nEyeCntrl++;
			} else {
				// already filled with 0's
			}
		}

		return embedding;
	}

	public double[] buildObjRateMat(int batchSize) {
		// square mat for [batchSize*nObj, batchSize*nObj], filled with 0's

		int nObj = getNumObjVars();
		// Only the size depends on state; updateObjRateMat writes the diagonal later.
		double[] rateMat = new double[batchSize * nObj * batchSize * nObj];
		Arrays.fill(rateMat, 0d);

		return rateMat;
	}

	public void updateObjRateMat(int batchSize, double[] rateMat) {
		// update objective first-state rates

		int nObj = getNumObjVars();
		int nRte = getNumRteEqns();
		double[] vals;

		// fill matrix along nObj diagonal; leave 0's elsewhere
		int bRow, bCol;
		int flatIndex;
		RSEqnBatchRte rteEqn;
		int nEyeCntrl = 0;

		for (int iRte = 0; iRte < nRte; iRte++) {
			rteEqn = _rteEqnList.get(iRte);
			if (rteEqn instanceof RSEqnBatchEyeCntrl) {
				// vals needs at least batchSize entries, one state rate per step.
				vals = ((RSEqnBatchEyeCntrl) rteEqn).getStateRates();
				for (int iStep = 0; iStep < batchSize; iStep++) {
					// Example: batchSize 2, nObj 2, second eye-control equation: entries (2,2) and
					// (3,3), at flat 10 and 15 of a 4x4 matrix. Off-diagonal entries are never
					// written and keep their zeros.
					bRow = batchSize * nEyeCntrl + iStep;
					bCol = batchSize * nEyeCntrl + iStep;
					flatIndex = bRow * (batchSize * nObj) + bCol;
					rateMat[flatIndex] = vals[iStep];
				}
				nEyeCntrl++;
			} else {
				// already has 0's
			}
		}
	}

	public RSLinSystemWeighted buildObjSystem(int batchSize,
			RunTimeStep firstStep) {
		// build joint control system matrix, rhs, and weights from objective equations
		buildObjVarList();
		buildObjEqns(firstStep);

		int rows = getNumObjEqns() * batchSize;
		int cols = getNumRteVars() * batchSize;
		RSLinSystemWeighted system = new RSLinSystemWeighted(rows, cols);

		// fill with equation batch data
		system.addBatches(_objEqnList);

		return system;
	}

	public void updateObjSystem(RSLinSystemWeighted system,
			int batchSize, RunTimeStep firstStep) {
		// update objective equation system matrix, rhs, and weights
		updateObjEqns(firstStep);
		system.addBatchesFlagged(_objEqnList);
	}

	// regularization equations
	private List<RSEqnBatchReg> buildRegEqnList() {
		// Up to three batches per arrow, in min, max, smooth order.
		_regEqnList = new ArrayList<RSEqnBatchReg>();

		// from arrow equations
		for (GraphArrowRte arrow : this.getArrowList()) {
			// add arrow regularization equations to list
			if (arrow.hasMinReg()) {
				_regEqnList.add(arrow.getMinReg());
			}
			if (arrow.hasMaxReg()) {
				_regEqnList.add(arrow.getMaxReg());
			}
			if (arrow.hasSmoothReg()) {
				_regEqnList.add(arrow.getSmoothReg());
			}
		}

		return _regEqnList;
	}

	private int getNumRegEqns() {
		return _regEqnList.size();
	}

	private void buildRegEqns(RunTimeStep firstStep) {
		// tell batches to build data
		for (RSEqnBatchReg eqnBatch : _regEqnList) {
			// Regularization batches are built on the objective variables, so buildObjSystem must
			// have run first.
			eqnBatch.buildAll(_objVarList, firstStep);
		}
	}

	private void updateRegEqns(RunTimeStep firstStep) {
		// tell batches to update data
		for (RSEqnBatchReg eqnBatch : _regEqnList) {
			eqnBatch.evaluateAll(firstStep);
		}
	}

	public RSLinSystemWeighted buildRegSystem(int batchSize,
			RunTimeStep firstStep) {
		// update current regularization equations
		buildRegEqnList();
		buildRegEqns(firstStep);

		// build system matrix, rhs and weight arrays
		int rows = getNumRegEqns() * batchSize;
		int cols = getNumObjVars() * batchSize;
		RSLinSystemWeighted system = new RSLinSystemWeighted(rows, cols);

		// add data from each equation
		system.addBatches(_regEqnList);

		return system;
	}

	public void updateRegSystem(RSLinSystemWeighted system,
			int batchSize, RunTimeStep firstStep) {
		// update regularization equation system matrix, rhs, and weights
		updateRegEqns(firstStep);
		system.addBatchesFlagged(_regEqnList);
	}

	private List<RSEqnBatchReg> buildRegEqnCntrlList() {
		// Same as buildRegEqnList, but taken from the control equations of control arrows rather
		// than from the arrows themselves.
		_regEqnCntrlList = new ArrayList<RSEqnBatchReg>();

		// for control equations
		for (GraphArrowRte arrow : this.getArrowList()) {
			// get control regularization equations
			if (arrow instanceof GraphArrowRteEqCntrl) {

				GraphArrowRteEqCntrl arrCntrl = (GraphArrowRteEqCntrl) arrow;
				RSEqnBatchEyeCntrl eqnCntrl = arrCntrl.getEqn();
				if (eqnCntrl.hasMinReg()) {
					_regEqnCntrlList.add(eqnCntrl.getMinReg());
				}
				if (eqnCntrl.hasMaxReg()) {
					_regEqnCntrlList.add(eqnCntrl.getMaxReg());
				}
				if (eqnCntrl.hasSmoothReg()) {
					_regEqnCntrlList.add(eqnCntrl.getSmoothReg());
				}

			}
		}

		return _regEqnCntrlList;
	}

	public List<RSEqnBatchReg> getRegEqnCntrlList() {
		return _regEqnCntrlList;
	}

	private int getNumRegEqnCntrls() {
		return _regEqnCntrlList.size();
	}

	private void buildRegEqnCntrls(RunTimeStep firstStep) {
		// tell batches to build data
		for (RSEqnBatchReg eqnBatch : _regEqnCntrlList) {
			eqnBatch.buildAll(_objVarList, firstStep);
		}
	}

	private void updateRegEqnCntrls(RunTimeStep firstStep) {
		// tell batches to update data
		for (RSEqnBatchReg eqnBatch : _regEqnCntrlList) {
			eqnBatch.evaluateAll(firstStep);
		}
	}

	public RSLinSystemWeighted buildRegCntrlSystem(int batchSize,
			RunTimeStep firstStep) {
		// update current regularization equations
		buildRegEqnCntrlList();
		buildRegEqnCntrls(firstStep);

		// build system matrix, rhs and weight arrays
		int rows = getNumRegEqnCntrls() * batchSize;
		int cols = getNumObjVars() * batchSize;
		RSLinSystemWeighted system = new RSLinSystemWeighted(rows, cols);

		// add data from each equation
		system.addBatches(_regEqnCntrlList);

		return system;
	}

	public void updateRegCntrlSystem(RSLinSystemWeighted system,
			int batchSize, RunTimeStep firstStep) {
		// update regularization equation system matrix, rhs, and weights
		updateRegEqnCntrls(firstStep);
		system.addBatchesFlagged(_regEqnCntrlList);
	}
}
