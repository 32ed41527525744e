/*
 * Lets a reservoir operation pick its release allocation set through a conditional block. Each
 * conditional of the block carries release allocation sets as children, and the first conditional
 * that evaluates true for a time step supplies the active set. Most methods read the block through
 * getConditionalBlock and then forward to it or walk its conditionals, so those calls need a
 * non-null block. The rule-reference methods return empty lists. Reflective field access falls
 * back to the superclass for fields this class cannot reach.
 */
package hec.rss.model;

import hec.model.AbstractConditionalBlockRef;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

    @SuppressWarnings("serial")
    public class ReleaseAllocationConditionalBlockRef extends AbstractConditionalBlockRef
                                                                                         implements
                                                                                         ReleaseAllocationObject
    {
    public ReleaseAllocationConditionalBlockRef()
        {
        super();
        System.out.println("Ref");
        }

    /**
     * Passes the block to the superclass and also stores it in mConditionalBlock, which
     * getConditionalBlock returns.
     */
    public ReleaseAllocationConditionalBlockRef(ConditionalBlock cb)
        {
        super(cb);
        mConditionalBlock = cb;
        }

    /**
     * Package-private; this is the block that every delegating method below reads.
     */
    ConditionalBlock mConditionalBlock = null;

    public ConditionalBlock getConditionalBlock()
        {
        return mConditionalBlock;
        }

    void setConditionaBlock(ConditionalBlock cb)
        {
        mConditionalBlock = cb;
        }

    /**
     * Starts true, so the node shows expanded until setTreeNodeExpanded changes it.
     */
    private boolean _treeNodeExpanded = true;

    public boolean shouldTreeNodeExpand()
        {
        return _treeNodeExpanded;
        }

    public void setTreeNodeExpanded(boolean treeNodeExpanded)
        {
        _treeNodeExpanded = treeNodeExpanded;
        }

    public ReleaseAllocation getActiveReleaseAllocation(RunTimeStep runTimeStep)
        {

        // _conditionalBlock is filled lazily from mConditionalBlock on first use; null is returned
        // while neither is set.
        if (_conditionalBlock == null)
            {
            _conditionalBlock = getConditionalBlock();
            if (_conditionalBlock == null)
                {
                return null;
                }
            }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        List releaseAllocations = _conditionalBlock.getEvaluatedItems(runTimeStep,
            new ArrayList());
        if (releaseAllocations.isEmpty())
            {
            return null;
            }

        // The cast throws ClassCastException if the first item is not a ReleaseAllocation.
        return (ReleaseAllocation)releaseAllocations.get(0);
        }

    @Override
    public Object getReference()
        {
        return getConditionalBlock();
        }

    @Override
    public String toString()
        {
        return this.getName();
        }

    @Override
    public Object getFieldObject(Field itemField)
        {
        Object obj = null;
        try
            {
            obj = itemField.get(this);
            }
        catch (IllegalAccessException e)
            {
            // Fields this class cannot access are read through the superclass instead.
            return super.getFieldObject(itemField);
            }
        return obj;
        }

    @Override
    public boolean setFieldObject(Field itemField, Object value)
        {
        try
            {
            itemField.set(this, value);
            }
        catch (IllegalAccessException e)
            {
            // An inaccessible field and a value of the wrong type are both retried through the
            // superclass, whose result is returned.
            return super.setFieldObject(itemField, value);
            }
        catch (IllegalArgumentException e)
            {
            return super.setFieldObject(itemField, value);
            }
        return true;
        }

    /*
     * (non-Javadoc)
     * 
     * @see
     * hec.rss.model.ReleaseAllocationObject#getActiveReleaseAllocationSet(hec
     * .model.RunTimeStep)
     */
    @Override
    public ReleaseAllocationSet getActiveReleaseAllocationSet(RunTimeStep runTimeStep)
        {
        // Conditionals are checked in list order and the search stops at the first true one. If
        // that conditional has no children, null is returned without trying later ones. For
        // example, with A false and B true with children [S1, S2], the result is S1.
        List<Conditional> conditionalList = getConditionalBlock().getConditionals();

        // get allocations set and return the one that is true.
        for (Conditional conditional : conditionalList)
            {
            if (conditional.evaluate(runTimeStep))
                {
                List opTargets = conditional.getConditionalChildren();
                return opTargets.isEmpty() ? null : (ReleaseAllocationSet)opTargets.get(0);
                }
            }
        return null;
        }

    /*
     * (non-Javadoc)
     * 
     * @see
     * hec.rss.model.ReleaseAllocationObject#getAllReleaseAllocationSets()
     */
    @Override
    public List<ReleaseAllocationSet> getAllReleaseAllocationSets()
        {
        List<ReleaseAllocationSet> allSets = new ArrayList<ReleaseAllocationSet>();
        List<Conditional> conditionalList = getConditionalBlock().getConditionals();
        for (Conditional conditional : conditionalList)
            {
            // Collects the children of every conditional in order, whether it is true or not; a
            // child that is not a ReleaseAllocationSet throws ClassCastException.
            List opTargets = conditional.getConditionalChildren();

            for (Object pObj : opTargets)
                {
                ReleaseAllocationSet pOp = (ReleaseAllocationSet)pObj;
                allSets.add(pOp);
                }
            }

        return allSets;

        }

    /*
     * (non-Javadoc)
     * 
     * @seehec.rss.model.ReleaseAllocationObject#initializeCompute(hec.model.
     * RunTimeWindow)
     */
    @Override
    public boolean initializeCompute(RunTimeWindow runTimeWindow)
        {
        return getConditionalBlock().initializeCompute(runTimeWindow);
        }

    /*
     * (non-Javadoc)
     * 
     * @seehec.rss.model.ReleaseAllocationObject#updateParentData()
     */
    @Override
    public void updateParentData()
        {
        List<Conditional> conditionalList = getConditionalBlock().getConditionals();

        // get allocations sets and update all the parents.
        for (Conditional conditional : conditionalList)
            {
            // Each conditional updates the parent data of its own children.
            conditional.updateParentData();
            }
        }

    @Override
    public void setParent(ReservoirOp op)
        {
        getConditionalBlock().setParent(op);
        }

    /**
     * The children of the block's conditionals are release allocation sets, not rule references:
     * there are no rule references to remove or list.
     */
    @Override
    public void removeRuleRef(int ruleRefId)
        {
        }

    @Override
    public List getActiveRuleRefs(RunTimeStep runTimeStep)
        {
        // A new empty list on each call, so callers may add to it without affecting this object.
        return new ArrayList();
        }

    @Override
    public List getRuleRefs()
        {
        return new ArrayList();
        }

    /*
     * (non-Javadoc)
     * 
     * @see hec.rss.model.ReleaseAllocationObject#validate()
     */
    @Override
    public void validate() throws VerifyError
        {
        List<Conditional> conditionalList = new ArrayList<Conditional>();
        // An empty conditional list passes; otherwise the first conditional with null or no
        // children throws VerifyError.
        conditionalList = getConditionalBlock().getConditionals();

        // every conditional needs at least one allocation set
        for (Conditional conditional : conditionalList)
            {

            List opTargets = conditional.getConditionalChildren();

            if (opTargets != null && !opTargets.isEmpty())
                {
                continue;
                }
            else
                {
                throw new VerifyError("Each If Statement must contain an Allocation Set.");
                }
            }
        }
    }
