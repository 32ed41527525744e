/*
 * Reclassifies every (batch, equation) pair of a linear system into active, tight or candidate
 * sets, using the rank of Gram matrices built from the system's rows. The constructor gives each
 * pair a sequential index that is also its row in the system matrix and its slot on the Hessian
 * diagonal. Each optimize call reads per-row products of the decision variables, moves pairs
 * between the sets, then writes diagonal weights. Moves go only through movePair, so each pair
 * stays in exactly one of the three sets.
 */
package hec.rss.model.rs4engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import rma.lang.RmaMath;

public class QuadraticPrioritizedOptimization {
	
	/**
	 * Batch order, then equation order within each batch, fixes every pair's index.
	 */
	private List<RSEqnBatchObj> eqnBatches;
	
	private TreeSet<QPOEqnIdxPair> activePairs;
	
	private TreeSet<QPOEqnIdxPair> tightPairs;
	
	private TreeSet<QPOEqnIdxPair> candidatePairs;
	
	/**
	 * Position of each pair in batch-then-equation order; it selects the pair's row in the system
	 * matrix passed to optimize.
	 */
	private Map<QPOEqnIdxPair, Integer> pairIndices;
	
	/**
	 * Square and row-major, with side equal to the pair count; optimize writes only the diagonal.
	 */
	private double[] hessian;
	
	/**
	 * Set to true when the last optimize call moved at least one pair.
	 */
	private boolean changed;
	
	/**
	 * Holds NaN until the first optimize call; NaN fails every "below" test, so such pairs count
	 * as neither near zero nor below 1e-10.
	 */
	private Map<QPOEqnIdxPair, Double> pairValues;

	public QuadraticPrioritizedOptimization(List<RSEqnBatchObj> eqnBatches) {
		this.eqnBatches = eqnBatches;

		activePairs = new TreeSet<QPOEqnIdxPair>();
		tightPairs = new TreeSet<QPOEqnIdxPair>();
		candidatePairs = new TreeSet<QPOEqnIdxPair>();
		pairIndices = new HashMap<QPOEqnIdxPair, Integer>();
		pairValues = new HashMap<QPOEqnIdxPair, Double>();

		// Example: batches of sizes 2 and 3 give pairs (0,0)->0, (0,1)->1, (1,0)->2, (1,1)->3,
		// (1,2)->4, so the Hessian holds 25 entries.
		int pairIndex = 0;
		int ncb = this.eqnBatches.size();
		for (int indexCB = 0; indexCB < ncb; ++indexCB) {
			RSEqnBatchObj eqnBatch = this.eqnBatches.get(indexCB);
			int nce = eqnBatch.size2();
			for (int indexCE = 0; indexCE < nce; ++indexCE) {
				QPOEqnIdxPair iPair = new QPOEqnIdxPair(indexCB, indexCE);
				candidatePairs.add(iPair);
				pairIndices.put(iPair, pairIndex);
				++pairIndex;
				pairValues.put(iPair, Double.NaN);
			}
		}
		hessian = new double[pairIndex * pairIndex];
		Arrays.fill(hessian, 0.0);

		for (RSEqnBatchObj eqnBatch : eqnBatches) {
			RSEqnBatchWeighted eqnBatchWeighted = eqnBatch;
			double weight = eqnBatchWeighted.getWeight();
			// Any non-zero weight, including negative or NaN, becomes 1.0, so later weighting is
			// all-or-nothing: 0.3 -> 1.0, 0.0 -> 0.0.
			weight = (0.0 == weight) ? 0.0 : 1.0;
			eqnBatchWeighted.setWeight(weight);
		}
	}

	public QuadraticPrioritizedOptimization() {
		this(new ArrayList<RSEqnBatchObj>());
	}

	public List<RSEqnBatchObj> getEqnBatches() {
		return eqnBatches;
	}

	public double[] getHessian() {
		return hessian;
	}
	
	public double hessianAt(int i, int j) {
		int size = pairIndices.size();
		// Row-major lookup with the pair count as the row length.
		return hessian[i * size + j];
	}
	
	public boolean hasChanged() {
		return changed;
	}
	
	private static void movePair(TreeSet<QPOEqnIdxPair> fromPairs, TreeSet<QPOEqnIdxPair> toPairs, QPOEqnIdxPair pair) {
		// Adding only after a successful removal keeps a pair from appearing in two sets.
		if (fromPairs.remove(pair)) {
			toPairs.add(pair);
		}
	}
	
	private boolean isValueBelow(QPOEqnIdxPair pair, double threshold) {
		double iValue = pairValues.get(pair);
		if (iValue < threshold) {
			return true;
		}
		return false;
	}
	
	private boolean isNearZero(QPOEqnIdxPair pair) {
		// Negative values also count as near zero, since only the upper bound is tested.
		return (isValueBelow(pair, 1e-5));
	}
	
