package hec.rss.model.rs4engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rma.lang.RmaMath;

/**
 * Solves a quadratic optimization problem built from prioritized batches of
 * linear equations. Weighted equations give the quadratic objective terms or
 * become constraints that are minimized or maximized.
 */
public class LinearPrioritizedOptimization
{	
	
	/**The part of the objective function that is quadratic in the optimization variables,
	 * stored as a flattened numCols x numCols matrix.
	 */
	private double[] quadraticMatrix;
	/**The linear part of the objective function.*/
	private double[] linearVector;
	
	/**Number of weighted constraints in the leading part of the system.*/
	private int numFixedConstraints;
	/**The linear system to satisfy.*/
	private LinSystem system;
	/**Weighting on the fixed constraints: -1 - minimized, 0 - equality, 1 - maximized.*/
	private int[] constraintSigns;
	
	/**Workspace for the correction applied to the point in the last step.*/
	private transient double[] correction;
	/**Returns the last correction; a vector of 0's before the first step.*/
	public double[] getCorrection()
		{return correction;}
	/**Constructor
	 * \param[in] numCols- integer giving the number of columns in the equation system.
	 * \param[in] batchRegs- List<RSEqnBatchReg> defining the objective.
	 * \param[in] system- Initial system to satisfy.*/
	public LinearPrioritizedOptimization(
			int numCols, 
			List<RSEqnBatchReg> batchRegs,
			LinSystem system)
	{
		//initialize objective function.
		this.quadraticMatrix = new double[numCols*numCols];
		// quadraticMatrix is row-major: entry (i, j) sits at i*numCols + j, so with numCols 5 the
		// diagonal of variable 3 is index 18.
		this.linearVector = new double[numCols];
		Arrays.fill(quadraticMatrix, 0.0);
		Arrays.fill(linearVector, 0.0);
		//Extract fixed equations and intialize matrix.
		this.system = new RSLinSystem(system.getRows(), numCols);
		// equationIndex counts every equation of every batch, so it follows the row order of the
		// given system. fixableIndex counts only the rows copied into this.system. The given
		// system must list the batches' equations in the order of batchRegs.
		int equationIndex = 0;
		this.constraintSigns = new int[system.getRows()];
		int fixableIndex = 0;
		for (RSEqnBatchReg batchReg : batchRegs)
		{
			int weightSign = weightSign(batchReg);
			List<RSEqn> equations = batchReg.getEqns();
			for (RSEqn equation : equations)
			{
				// Batches of sign 0 give neither a quadratic term nor a constraint row, but their
				// rows still advance equationIndex.
				if (weightSign != 0)
				{
					//the first variable of the equation gets a quadratic term if it has none yet
					int firstVarIndex = equation.getIndices()[0];
					// The first equation whose first index names a variable claims that diagonal:
					// +1 for minimized, -1 for maximized. Its constant goes into linearVector. Any
					// later equation on the same first variable becomes a fixed constraint row
					// instead.
					if (quadraticMatrix[firstVarIndex*numCols + firstVarIndex] == 0)
					{
						quadraticMatrix[firstVarIndex*numCols + firstVarIndex] = -weightSign;
						linearVector[firstVarIndex] = equation.getConstant();
					}
					else
					{
						//we move this to a later stage
						for (int col = 0; col<numCols; col++)
							this.system.setEntry(fixableIndex, col,
									system.getEntry(equationIndex, col));
						this.system.setRhsEntry(fixableIndex, system.getRhsEntry(equationIndex));
						constraintSigns[fixableIndex] = weightSign;
						fixableIndex++;
					}
					
				}						
				equationIndex++;
			}
		}
		// Rows 0 to numFixedConstraints-1 of this.system are the fixed constraints. Rows after
		// them come from addBatches or addConstraints.
		numFixedConstraints = fixableIndex;
		int var;
		//Find the first variable without a quadratic term (the result is not used)
		for (var = 0; 
				var < numCols 
				&& quadraticMatrix[numCols*var + var] != 0; var++);
		// Stays all zeros until optimizeStep replaces it.
		correction = new double[numCols];
	}	

