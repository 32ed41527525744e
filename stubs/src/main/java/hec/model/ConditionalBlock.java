// Stand-in for the maker's hec.model.ConditionalBlock: an IF / ELSE IF / ELSE block of clauses.
package hec.model;

import hec.event.ModifiableListener;
import hec.lang.NamedType;

import java.util.ArrayList;
import java.util.List;

import rma.lang.Modifiable;

/**
 * Clauses in order; the first whose conditions hold is chosen. The parent is the operation that
 * owns the block, or the clause it is nested in.
 */
public class ConditionalBlock extends NamedType implements Modifiable {
    private static final long serialVersionUID = 1L;

    protected List _conditionals = new ArrayList();
    private transient Object _parent;
    private boolean _treeNodeExpanded = true;
    private transient ModifiableSupport _listeners;

    public ConditionalBlock() {
    }

    public ConditionalBlock(String name) {
        super(name);
    }

    public Object getParent() {
        return _parent;
    }

    public void setParent(Object parent) {
        _parent = parent;
    }

    public List getConditionals() {
        return _conditionals;
    }

    public void addConditional(Conditional c) {
        c.setParent(this);
        _conditionals.add(c);
        setModified(true);
    }

    public void addConditional(int index, Conditional c) {
        c.setParent(this);
        _conditionals.add(index, c);
        setModified(true);
    }

    public void remove(Conditional c) {
        if (_conditionals.remove(c)) {
            setModified(true);
        }
    }

    public boolean hasElse() {
        for (Object c : _conditionals) {
            if (((Conditional) c).getConditionalType() == 2) {
                return true;
            }
        }
        return false;
    }

    /** Gives this block's clauses copies of the other's. */
    public void duplicateConditionals(ConditionalBlock other) {
        _conditionals = new ArrayList();
        for (Object c : other._conditionals) {
            addConditional(((Conditional) c).clone());
        }
    }

    /** Removes the block with an index from the clauses, at any depth. */
    public void deleteConditionalBlock(int index) {
        for (Object c : _conditionals) {
            Conditional cond = (Conditional) c;
            for (Object o : new ArrayList(cond._rulesList)) {
                if (o instanceof ConditionalBlock) {
                    ConditionalBlock b = (ConditionalBlock) o;
                    if (b.getIndex() == index) {
                        cond._rulesList.remove(b);
                        setModified(true);
                    } else {
                        b.deleteConditionalBlock(index);
                    }
                }
            }
        }
    }

    public boolean initializeCompute(RunTimeWindow window) {
        for (Object c : _conditionals) {
            if (!((Conditional) c).initializeCompute(window)) {
                return false;
            }
        }
        return true;
    }

    /** Sets the parent of every clause to this block and passes down. */
    public void updateParentData() {
        for (Object c : _conditionals) {
            ((Conditional) c).setParent(this);
            ((Conditional) c).updateParentData();
        }
    }

    /** The objects of the clause chosen at the step, with those of blocks nested in it. */
    public List getEvaluatedItems(RunTimeStep step, List items) {
        for (Object c : _conditionals) {
            Conditional cond = (Conditional) c;
            if (cond.evaluate(step)) {
                for (Object o : cond._rulesList) {
                    if (o instanceof ConditionalBlock) {
                        ((ConditionalBlock) o).getEvaluatedItems(step, items);
                    } else if (o instanceof AbstractConditionalBlockRef) {
                        items.addAll(((AbstractConditionalBlockRef) o).getActiveRuleRefs(step));
                    } else {
                        items.add(o);
                    }
                }
                break;
            }
        }
        return items;
    }

    /** The objects of every clause, with those of nested blocks. */
    public List getUnEvaluatedItems(List items) {
        for (Object c : _conditionals) {
            for (Object o : ((Conditional) c)._rulesList) {
                if (o instanceof ConditionalBlock) {
                    ((ConditionalBlock) o).getUnEvaluatedItems(items);
                } else if (o instanceof AbstractConditionalBlockRef) {
                    items.addAll(((AbstractConditionalBlockRef) o).getRuleRefs());
                } else if (!items.contains(o)) {
                    items.add(o);
                }
            }
        }
        return items;
    }

    public boolean shouldTreeNodeExpand() {
        return _treeNodeExpanded;
    }

    public void setTreeNodeExpanded(boolean expanded) {
        _treeNodeExpanded = expanded;
    }

    public void addModifiableListener(ModifiableListener l) {
        listeners().add(l);
    }

    public void removeModifiableListener(ModifiableListener l) {
        listeners().remove(l);
    }

    private ModifiableSupport listeners() {
        if (_listeners == null) {
            _listeners = new ModifiableSupport();
        }
        return _listeners;
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        listeners().fire(this, modified);
    }

    @Override
    public ConditionalBlock clone() {
        try {
            ConditionalBlock b = (ConditionalBlock) super.clone();
            b._listeners = null;
            b._conditionals = new ArrayList();
            for (Object c : _conditionals) {
                Conditional cc = ((Conditional) c).clone();
                cc.setParent(b);
                b._conditionals.add(cc);
            }
            return b;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