	private boolean isRemovable(QPOEqnIdxPair pair) {
		// True for any pair outside an RSInEqn batch, and for inequality pairs whose value is at
		// least 1e-10 or NaN.
		if (isEquation(pair) || !isValueBelow(pair, 1e-10)) {
			return true;
		}
		return false;
	}
	
	private boolean isEquation(QPOEqnIdxPair pair) {
		RSEqnBatchObj eqnBatch = eqnBatches.get(pair.getPrimary());
		if (eqnBatch instanceof RSInEqn) {
			return false;
		}
		return true;
	}
	
	private List<QPOEqnIdxPair> collectRemovable(TreeSet<QPOEqnIdxPair> someActivePairs) {
		List<QPOEqnIdxPair> iList = new ArrayList<QPOEqnIdxPair>();
		for (QPOEqnIdxPair iPair: someActivePairs) {
			if (isRemovable(iPair)) {
				iList.add(iPair);
			}
		}
		return iList;
	}
	
	/**
	 * Adds r·rᵀ, where r is the pair's row of a row-major matrix with nc columns, so mat stays the
	 * Gram matrix of the rows added and shares their rank.
	 */
	private void addOuterProduct(double[] mat, QPOEqnIdxPair pair, double[] matrix, int nc) {
		int r = pairIndices.get(pair);
		for (int i = 0; i < nc; ++i) {
			for (int j = 0; j < nc; ++j) {
				mat[i * nc + j] += matrix[r * nc + i] * matrix[r * nc + j]; 
			}
		}
	}
	
	private void subtractOuterProduct(double[] mat, QPOEqnIdxPair pair, double[] matrix, int nc) {
		int r = pairIndices.get(pair);
		for (int i = 0; i < nc; ++i) {
			for (int j = 0; j < nc; ++j) {
				mat[i * nc + j] -= matrix[r * nc + i] * matrix[r * nc + j]; 
			}
		}
	}
	
