/*
 * Copies batch rows into the matrix and right-hand side, either in full or only for batches
 * flagged valid or dirty.
 */
package hec.rss.model.rs4engine;

import java.util.List;

public class RSLinSystem
extends LinSystem
{

	public RSLinSystem(int pRows, int pCols) {
		super(pRows, pCols);
	}

	public RSLinSystem(double[] pCoefs, double[] pRhs) {
		super(pCoefs, pRhs);
	}

	public void addBatches(List<? extends RSEqnBatch> pBatches) {
		addBatchParts(pBatches, true);
	}

	public void addBatchesFlagged(List<? extends RSEqnBatch> pBatches) {
		addBatchParts(pBatches, false);
	}

	private void addBatchParts(List<? extends RSEqnBatch> pBatches, boolean isEntire) {
		// Rows are numbered across all batches in list order, one per equation, so flagged updates
		// need the same list order and sizes as the full fill.
		int cntRows = 0;
		RSEqnBatch rsEqnBatch;
		RSEqn rsEqn;
		int cntBatches = pBatches.size();
		for (int iBatch=0; iBatch<cntBatches; ++iBatch) {
			rsEqnBatch = pBatches.get(iBatch);

			boolean isValid = rsEqnBatch.isValid();
			boolean isDirty = rsEqnBatch.isDirty();

			int n = rsEqnBatch.size2();
			for (int i=0; i<n; ++i) {
				rsEqn = rsEqnBatch.getEqn(i);
				int[] indexes = rsEqn.getIndices();
				double[] values = rsEqn.getValues();

				// Rows whose index and value lengths differ are skipped but still use up a row
				// number.
				if (indexes.length == values.length) {
					int cols = indexes.length;
					if (isEntire || isValid) {
						for (int col=0; col<cols; ++col) {
							// set value at matrix index
							setEntry(cntRows, indexes[col], values[col]);
						}
					}
					if (isEntire || isDirty) {
						// set value at rhs index
						setRhsEntry(cntRows, rsEqn.getConstant());
					}
				}
				cntRows += 1;
			}
		}
	}
}