	/**Adds constraints to the system to fix.
	 * \param[in] newFixables - List<RSEqnBatchObj> to add.
	 * \param[in] system - LinSystem where the new constraints should be taken from.*/
	public void addBatches(List<RSEqnBatchObj> newFixables, LinSystem system) {
		//sort a copy of the new batches and drop the leading ones with index -1
		List<RSEqnBatchObj> sortedFixables = new ArrayList<RSEqnBatchObj>();
		// Sorting a copy leaves the caller's list unchanged, and indexMap below needs that
		// unsorted order.
		sortedFixables.addAll(newFixables);
		RSEqnBatchObj.sortBatches(sortedFixables);
		// Only batches with index -1 at the front of the sorted list are dropped.
		while (sortedFixables.size() > 0 
				&& sortedFixables.get(0).getIndex() == -1)
			sortedFixables.remove(0);
		//cache the row of each equation in the given system.
		Map<RSEqn, Integer> indexMap = new HashMap<RSEqn, Integer>();
		int nEqn = 0;
		// Rows of the given system are numbered by walking newFixables in its own order. An
		// equation equal to an earlier one overwrites its row number.
		for (RSEqnBatchObj obj : newFixables)
		{
			List<RSEqn> eqns = obj.getEqns();
			for (RSEqn eqn : eqns)
			{
				indexMap.put(eqn, nEqn);
				nEqn++;
			}
		}
		// Example: 3 fixed rows plus batches with size2 of 2 and 4 give 9 rows.
		nEqn = this.numFixedConstraints;
		for (RSEqnBatchObj obj : sortedFixables)
			nEqn = nEqn + obj.size2();
		//re-setup the system
		int nVar = system.getCols();
		double[] newEntries = this.system.getMatrix();
		double[] newRhs = this.system.getRhs();
		// copyOf keeps the existing leading rows and pads the new rows with zeros. nVar must equal
		// this system's column count, or the rows shift.
		newEntries = Arrays.copyOf(newEntries, nVar*nEqn);
		newRhs = Arrays.copyOf(newRhs, nEqn);
		this.system = new LinSystem(newEntries, newRhs);
		constraintSigns = Arrays.copyOf(constraintSigns, nEqn);
		int equationIndex = this.numFixedConstraints;
		for (RSEqnBatchObj objBatch : sortedFixables)
		{
			int weightSign = weightSign(objBatch);
			List<RSEqn> equations = objBatch.getEqns();
			for (RSEqn equation : equations)
			{
				// Every equation here comes from newFixables, so the lookup always finds a row.
				int index = indexMap.get(equation);
				for (int col = 0; col<nVar; col++)
					this.system.setEntry(equationIndex, col,
							system.getEntry(index, col));
				this.system.setRhsEntry(equationIndex, system.getRhsEntry(index));
				constraintSigns[equationIndex] = weightSign;
				equationIndex++;
			}
		}
		// From here the stored rows have the form M*Q with right hand side b - M*c.
		this.system = transformSystem(this.system);
	}

	/**Returns the sign on a weighted column from a batch registration.
	 * \param[in] weighted- RSEqnBatchWeighted.
	 * \return An integer representing the sign 1-maximize, 0 equality, -1 - minimize.*/
	private static int weightSign(RSEqnBatchWeighted weighted)
	{
		int weightSign;
		// A null batch, or a batch that is neither min nor max, gives 0.
		if (weighted instanceof RSEqnBatchMinReg 
				|| weighted instanceof RSEqnBatchMinObj)
			weightSign = -1;
		else if (weighted instanceof RSEqnBatchMaxReg 
				|| weighted instanceof RSEqnBatchMaxObj)
			weightSign = 1;
		else
			weightSign = 0;
		return weightSign;
	}
	