	/**
	 * The system matrix must list its rows in pair index order, with at least as many rows as
	 * there are pairs. Returns true only if the final tight Gram matrix reaches full rank nc.
	 */
	public boolean optimize(RSLinSystemWeighted linSysWeighted, double[] decVar) {
		boolean result = false;
		
		int nc = linSysWeighted.getCols();
		int nr = linSysWeighted.getRows();
		
		double[] decProduct = new double[nr];
		linSysWeighted.computeDiagonalProduct(decVar, decProduct);
		
		int pairIndex = 0;
		int ncb = eqnBatches.size();
		for (int indexCB = 0; indexCB < ncb; ++indexCB) {
			RSEqnBatchObj eqnBatch = eqnBatches.get(indexCB);
			int nce = eqnBatch.size2();
			for (int indexCE = 0; indexCE < nce; ++indexCE) {
				QPOEqnIdxPair pair = new QPOEqnIdxPair(indexCB, indexCE);
				pairValues.put(pair, decProduct[pairIndex]);
				++pairIndex;
			}
		}

		double[] undersized = new double[nc * nc];
		Arrays.fill(undersized, 0.0);
		double[] undersizedTmp = Arrays.copyOf(undersized, nc * nc);
		int undersizedRank = 0;
		
		// Near-zero pairs that raise the rank of the accumulated non-zero rows become active
		for (int indexCB = 0, ncb1 = eqnBatches.size(); indexCB < ncb1; ++indexCB) {
			RSEqnBatchObj eqnBatch = eqnBatches.get(indexCB);
			for (int indexCE = 0, nce = eqnBatch.size2(); indexCE < nce; ++indexCE) {
				QPOEqnIdxPair pair1 = new QPOEqnIdxPair(indexCB, indexCE);				
				if (isNearZero(pair1)) {
					if (!activePairs.contains(pair1)) {
						addOuterProduct(undersizedTmp, pair1, linSysWeighted.getMatrix(), nc);
						int newRank = RmaMath.matRankPSD(undersizedTmp, nc);
						// Example with nc = 2: the non-zero rows so far span (1,0), so the rank is
						// 1. A near-zero row (0,1) lifts it to 2 and becomes active, while (2,0)
						// leaves it at 1 and keeps its set.
						if (newRank != undersizedRank) {
							if (tightPairs.contains(pair1)) {
								movePair(tightPairs, activePairs, pair1);
							} else {
								movePair(candidatePairs, activePairs, pair1);
							}
							result = true;
						}
						// Resetting means near-zero rows are only ever tested, never added to the
						// base sum.
						undersizedTmp = Arrays.copyOf(undersized, nc * nc);
					}
				} else {
					addOuterProduct(undersized, pair1, linSysWeighted.getMatrix(), nc);
					undersizedRank = RmaMath.matRankPSD(undersized, nc);
					undersizedTmp = Arrays.copyOf(undersized, nc * nc);
				}
			}
		}
		
		List<QPOEqnIdxPair> nonZeroPairs = activePairs.stream().filter(k -> (false == isNearZero(k))).collect(Collectors.toList());
		double[] undersizedRef = new double[nonZeroPairs.size() * nc];
		for (int i = 0, nrsz = nonZeroPairs.size(); i < nrsz; ++i) {
			QPOEqnIdxPair pair = nonZeroPairs.get(i);
			int r = pairIndices.get(pair);
			for (int com = 0; com < nc; ++com) {
				undersizedRef[i * nc + com] = linSysWeighted.getMatrix()[r * nc + com];
			}
		}

		double[] refProd = new double[nc * nc];
		// AᵀA equals the sum of the outer products of these rows, so the removal loop below can
		// subtract them one at a time.
		RmaMath.matMultAtB(undersizedRef, undersizedRef, refProd, nonZeroPairs.size(), nc, nc);
		
		// Active pairs no longer near zero whose removal keeps the rank are moved to the tight set
		undersized = refProd;
		undersizedTmp = Arrays.copyOf(undersized, nc * nc);
		undersizedRank = RmaMath.matRankPSD(undersized, nc);
		// Rows are tried from last to first, and each successful removal is kept, so later rows
		// are dropped first.
		for (int i = nonZeroPairs.size() - 1; i >= 0; --i) {
			QPOEqnIdxPair pair = nonZeroPairs.get(i);
			subtractOuterProduct(undersizedTmp, pair, linSysWeighted.getMatrix(), nc);
			int newRank = RmaMath.matRankPSD(undersizedTmp, nc);
			if (newRank < undersizedRank) {
				undersizedTmp = Arrays.copyOf(undersized, nc * nc);
			} else {
				movePair(activePairs, tightPairs, pair);				
				undersized = Arrays.copyOf(undersizedTmp, nc * nc);
				result = true;
			}
		}

		TreeSet<QPOEqnIdxPair> untestedSet = new TreeSet<QPOEqnIdxPair>();
		TreeSet<QPOEqnIdxPair> testedSet = new TreeSet<QPOEqnIdxPair>();

		// In the combined list, removable active pairs come first at indices below nas, followed
		// by removable tight pairs.
		List<QPOEqnIdxPair> untestedActive = collectRemovable(activePairs);
		List<QPOEqnIdxPair> untestedInactive = collectRemovable(tightPairs);
		List<QPOEqnIdxPair> untested = new ArrayList<QPOEqnIdxPair>();
		untested.addAll(untestedActive);
		untested.addAll(untestedInactive);
		
		double[] oversizedTmp = new double[nc * nc];
		Arrays.fill(oversizedTmp, 0.0);
		int oversizedRank = 0;
		
		int nas = untestedActive.size();
		int nun = untested.size();
		for (int i = 0; i < nun; ++i) {
			QPOEqnIdxPair pair1 = untested.get(i);
			
			if (i < nas) {
				if (isEquation(pair1)) {
					testedSet.add(pair1);
					untestedSet.add(pair1);
				}
			}
			
			addOuterProduct(oversizedTmp, pair1, linSysWeighted.getMatrix(), nc);
			int newRank = RmaMath.matRankPSD(oversizedTmp, nc);
			// An unchanged rank means this row depends on rows already added.
			if (newRank == oversizedRank) {
				
				// Only earlier active rows are compared, and an active row absorbed once is
				// skipped through untestedSet.
				for (int j = 0, limj = Math.min(nas, i); j < limj; ++j) {
					QPOEqnIdxPair pair2 = untested.get(j);
					if (!untestedSet.contains(pair2)) {
						
						// Normalized correlation between the two rows of the matrix
						boolean sameVector;
						{
							int auxIndex2 = pairIndices.get(pair2);
							int auxIndex1 = pairIndices.get(pair1);
							
							int componentCount = linSysWeighted.getCols();
							double[] mat = linSysWeighted.getMatrix();
							
							double dotProd = 0.0, norm1 = 0.0, norm2 = 0.0;
							for (int compIndex = 0; compIndex < componentCount; ++compIndex) {
								double avalue = mat[auxIndex2 * componentCount + compIndex];
								double bvalue = mat[auxIndex1 * componentCount + compIndex];
								
								dotProd += avalue * bvalue;
								norm1 += avalue * avalue;
								norm2 += bvalue * bvalue;
							}
							
							norm1 *= norm2;
							norm1 = Math.sqrt(norm1);
							
							// Example: rows (1,0) and (1,1) give dot 1 and norm √2 ≈ 1.414, so the
							// cosine is 0.707 and they match. Orthogonal rows give 0 and do not
							// match.
							if (Math.abs(dotProd) < norm1 * 1e-6) {
								dotProd = 0.0;
							} else {
								dotProd /= norm1;
							}
							
							sameVector = (Math.abs(dotProd) > 1e-6);
						}
						
						if (sameVector) {
							untestedSet.add(pair2);
							testedSet.add(pair1);
						}
					}
				}
				
			}
			oversizedRank = newRank;
		}
		
		double[] oversized = oversizedTmp;
		oversizedTmp = Arrays.copyOf(oversized, nc * nc);
		
		// Only the tight part of the list is visited; tight rows whose removal keeps the rank go
		// back to candidates.
		for (int i = nun - 1; i >= nas; --i) {
			QPOEqnIdxPair pair = untested.get(i);
			if (!testedSet.contains(pair)) {
				subtractOuterProduct(oversizedTmp, pair, linSysWeighted.getMatrix(), nc);
				int newRank = RmaMath.matRankPSD(oversizedTmp, nc);
				if (newRank < oversizedRank) {
					oversizedTmp = Arrays.copyOf(oversized, nc * nc);
				} else {
					movePair(tightPairs, candidatePairs, pair);
					oversized = Arrays.copyOf(oversizedTmp, nc * nc);
					result = true;
				}
			}
		}
		
		// Candidates raising the rank become tight until the rank is full
		List<QPOEqnIdxPair> untestedCandidates = new ArrayList<QPOEqnIdxPair>(candidatePairs);
		// Iterates over a copy because matching candidates are removed from candidatePairs during
		// the loop.
		for (QPOEqnIdxPair pair: untestedCandidates) {
			// The scan stops once the tight Gram matrix has full rank nc.
			if (oversizedRank != nc) {
				if (isRemovable(pair)) {
					addOuterProduct(oversizedTmp, pair, linSysWeighted.getMatrix(), nc);
					int newRank = RmaMath.matRankPSD(oversizedTmp, nc);
					if (newRank != oversizedRank) {
						movePair(candidatePairs, tightPairs, pair);						
						oversizedRank = newRank;
						
						oversized = Arrays.copyOf(oversizedTmp, nc * nc);
						result = true;
					} else {
						oversizedTmp = Arrays.copyOf(oversized, nc * nc);
					}
				}
			} else {
				break;
			}
		}
		
		changed = result;
		
		// Diagonal weights in pair index order: active 1e10, tight 1, candidate 0
		{
			int nat = activePairs.size();
			int ntt = tightPairs.size();
			int ncp = candidatePairs.size();
			
			int nDiag = nat + ntt + ncp;
			
			Iterator<QPOEqnIdxPair> activeIt = activePairs.iterator();
			Iterator<QPOEqnIdxPair> tightIt = tightPairs.iterator();
			Iterator<QPOEqnIdxPair> candIt = candidatePairs.iterator();
			
			QPOEqnIdxPair nextActive = activeIt.hasNext() ? activeIt.next() : null;
			QPOEqnIdxPair nextTight = tightIt.hasNext() ? tightIt.next() : null;
			QPOEqnIdxPair nextCand = candIt.hasNext() ? candIt.next() : null;
			
			// Three-way merge: each step takes the set head with the smallest pair index, and
			// exhausted sets report Integer.MAX_VALUE.
			for (int diagIndex = 0; nextActive != null || nextTight != null || nextCand != null; ++diagIndex) {
				
				int activeIndex = (nextActive == null) ? Integer.MAX_VALUE : pairIndices.get(nextActive);
				int tightIndex = (nextTight == null) ? Integer.MAX_VALUE : pairIndices.get(nextTight);
				int candIndex = (nextCand == null) ? Integer.MAX_VALUE : pairIndices.get(nextCand);
				
				double diagValue;
				
				// 0 selects active, 1 tight and 2 candidate; candidate also wins when every
				// remaining head is larger.
				int minIndex = (activeIndex < tightIndex) ? ((activeIndex < candIndex) ? 0 : 2) : ((tightIndex < candIndex) ? 1 : 2);
				switch (minIndex) {
				case 0:
					diagValue = 1e10;
					nextActive = activeIt.hasNext() ? activeIt.next() : null;
					break;
				case 1:
					diagValue = 1.0;
					nextTight = tightIt.hasNext() ? tightIt.next() : null;
					break;
				case 2:
				default:
					diagValue = 0.0;
					nextCand = candIt.hasNext() ? candIt.next() : null;
					break;
				}
				
				// nDiag is the Hessian side only while the three sets together hold every pair.
				hessian[diagIndex * nDiag + diagIndex] = diagValue;
			}
		}
		
		// Rank below nc means the chosen rows do not span all columns.
		if (oversizedRank < nc) {
			return false;
		}
		return true;
	}

}
