package hec.rss.model;

import hec.model.RunTimeStep;

import java.util.Arrays;

import rma.lang.RmaMath;

/**
 * Fits gate or upstream-flow series so that flows routed through a pulse response meet downstream
 * objectives. Each solve iterates Newton steps on a weighted sum of squared terms. Work buffers
 * are kept in fields and reused between calls, so concurrent calls on one instance would share
 * them.
 */
public class DownstreamOpRuleBackRoute {

	private double[] vec;
	private double[] ct;
	private double[] impulseTrain; 

	public boolean fitPulseResponses(RunTimeStep comp, double[] downstreamObjectives,  
			Object[] downstreamObjectiveWeights, Object[] routedGates,  
			int incr, Object[] pulseResponses, int positiveSign, boolean[] isPostObjectives) {

		if (downstreamObjectives == null || routedGates == null || downstreamObjectiveWeights == null || isPostObjectives == null) {
			return false;
		}
		int pulseResponseApplications;
		int columnSize = routedGates.length;
		int numDownstreamObjectives = isPostObjectives.length;
		int nmat = 0;
		for (int i = 0; i < numDownstreamObjectives; i++) {
			double[][]dsow = (double[][]) downstreamObjectiveWeights[i];
			nmat = nmat + dsow.length;
		}
		// Maps each flattened row to its (objective, sub-objective) pair. For weight arrays of
		// lengths {2,1}, nmat=3 and the pairs are {0,0}, {0,1}, {1,0}.
		int[][] objIndices = new int[nmat][2];
		int index = 0;
		for (int k = 0; k < numDownstreamObjectives; k++) {
			for (int o = 0; o < ((double[][]) downstreamObjectiveWeights[k]).length; o++) {
				objIndices[index][0] = k;
				objIndices[index][1] = o;
				index++;
			}
		}

		// vec holds one row of columnSize gate values per pair, row-major, so pair i starts at
		// i*columnSize.
		int rowSize = nmat * columnSize;
		int objectiveSize = columnSize + numDownstreamObjectives; 

		// Initialize vectors and matrices
		if(vec == null || vec.length != rowSize){  
			this.vec = new double[rowSize];
			this.ct = new double[objectiveSize];
			this.impulseTrain = new double[columnSize];
		}

		int sizeMat = rowSize - 1;
		int sizeA = objectiveSize - 1;


		// additional variables
		boolean invertTrouble;
		boolean isIllegal;

		// Objectives must be defined over the evaluated range
		int start = Math.max(0, 0);
		// Whenever there is at least one objective, sizeA+1 exceeds columnSize, so every objective
		// in [0, columnSize) is checked.
		int end = Math.min(columnSize, sizeA + 1);
		for (int i = start; i < end; i ++) {
			// no data -> skip evaluation
			if (downstreamObjectives[i] == Double.NEGATIVE_INFINITY) {
				return false;
			}
		}


		// Flatten routed gates into a standard matrix
		for (int i = 0; i < nmat; i++) {
			int ot = objIndices[i][0];
			int op = objIndices[i][1];
			double[] gatesForThisObj = ((double[][]) routedGates[ot])[op];
			for (int j = 0; j < columnSize; j++) {
				vec[i * columnSize + j] = gatesForThisObj[j];
			}
			
		}

		// dimensions of the full convolution matrix and of the square sub-matrix solved for
		int fullSize = sizeMat + 1;
		int subSize = sizeA + 1;
		int offset = fullSize - subSize;
		int maxRecurrentRuns = 10; 
		int recurrentRuns = 0; 
		boolean isIterating; 
		boolean hasConverged = false;

		while (!hasConverged && recurrentRuns < maxRecurrentRuns) {

			for (int k = 0; k <= columnSize; k++) {
				ct[k] = 0.0;
			}


			int cnt;
			int objectiveIndex;
			int objectiveObjIndex;

			// Sum the routed contribution of every objective
			for (cnt = 0; cnt < nmat; cnt++) {

				objectiveIndex = objIndices[cnt][0];
				objectiveObjIndex = objIndices[cnt][1];
				DownstreamPulseResponse currentResponse = ((DownstreamPulseResponse[]) pulseResponses[objectiveIndex])[objectiveObjIndex];
				double[] currentObjPulseResponse = currentResponse.getValues();
				double[] currentObjVec = ((double[][]) downstreamObjectiveWeights[objectiveIndex])[objectiveObjIndex];
				// The convolution starts pulseResponseApplications steps in, that is, the response
				// lag less incr.
				pulseResponseApplications = currentResponse.getLagCount() - incr;

				// convolve pulse response with the gates, starting from currentObjVec
				applyImpulseResponse(0, pulseResponseApplications, currentObjPulseResponse, Arrays.copyOfRange(vec, cnt * columnSize, (cnt + 1) * columnSize), currentObjVec, impulseTrain);

				for (int k = 0; k < columnSize; k++) {
					ct[k] = ct[k] + impulseTrain[k]; 
				}

			}


			// FORM HESSIAN
			double[] residuals_cur = new double[subSize];

			// adjust ct to account for target downstream flows
			for (int k = 0; k < subSize; k++) {
				index = k;
				// Rows at or beyond columnSize have no objective and keep a zero residual.
				if (index >= 0 && index < columnSize) {
					residuals_cur[k] = ct[index] - downstreamObjectives[index];
					Math.abs(residuals_cur[k]);
				}
			}
			// Construct sub-matrix around diagonal elements, from the response of the pair written back
			double[] convolutionMatrix = buildConvolutionMatrix(subSize, fullSize, ((DownstreamPulseResponse[]) pulseResponses[objIndices[0][0]])[objIndices[0][1]].getValues());


			double[] convolutionSubMatrix = new double[subSize * subSize];

			for (int j = 0; j < subSize; j++) {
				for (int i = 0; i < subSize; i++) {
					// Copies the first subSize rows, taking columns offset through
					// offset+subSize-1, into a square row-major matrix.
					convolutionSubMatrix[i + j * subSize] = convolutionMatrix[i + j * fullSize + offset];
				}
			}

			// loss weight matrix
			double[] identityLossMatrix = new double[subSize * subSize];
			Arrays.fill(identityLossMatrix, 0.0);
			for (int l = 0; l < subSize; l++) {
				identityLossMatrix[l + l * subSize] = 1.0;
			}

			// create the outer product of the loss over e  
			double[] identityLossMatrixOtimesConvSubMatrix = new double[subSize * subSize];
			RmaMath.matMultAB(identityLossMatrix, convolutionSubMatrix, identityLossMatrixOtimesConvSubMatrix, subSize, subSize, subSize);

			// Compute the Hessian approximation
			double[] hessian = new double[subSize * subSize];
			RmaMath.matMultAtB(convolutionSubMatrix, identityLossMatrixOtimesConvSubMatrix, hessian, subSize, subSize, subSize);

			// construct D -- upstream variation of square difference
			double[] D = new double[subSize * subSize];
			Arrays.fill(D, 0.0);
			for (int k = 0; k < subSize; k++) {
				D[k + k * subSize] = 1;
				if (k > 0) {
					D[k + k * subSize - 1] = -1;
				}
			}

			double[] identityDeviationMatrix = new double[subSize * subSize];
			Arrays.fill(identityDeviationMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				// Relative weights are 1 for the objective fit, 100 for smoothness, 500 for peaks
				// and 10 for non-negativity. Changing any of them shifts the balance of the fitted
				// result.
				identityDeviationMatrix[k + k * subSize] = 100.0;
			}

			// create the outer product of the loss over D  
			double[] identityDeviationMatrixOtimesD = new double[subSize * subSize];
			RmaMath.matMultAB(identityDeviationMatrix, D, identityDeviationMatrixOtimesD, subSize, subSize, subSize);

			double[] hessian2 = new double[subSize * subSize];
			RmaMath.matMultAtB(D, identityDeviationMatrixOtimesD, hessian2, subSize, subSize, subSize);

			// construct P -- peak flow
			// Rows where the signed difference between predicted flow and objective is not negative keep the convolution row, else zero
			double[] peakIdentityElements = new double[subSize * subSize];
			Arrays.fill(peakIdentityElements, 0.0);
			for (int k = 0; k < subSize; k++) {
				index = k;
				if (index >= 0 && index < columnSize) {
					// Rows are kept where positiveSign*(ct - objective) >= 0. With +1 that
					// penalises routed flow at or above the objective, and with -1 flow at or
					// below it. Lines 283 and 576 must use the same test, or the peak Hessian and
					// gradient will disagree.
					isIllegal = positiveSign * (ct[index] - downstreamObjectives[index]) < 0;
					if (!isIllegal) {
						for (int i = 0; i < subSize; i++) {
							peakIdentityElements[k * subSize + i] = convolutionSubMatrix[k * subSize + i];
						}
					}
				}
			}

			// Weight large peaks higher
			double[] peakIdentityMatrix = new double[subSize * subSize];
			Arrays.fill(peakIdentityMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				peakIdentityMatrix[k + k * subSize] = 500.0;
			}

			// Construct final peak matrix
			double[] gradientPeakMatrixOtimesP = new double[subSize * subSize];
			RmaMath.matMultAB(peakIdentityMatrix, peakIdentityElements, gradientPeakMatrixOtimesP, subSize, subSize, subSize);

			double[] hessianPeak = new double[subSize * subSize];
			RmaMath.matMultAtB(peakIdentityElements, gradientPeakMatrixOtimesP, hessianPeak, subSize, subSize, subSize);


			// non-negative matrix: one on the diagonal where the current value is negative
			double[] nonNegativeIdentityMatrix = new double[subSize * subSize];
			Arrays.fill(nonNegativeIdentityMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				index = k + offset;
				if (index >= 0 && index < columnSize) {
					isIllegal = vec[index] >= 0.0;
					if (!isIllegal) {
						nonNegativeIdentityMatrix[k + k * subSize] = 1;
					}
				}
			}

			// Weight of the non-negative penalty
			double[] nonNegativeGradientMatrix = new double[subSize * subSize];
			Arrays.fill(nonNegativeGradientMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				nonNegativeGradientMatrix[k + k * subSize] = 10.0;
			}

			// Construct final non-negative matrix
			double[] gradientNonNegativeMatrixOtimesN = new double[subSize * subSize];
			RmaMath.matMultAB(nonNegativeGradientMatrix, nonNegativeIdentityMatrix, gradientNonNegativeMatrixOtimesN, subSize, subSize, subSize);

			double[] hessianNonNegative = new double[subSize * subSize];
			RmaMath.matMultAtB(nonNegativeIdentityMatrix, gradientNonNegativeMatrixOtimesN, hessianNonNegative, subSize, subSize, subSize);

			// H = L + D + P + N
			// L is base loss, D is deviation, P is penalty when it exceeds peak, 
			// N makes sure things are nonneg
			double[] H = new double[subSize * subSize];
			Arrays.fill(H, 0.0);

			RmaMath.matAddTo(hessian, H);
			RmaMath.matAddTo(hessian2, H);
			RmaMath.matAddTo(hessianPeak, H);
			RmaMath.matAddTo(hessianNonNegative, H);

			// SOLVE FOR UPDATES
			invertTrouble = RmaMath.invertMatrix(H);
			if (!invertTrouble) {
				return shiftInto(0, vec, ct);
			}

			// L = L + (e)x(A(q,t))^T Wx
			double[] LUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(convolutionSubMatrix, identityLossMatrix, LUpdate, subSize, subSize, subSize);
			double[] K = new double[subSize];
			RmaMath.matMultAB(LUpdate, residuals_cur, K, subSize, subSize, 1);

			// D = D + (e)x(D)^T Wd
			double[] DUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(D, identityDeviationMatrix, DUpdate, subSize, subSize, subSize);
			residuals_cur = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				index = k + offset;
				// index > 0 rather than >= 0, because the difference needs a previous value.
				if (index > 0 && index < columnSize) {
					residuals_cur[k] = vec[index] - vec[index - 1];
				}
			}
			double[] Z = new double[subSize];
			RmaMath.matMultAB(DUpdate, residuals_cur, Z, subSize, subSize, 1);

			// P = P + (e)x(P)^T Wy
			double[] PUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(peakIdentityElements, peakIdentityMatrix, PUpdate, subSize, subSize, subSize);
			double[] residuals_peak = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				index = k;
				if (index >= 0 && index < columnSize) {
					isIllegal = positiveSign * (ct[index] - downstreamObjectives[index]) < 0;
					if (!isIllegal) {
						residuals_peak[k] = ct[index] - downstreamObjectives[index];
					}
				}
			}
			double[] Y = new double[subSize];
			RmaMath.matMultAB(PUpdate, residuals_peak, Y, subSize, subSize, 1);