	/**Adds equations to the system of constraints to fix common to the entire problem.
	 * \param[in] extra - LinSystem containing the new constraints.*/
	public void addConstraints(LinSystem extra)
	{
		// Rows are written starting at numFixedConstraints without growing the system, so extra
		// must fit in the existing rows and columns.
		int nVar = extra.getCols();
		int nEqn = extra.getRows();
		for (int eqn = 0; eqn<nEqn; eqn++)
		{
			for (int var = 0; var<nVar; var++)
				system.setEntry(this.numFixedConstraints + eqn, var, extra.getEntry(eqn, var));
			system.setRhsEntry(this.numFixedConstraints + eqn, extra.getRhsEntry(eqn));
		}
		system = transformSystem(system);
	}
	
	/**Solve a system defined by selected right hand sides and column signs.
	 * \param[in] numConstraints- number of leading constraints to consider.
	 * \param[in,out] constraintTypes- types of the constraints; redundant ones are made void.
	 * \param[in] freeVars- the columns to optimize over.
	 * \return SimplexSolver that has solved the equation system, null if the constraints are unfeasible.*/
	private SimplexSolver solveActiveSet(
			int numConstraints,
			ConstraintType[] constraintTypes,
			boolean[] freeVars)
	{
		while (true)
		{
			// Columns are the free variables plus one slack per inequality; rows are one per
			// non-void constraint. Example: 4 free variables, 2 equations and 1 inequality give 5
			// columns and 3 rows.
			int nCols = 0;		
			for (boolean vrbl : freeVars)
				nCols = nCols + (vrbl ? 1 : 0);
			for (int constraint = 0; 
					constraint < numConstraints; 
					constraint++)
				nCols += constraintTypes[constraint].getNumNewVars();
			int nRows = 0;
			for (int constraint = 0; 
					constraint < numConstraints; 
					constraint++)
				nRows += constraintTypes[constraint].getNumNewCons();
			double[] constraintLeftHS = new double[nCols];
			Arrays.fill(constraintLeftHS, 0.0);
			double[] newEntries = new double[nRows*nCols];
			Arrays.fill(newEntries, 0.0);
			double[] newRightHS = new double[nRows];
			int origCols = system.getCols();
			double[] constraintEntries = system.getMatrix();
			double[] constraintRightHS = system.getRhs();
			int equation = 0, freeVarIndex = 0;
			for (int constraint = 0; 
					constraint < numConstraints; 
					constraint++)
			{
				ConstraintType type = constraintTypes[constraint];
				switch (type)
				{
					case CONSTR_EQTN:
					{
						//direct copyfrom constraints
						int newVar = 0;
						for (int oldVar = 0; oldVar<origCols; oldVar++)
							if (freeVars[oldVar])
							{
								newEntries[equation*nCols + newVar] 
										= constraintEntries[constraint*origCols + oldVar];
								newVar++;
							}
						newRightHS[equation] = constraintRightHS[constraint];
						break;
					}
					case CONSTR_INEQ:
					{
						int newVar = 0;
						for (int oldVar = 0; oldVar<origCols; oldVar++)
							if (freeVars[oldVar])
							{
								newEntries[equation*nCols + newVar] 
										= constraintEntries[constraint*origCols + oldVar];
								newVar++;
							}
						// The slack column sits after all free-variable columns, offset by the
						// slacks already used. Its coefficient is the constraint sign.
						newEntries[equation*nCols + newVar + freeVarIndex] = this.constraintSigns[constraint];
						newRightHS[equation] = constraintRightHS[constraint];
						break;
					}
					case CONSTR_VOID:
					default:
						break;
				}
				// Void constraints add no row and no column.
				freeVarIndex += type.getNumNewVars();
				equation += type.getNumNewCons();
			}

			// The objective row is the system row at numConstraints, the next constraint under
			// test. It is used only while degrees of freedom remain and that row exists; otherwise
			// the objective stays zero.
			if (nCols > nRows && numConstraints < system.getRows())
			{
				//select the relevant part of the objective function.
				int newVar = 0;
				for (int oldVar = 0; oldVar < origCols; oldVar++)
					if (freeVars[oldVar])
					{
						constraintLeftHS[newVar] = constraintEntries[numConstraints*origCols + oldVar];
						newVar++;
					}
			}

			SimplexProblem problem = new SimplexProblem(constraintLeftHS, newEntries, newRightHS);
			SimplexSolver solver = new SimplexSolver(problem);
			solver.findInitialBasis();
			switch (solver.getState())
			{
			case CONSTRAINTS_REDUNDANT:
			{
				// basic is indexed over non-void constraints in order, matching the rows built
				// above. Constraints past numConstraints are void, so they add no index.
				boolean[] basic = solver.getBasicRows();
				int index = 0;
				int nConstr = constraintTypes.length;
				for (int constraint = 0; constraint<nConstr; constraint++)
				{
					if (constraintTypes[constraint] != ConstraintType.CONSTR_VOID)
					{
						if (basic[index])
							//drop the redundant constraint.
							constraintTypes[constraint] = ConstraintType.CONSTR_VOID;
						index++;
					}
				}
				// Rebuild with the redundant rows removed.
				continue;
			}
			case CONSTRAINTS_UNFEASIBLE: return null; //constraints are inconsistent.
			default: return solver;
			}
		}
	}

	/** Takes the solution to the QP problem.
	 * \param[in,out] point, in - the starting point, out- optimal point.
	 * \return boolean whether objective can be optimized without violating equality constraints.*/
	public boolean optimizeStep(double point[])
	{
		//all variables start out free.
		int nVars = system.getCols();
		boolean[] freeVars = new boolean[nVars];
		Arrays.fill(freeVars, true);
		
		int nConstraints = system.getRows();
		ConstraintType[] constraintTypes = new ConstraintType[nConstraints];
		//all constraints start out void.
		Arrays.fill(constraintTypes, ConstraintType.CONSTR_VOID);
		
		int constraint;
		// left 0 makes fixed constraints inequalities for signs ±1 and equations for sign 0. That
		// path never calls updateActiveSet, so the null solvers are never used.
		for (constraint = 0; 
				constraint < this.numFixedConstraints; 
				constraint++)
		{
			//Initialize the constraint types of the fixed constraints.
			constraintTypes[constraint] = classifyConstraint(0, constraintSigns[constraint], freeVars, constraintTypes, null, null);
		}
		SimplexSolver solver = solveActiveSet(constraint, constraintTypes, freeVars);
		if (solver == null)
			return false;

		//testing the rest of the constraints.
		while (constraint < nConstraints && solver.getColumnCount() > solver.getRowCount())
		{
			// Copied first because maximize and minimize each change the solver's state.
			SimplexSolver secondSolver = SimplexSolver.copy(solver);
			double[] leftRight = new double[3];
			leftRight[0] = system.getRhsEntry(constraint);
			leftRight[1] = solver.maximize();
			leftRight[2] = secondSolver.minimize();
			if (secondSolver.getState() == SimplexSolver.State.EXCEEDED_MAXCNT
					|| solver.getState() == SimplexSolver.State.EXCEEDED_MAXCNT)
				return false;
			// maximize() gives the low end of the range and minimize() the high end. Example with
			// low 1 and high 5: rhs 0 gives 1, rhs 7 gives 2 and rhs 3 gives 0.
			int leftBind = (leftRight[0] <= leftRight[1]) ? 1 : (leftRight[0] >= leftRight[2]) ? 2 : 0;
			constraintTypes[constraint] = classifyConstraint(leftBind, constraintSigns[constraint],
					freeVars, constraintTypes, solver, secondSolver);
			constraint++;
			solver = solveActiveSet(constraint, constraintTypes, freeVars);
			if (solver == null)
				return false;
		}
		//solver should now describe the active equations with no redundancy.
		int nCols = solver.getColumnCount();
		int nRows = solver.getRowCount();
		// Leftover freedom returns false and leaves point untouched.
		if (nCols > nRows)
			return false;
		//Now we take Newton steps. 
		//First get the gradient at the initial point.
		int nBeta = point==null?0:point.length;
		double[] gradient = new double[nBeta];
		//Multiply the point by the quadratic objective .
		double[] linearObjTerm = Arrays.copyOf(point,nBeta);
		RmaMath.matSubtTo(linearVector, linearObjTerm);
		RmaMath.matMultAB(quadraticMatrix, linearObjTerm, gradient, nBeta, nBeta, 1);
		//Now find the initial active constraint equations.
		double[] rightHS = new double[nCols];
		Arrays.fill(rightHS, 0);
		int variable = 0;
		// Packs the gradient entries of the free columns in column order to match the solver's
		// columns.
		for (int column = 0; column < nVars; column++)
			if (freeVars[column])
			{
				rightHS[variable] = gradient[column];
				variable++;
			}
		SimplexProblem problem = solver.getProblem();
		LinSystem rev2Eq = new LinSystem(problem.getConstraints(), problem.getBounds());
		LinSystemNewtonSolver newtonSolver = new LinSystemNewtonSolver(nRows, nCols);
		newtonSolver.newtonStep(rev2Eq, rightHS);
		double[] active = newtonSolver.getSolution(); //retain the solution.
		
		//Extract the step that solves the active set free variable equations and forces
		//the other step components to take the negative gradient.
		double[] step = new double[nVars];
		variable = 0;
		for (int column = 0; column<nVars; column++)
		{
			if (freeVars[column])
			{
				step[column] = active[variable];
				variable++;
			}
			else
			{
				step[column] = -gradient[column];
			}
		}
		int nSteps = step.length;
		double[] quadTerm = new double[nSteps];
		//form nextIterStep= quadraticMatrix*activeStep
		RmaMath.matMultAB(quadraticMatrix, step, quadTerm, nSteps, nSteps, 1);
		this.correction = quadTerm;
		for (int column = 0; column<nVars; column++)
			point[column] = point[column] + correction[column];
		return true;
	}
	