			// N = N + (e)x(N)^T My
			double[] NUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(nonNegativeIdentityMatrix, nonNegativeGradientMatrix, NUpdate, subSize, subSize, subSize);
			double[] residuals_nonNegative = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				index = k + offset;
				if (index >= 0 && index < columnSize) {
					isIllegal = vec[index] >= 0.0;//vec is gates 
					if (!isIllegal) {
						residuals_nonNegative[k] = vec[index];
					}
				}
			}
			double[] X = new double[subSize];
			RmaMath.matMultAB(NUpdate, residuals_nonNegative, X, subSize, subSize, 1);


			// Newton step: A_{t+1} = A_t - H^-1 * gradient
			double[] kvzy = new double[subSize];
			RmaMath.matAddTo(K, kvzy);
			RmaMath.matAddTo(Z, kvzy);
			RmaMath.matAddTo(Y, kvzy);
			RmaMath.matAddTo(X, kvzy);
			double[] dAQk = new double[subSize];
			RmaMath.matMultAB(H, kvzy, dAQk, subSize, subSize, 1);
			isIterating = false;
			for (int k = 0; k < subSize; k++) {
				index = k + offset;
				if (index >= 0 && index < columnSize) {
					vec[index] = vec[index] - dAQk[k];
					// The loop ends once every step component is within 1e-10, or after 10 runs.
					// Either way true is returned, so the caller cannot tell a capped run from a
					// converged one.
					if (Math.abs(dAQk[k]) > 0.0000000001) {
						isIterating = true;
					}
				}
			}

			// check for convergence
			recurrentRuns++; 
			if(!isIterating){
				hasConverged = true;
			}

		}

		// Write adjusted values back
		for (int k = 0; k < subSize; k++) {
			index = k + offset;
			if (index >= 0 && index < columnSize) {
				((double[][]) routedGates[objIndices[0][0]])[objIndices[0][1]][index] = vec[index];
			}
		}

		return true;
	}

	public boolean fitSeries(RunTimeStep comp, double[] downstreamObjectives, double[] upstreamFlows, double[] upstreamGreater,
			int headWaterUpstreamStart, int valleyWaterUpstreamStart, double[] response, int positiveSign) {

		if (downstreamObjectives == null || upstreamGreater == null || upstreamFlows == null) {
			return false;
		}
		if (downstreamObjectives.length != upstreamGreater.length) {
			return false;
		}
		if (response == null || response.length == 0) {
			return false;
		}
		int columnSize = upstreamGreater.length;
		int impulseTrainSize = response.length;

		// Initialize vectors and matrices
		if(vec == null || vec.length != columnSize){  
			vec = new double[columnSize];
			ct = new double[columnSize];
			impulseTrain = new double[columnSize];
		}

		// Example: columnSize=10 and valleyWaterUpstreamStart=2 give firstIndex=3, sizeA=7 and
		// subSize=7. Because subSize always equals sizeA here, offset is 0.
		int firstIndex = valleyWaterUpstreamStart + 1;
		int sizeMat = columnSize - 1;
		int sizeA = columnSize - valleyWaterUpstreamStart - 1;


		// additional variables
		boolean invertTrouble;
		boolean isIllegal;

		// Objectives must be defined over the evaluated range
		int start = Math.max(0, firstIndex);
		int end = Math.min(columnSize, sizeMat + 1);
		for (int i = start; i < end; i++) {
			// no data -> skip evaluation
			if (downstreamObjectives[i] == Double.NEGATIVE_INFINITY) {
				return false;
			}
		}

		// Undefined upstream values are taken from the shifted objectives, else from the previous value
		for (int i = 0; i < columnSize; i++) {
			if (upstreamGreater[i] == Double.NEGATIVE_INFINITY) {
				// A missing upstream value takes the objective headWaterUpstreamStart steps later,
				// with the lookup index capped at comp.getTotalNumSteps().
				int index = Math.min(i + headWaterUpstreamStart, comp.getTotalNumSteps());
				if (downstreamObjectives[index] != Double.NEGATIVE_INFINITY) {
					vec[i] = downstreamObjectives[index];
				} else if (i > 0) {
					// This copies the previous working value, which is already defined.
					// At i=0 with both values missing, vec[0] keeps whatever it already held.
					vec[i] = vec[i - 1];
				}
			} else {
				vec[i] = upstreamGreater[i];
			}
		}

		// dimensions of the full convolution matrix and of the square sub-matrix solved for
		int fullSize = sizeA;
		int subSize = sizeMat - firstIndex + 1;
		int offset = fullSize - subSize;
		int maxRecurrentRuns = 10; 
		int recurrentRuns = 0; 
		boolean isIterating; 
		boolean hasConverged = false;

		while (!hasConverged && recurrentRuns < maxRecurrentRuns) {

			// Gates before index 1 do not contribute, and routing starts valleyWaterUpstreamStart
			// steps after the gate.
			applyImpulseResponse(1, valleyWaterUpstreamStart, response, vec, upstreamFlows, ct);

			// FORM HESSIAN
			double[] residuals_cur = new double[subSize];

			// adjust ct to account for target downstream flows
			for (int k = 0; k < subSize; k++) {
				int index = firstIndex + k;
				if (index >= 0 && index < columnSize) {
					residuals_cur[k] = ct[index] - downstreamObjectives[index];
					Math.abs(residuals_cur[k]);
				}
			}

			// Construct sub-matrix around diagonal elements
			double[] convolutionMatrix = buildConvolutionMatrix(subSize, fullSize, response);
			double[] convolutionSubMatrix = new double[subSize * subSize];

			for (int j = 0; j < subSize; j++) {
				for (int i = 0; i < subSize; i++) {
					convolutionSubMatrix[i + j * subSize] = convolutionMatrix[i + j * fullSize + offset];
				}
			}

			// loss weight matrix
			double[] identityLossMatrix = new double[subSize * subSize];
			Arrays.fill(identityLossMatrix, 0.0);
			for (int l = 0; l < subSize; l++) {
				identityLossMatrix[l + l * subSize] = 1.0;
			}

			// create the outer product of the loss over e  
			double[] identityLossMatrixOtimesConvSubMatrix = new double[subSize * subSize];
			RmaMath.matMultAB(identityLossMatrix, convolutionSubMatrix, identityLossMatrixOtimesConvSubMatrix, subSize, subSize, subSize);

			// Compute the Hessian approximation
			double[] hessian = new double[subSize * subSize];
			RmaMath.matMultAtB(convolutionSubMatrix, identityLossMatrixOtimesConvSubMatrix, hessian, subSize, subSize, subSize);

			// construct D -- upstream variation of square difference
			double[] D = new double[subSize * subSize];
			Arrays.fill(D, 0.0);
			for (int k = 0; k < subSize; k++) {
				D[k + k * subSize] = 1;
				if (k > 0) {
					D[k + k * subSize - 1] = -1;
				}
			}

			double[] identityDeviationMatrix = new double[subSize * subSize];
			Arrays.fill(identityDeviationMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				identityDeviationMatrix[k + k * subSize] = 100.0;
			}

			// create the outer product of the loss over D  
			double[] identityDeviationMatrixOtimesD = new double[subSize * subSize];
			RmaMath.matMultAB(identityDeviationMatrix, D, identityDeviationMatrixOtimesD, subSize, subSize, subSize);

			double[] hessian2 = new double[subSize * subSize];
			RmaMath.matMultAtB(D, identityDeviationMatrixOtimesD, hessian2, subSize, subSize, subSize);

			// construct P -- peak flow
			// Rows where the signed difference between predicted flow and objective is not negative keep the convolution row, else zero
			double[] peakIdentityElements = new double[subSize * subSize];
			Arrays.fill(peakIdentityElements, 0.0);
			for (int k = 0; k < subSize; k++) {
				int index = firstIndex + k;
				if (index >= 0 && index < columnSize) {
					isIllegal = positiveSign * (ct[index] - downstreamObjectives[index]) < 0;
					if (!isIllegal) {
						for (int i = 0; i < subSize; i++) {
							peakIdentityElements[k * subSize + i] = convolutionSubMatrix[k * subSize + i];
						}
					}
				}
			}

			// Weight large peaks higher
			double[] peakIdentityMatrix = new double[subSize * subSize];
			Arrays.fill(peakIdentityMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				peakIdentityMatrix[k + k * subSize] = 500.0;
			}

			// Construct final peak matrix
			double[] gradientPeakMatrixOtimesP = new double[subSize * subSize];
			RmaMath.matMultAB(peakIdentityMatrix, peakIdentityElements, gradientPeakMatrixOtimesP, subSize, subSize, subSize);

			double[] hessianPeak = new double[subSize * subSize];
			RmaMath.matMultAtB(peakIdentityElements, gradientPeakMatrixOtimesP, hessianPeak, subSize, subSize, subSize);


			// non-negative matrix: one on the diagonal where the current value is negative
			double[] nonNegativeIdentityMatrix = new double[subSize * subSize];
			Arrays.fill(nonNegativeIdentityMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				int index = k + 1 + offset;
				if (index >= 0 && index < columnSize) {
					isIllegal = vec[index] >= 0.0;
					if (!isIllegal) {
						nonNegativeIdentityMatrix[k + k * subSize] = 1;
					}
				}
			}

			// Weight of the non-negative penalty
			double[] nonNegativeGradientMatrix = new double[subSize * subSize];
			Arrays.fill(nonNegativeGradientMatrix, 0.0);
			for (int k = 0; k < subSize; k++) {
				nonNegativeGradientMatrix[k + k * subSize] = 10.0;
			}

			// Construct final non-negative matrix
			double[] gradientNonNegativeMatrixOtimesN = new double[subSize * subSize];
			RmaMath.matMultAB(nonNegativeGradientMatrix, nonNegativeIdentityMatrix, gradientNonNegativeMatrixOtimesN, subSize, subSize, subSize);

			double[] hessianNonNegative = new double[subSize * subSize];
			RmaMath.matMultAtB(nonNegativeIdentityMatrix, gradientNonNegativeMatrixOtimesN, hessianNonNegative, subSize, subSize, subSize);

			// H = L + D + P + N
			// L is base loss, D is deviation, P is penalty when it exceeds peak, 
			// N makes sure things are nonneg
			double[] H = new double[subSize * subSize];
			Arrays.fill(H, 0.0);

			RmaMath.matAddTo(hessian, H);
			RmaMath.matAddTo(hessian2, H);
			RmaMath.matAddTo(hessianPeak, H);
			RmaMath.matAddTo(hessianNonNegative, H);

			// SOLVE FOR UPDATES
			invertTrouble = RmaMath.invertMatrix(H);
			if (!invertTrouble) {
				// The fallback shifts the routed series left by headWaterUpstreamStart into vec.
				return shiftInto(headWaterUpstreamStart, vec, ct);
			}

			// L = L + (e)x(A(q,t))^T Wx
			double[] LUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(convolutionSubMatrix, identityLossMatrix, LUpdate, subSize, subSize, subSize);
			double[] K = new double[subSize];
			RmaMath.matMultAB(LUpdate, residuals_cur, K, subSize, subSize, 1);

			// D = D + (e)x(D)^T Wd
			double[] DUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(D, identityDeviationMatrix, DUpdate, subSize, subSize, subSize);
			residuals_cur = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				int index = k + 1 + offset;
				if (index > 0 && index < columnSize) {
					residuals_cur[k] = vec[index] - vec[index - 1];
				}
			}
			double[] Z = new double[subSize];
			RmaMath.matMultAB(DUpdate, residuals_cur, Z, subSize, subSize, 1);

			// P = P + (e)x(P)^T Wy
			double[] PUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(peakIdentityElements, peakIdentityMatrix, PUpdate, subSize, subSize, subSize);
			double[] residuals_peak = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				int index = firstIndex + k;
				if (index >= 0 && index < columnSize) {
					isIllegal = positiveSign * (ct[index] - downstreamObjectives[index]) < 0;
					if (!isIllegal) {
						residuals_peak[k] = ct[index] - downstreamObjectives[index];
					}
				}
			}
			double[] Y = new double[subSize];
			RmaMath.matMultAB(PUpdate, residuals_peak, Y, subSize, subSize, 1);

			// N = N + (e)x(N)^T My
			double[] NUpdate = new double[subSize * subSize];
			RmaMath.matMultAtB(nonNegativeIdentityMatrix, nonNegativeGradientMatrix, NUpdate, subSize, subSize, subSize);
			double[] residuals_nonNegative = new double[subSize];
			for (int k = 0; k < subSize; k++) {
				int index = k + 1 + offset;
				if (index >= 0 && index < columnSize) {
					isIllegal = vec[index] >= 0.0;//vec is gates 
					if (!isIllegal) {
						residuals_nonNegative[k] = vec[index];
					}
				}
			}
			double[] X = new double[subSize];
			RmaMath.matMultAB(NUpdate, residuals_nonNegative, X, subSize, subSize, 1);


			// Newton step: A_{t+1} = A_t - H^-1 * gradient
			double[] kvzy = new double[subSize];
			RmaMath.matAddTo(K, kvzy);
			RmaMath.matAddTo(Z, kvzy);
			RmaMath.matAddTo(Y, kvzy);
			RmaMath.matAddTo(X, kvzy);
			double[] dAQk = new double[subSize];
			RmaMath.matMultAB(H, kvzy, dAQk, subSize, subSize, 1);
			isIterating = false;
			for (int k = 0; k < subSize; k++) {
				int index = k + 1 + offset;
				if (index >= 0 && index < columnSize) {
					vec[index] = vec[index] - dAQk[k];
					if (Math.abs(dAQk[k]) > 0.0000000001) {
						isIterating = true;
					}
				}
			}

			// check for convergence
			recurrentRuns++; 
			if(!isIterating){
				hasConverged = true;
			}

		}

		// Write adjusted values back
		for (int k = 0; k < subSize; k++) {
			int index = k + 1 + offset;
			if (index >= 0 && index < columnSize) {
				upstreamGreater[index] = vec[index];
			}
		}

		return true;
	}

	/**
	 * Shifts AO left by t into A; positions past the end of AO take its last value.
	 */
	private static boolean shiftInto(int t, double[] A, double[] AO) {
		int n = A.length;
		for( int j = 0; j < n; j++){
			if((j+t) < n){
				A[j] = AO[j+t];
			}
			else{
				A[j] = AO[n-1];
			}
		}
		return true;
	}

	/**
	 * Builds a row-major rows x columns matrix whose entry (row, column) is p[row - column],
	 * or zero where that index lies outside p.
	 */
	private static double[] buildConvolutionMatrix(int rows, int columns, double[] p) {
		double[] matrix = new double[rows * columns];
		int plen = p.length;
		for (int i = 0; i < columns; i++) { //columns
			for (int j = 0; j < rows; j++) { //rows
				int k = j - i;
				if (k >= 0 && k < plen) {
					matrix[j * columns + i] = p[k];
				} else {
					matrix[j * columns + i] = 0.0;
				}
			}
		}
		return matrix;
	}

	/**
	 * newIOflows[i] = downstreamFlows[i] + sum over j of gates[i - impulseStartLag - j] *
	 * impulseResponse[j], using only gate indices at or above initialStretchGates. For example,
	 * with initialStretchGates=1, lag 2 and a response of length 3, i=4 reads gates[2] and
	 * gates[1], then stops before gates[0].
	 */
	private static void applyImpulseResponse(int initialStretchGates, int impulseStartLag, double[] impulseResponse, double[] gates, double[] downstreamFlows, double[] newIOflows) {
		
		int n = gates.length;
		int plen = impulseResponse.length;
		// Start from the base flows
		for (int i = 0; i < n; i++) {
			newIOflows[i] = downstreamFlows[i];
		}
		// Add contribution of lagged gates
		for (int i = initialStretchGates + impulseStartLag; i < n; i++) {
			for (int j = 0; j < plen; j++) {
				if (i - impulseStartLag - j >= initialStretchGates) { //make sure we are in range of applicable gates.
					newIOflows[i] = newIOflows[i] + gates[i - impulseStartLag - j] * impulseResponse[j];
				} else
					break;
			}
		}
		
	}
}