	/**Possible states of constraints in the least square problem.
	 * CONSTR_VOID- this constraint should be ignored.
	 * CONSTR_EQTN- the constraint must exactly satisfied in every step.
	 * CONSTR_INEQ - The constraint must satisfied to within an artificial variable
	 */
	private enum ConstraintType
	{
		/**
		 * Arguments are the slack columns and rows each type adds to the active-set problem.
		 */
		CONSTR_VOID(0, 0),
		CONSTR_EQTN(0, 1),
		CONSTR_INEQ(1, 1);
		private final int _numNewVars, _numNewCons;
		final int getNumNewVars()
			{return _numNewVars;}
		final int getNumNewCons()
			{return _numNewCons;}
		ConstraintType(int numNewVars, int numNewCons)
		{
			_numNewVars = numNewVars;
			_numNewCons = numNewCons;
		}
	}

	/**Method assigns a type to a constraint in a fixable system.
	 * \param[in] left- 1 if the left bound binds, 2 if the right bound binds, 0 otherwise.
	 * \param[in] sign- 1 maximize, 0 fixed, -1 minimize.
	 * \param[in] contractedEntries- boolean[] whether column is included
	 * \param[in] constraintTypes- ConstraintType[].
	 * \param[in] leftSolver- SimplexSolver at left bound.
	 * \param[in] rightSolver- SimplexSolver at right bound.*/
	private ConstraintType classifyConstraint(int left, int sign,
			boolean[] contractedEntries,
			ConstraintType[] constraintTypes,
			SimplexSolver leftSolver,
			SimplexSolver rightSolver)
	{
		ConstraintType type;
		// Every case where a bound binds yields a void row. When the sign does not already favour
		// that bound, the solver at that bound first updates the active set. Only case 0 keeps a
		// row.
		switch (left)
		{
		case 2:
		{
			switch (sign)
			{
			case 1:
				//the constraint should be maximized.
				type = ConstraintType.CONSTR_VOID;
				break;
			default: //it's best to minimize given the result.
				updateActiveSet(rightSolver, contractedEntries, constraintTypes);
				type = ConstraintType.CONSTR_VOID;
				break;
			}
			break;
		}
		case 1:
		{
			switch (sign)
			{
			case -1:
			{
				//the constraint should be minimized.
				type = ConstraintType.CONSTR_VOID;
				break;
			}
			default:
				//it's best to maximize given the result.
				updateActiveSet(leftSolver, contractedEntries, constraintTypes);
				type = ConstraintType.CONSTR_VOID;
				break;
			}
			break;
		}
		default:
			switch (sign)
			{
			case -1:
			case 1:
				type = ConstraintType.CONSTR_INEQ;  
				break;
			case 0:
			default:
				type = ConstraintType.CONSTR_EQTN; 
				break;
			}
			break;
		}
		return type;
	}
	
	/**Constraints with nonzero duals in the solver result become equations and
	 * variables with nonzero reduced costs are no longer free.
	 * \param[in] solver- SimplexSolver.
	 * \param[in,out] contractedEntries- boolean[] variables included in the solution.
	 * \param[in,out] constraintTypes- ConstraintType[]*/
	private static void updateActiveSet(
			SimplexSolver solver,
			boolean[] contractedEntries,
			ConstraintType[] constraintTypes)
	{
		// Duals are indexed over non-void constraints in order, and reduced costs over free
		// columns in order. Any nonzero value, however small, counts.
		double[] varDuals = solver.getDuals();
		int length = constraintTypes.length;
		int constraintIndex = 0;
		for (int constraint = 0; constraint<length; constraint++)
		{
			if (constraintTypes[constraint] != ConstraintType.CONSTR_VOID)
			{
				if (varDuals[constraintIndex] != 0.0)
				{
					//a constraint with a nonzero dual becomes an equation.
					constraintTypes[constraint] = ConstraintType.CONSTR_EQTN;
				}
				constraintIndex++;
			}
		}
		//now the constraints only maintain tension on needed columns.
		double[] colDuals = solver.getReducedCosts();
		length = contractedEntries.length;
		int variableIndex = 0;
		for (int variable = 0; variable<length; variable++)
		{
			if (contractedEntries[variable])
			{
				if (colDuals[variableIndex] != 0.0)
				{
					//a column with a nonzero reduced cost is no longer free.
					contractedEntries[variable] = false;
				}
				variableIndex++;
			}
		}
	}

	/**Returns the system to solve: the matrix multiplied by the quadratic matrix and
	 * the right hand side reduced by the matrix times the linear vector.
	 * \param[in] system- LinSystem to transform.
	 * \return the transformed LinSystem.
	 */
	private LinSystem transformSystem(LinSystem system)
	{
		int nEqn = system.getRows();
		int nVar = system.getCols();
		// Example: row m=[1,0], Q=diag(1,-1), c=[2,3], b=4 gives row [1,0] and right hand side
		// 4-2=2.
		LinSystem result = new LinSystem(nEqn, nVar);
		//Multiply m*Q
		RmaMath.matMultAB(system.getMatrix(), quadraticMatrix,
				result.getMatrix(), nEqn, nVar, nVar);
		//Now to form rhs - m*c
		RmaMath.matMultAB(system.getMatrix(), linearVector, 
				result.getRhs(), nEqn, nVar, 1);
		RmaMath.matMultAS(result.getRhs(),-1, nVar, 1);
		RmaMath.matAddTo(system.getRhs(),result.getRhs());
		return result;
	}
}
