// Stand-in for the maker's hec.model.Conditional: an IF, ELSE IF or ELSE clause of a conditional block.
package hec.model;

import hec.event.ModifiableListener;
import hec.lang.NamedType;

import java.util.ArrayList;
import java.util.List;

import rma.lang.Modifiable;

/**
 * A clause: rows of conditions (ConditionalItems, joined by AND and OR, grouped by parenthesis
 * rows; AND binds before OR) and the objects (rules and nested blocks) in priority order that
 * apply when it is chosen. Type 0 IF, 1 ELSE IF, 2 ELSE (always true); a clause without
 * conditions is not chosen.
 */
public class Conditional extends NamedType implements Modifiable {
    private static final long serialVersionUID = 1L;
    private static final String[] TYPE_NAMES = {"If", "Else If", "Else"};

    protected List _conditionalList = new ArrayList();
    protected List _rulesList = new ArrayList();
    protected ConditionalBlock _conditionalBlock;
    private int _conditionalType;
    private boolean _treeNodeExpanded = true;
    private transient ModifiableSupport _listeners;

    public Conditional() {
    }

    public Conditional(int conditionalType) {
        _conditionalType = conditionalType;
    }

    public int getConditionalType() {
        return _conditionalType;
    }

    public String getConditionalTypeString() {
        return _conditionalType >= 0 && _conditionalType < TYPE_NAMES.length ? TYPE_NAMES[_conditionalType] : "";
    }

    /** The block the clause is in. */
    public ConditionalBlock getParent() {
        return _conditionalBlock;
    }

    void setParent(ConditionalBlock block) {
        _conditionalBlock = block;
    }

    /** The owner of the outermost block, for subclasses that know its type; null here. */
    public Object getElementOp() {
        return null;
    }

    public boolean initializeCompute(RunTimeWindow window) {
        for (Object o : _rulesList) {
            if (o instanceof ConditionalBlock && !((ConditionalBlock) o).initializeCompute(window)) {
                return false;
            }
        }
        return true;
    }

    // ---- conditions ----

    public void addConditionalItem(ConditionalItem item) {
        _conditionalList.add(item);
        setModified(true);
    }

    public void clearConditionalItems() {
        _conditionalList.clear();
        setModified(true);
    }

    public List getConditionalItems() {
        return _conditionalList;
    }

    /** Whether the clause is chosen at the step: its conditions hold (an ELSE always holds). */
    public boolean evaluate(RunTimeStep step) {
        if (_conditionalType == 2) {
            return true;
        }
        if (_conditionalList.isEmpty()) {
            return false;
        }
        int[] pos = {0};
        return evaluateOr(step, pos);
    }

    private boolean evaluateOr(RunTimeStep step, int[] pos) {
        boolean result = evaluateAnd(step, pos);
        while (pos[0] < _conditionalList.size() && joinOf(pos[0]) == 2) {
            boolean next = evaluateAnd(step, pos);
            result = result || next;
        }
        return result;
    }

    private boolean evaluateAnd(RunTimeStep step, int[] pos) {
        boolean result = evaluateTerm(step, pos);
        while (pos[0] < _conditionalList.size() && joinOf(pos[0]) == 1) {
            boolean next = evaluateTerm(step, pos);
            result = result && next;
        }
        return result;
    }

    private boolean evaluateTerm(RunTimeStep step, int[] pos) {
        ConditionalItem item = (ConditionalItem) _conditionalList.get(pos[0]++);
        if (item.rowType() == 4) {
            boolean inner = pos[0] < _conditionalList.size() && evaluateOr(step, pos);
            if (pos[0] < _conditionalList.size()
                    && ((ConditionalItem) _conditionalList.get(pos[0])).rowType() == 5) {
                pos[0]++;
            }
            return inner;
        }
        return item.evaluate(step);
    }

    /** How the row at an index joins the one before: 1 AND, 2 OR (a ")" row ends a group). */
    private int joinOf(int index) {
        ConditionalItem item = (ConditionalItem) _conditionalList.get(index);
        if (item.rowType() == 5) {
            return 0;
        }
        LogicalOperator op = item.getLogicalOperator();
        return op == null ? 1 : op.getOperator() == 2 ? 2 : 1;
    }

    /** The conditions as text, rows joined by their logical operators. */
    public String conditionalTreeToString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _conditionalList.size(); i++) {
            ConditionalItem item = (ConditionalItem) _conditionalList.get(i);
            if (i > 0 && item.getLogicalOperator() != null) {
                sb.append(' ').append(item.getLogicalOperator()).append(' ');
            }
            if (item.rowType() == 4 || item.rowType() == 5) {
                sb.append(item.rowType() == 4 ? "(" : ")");
                continue;
            }
            sb.append(item.getConditionalValue(0)).append(' ')
                    .append(item.getConditionalOperator() == null ? "" : item.getConditionalOperator()).append(' ')
                    .append(item.getConditionalValue(1));
        }
        return sb.toString();
    }

    // ---- the objects chosen ----

    /** The rules and blocks of the clause, in priority order. */
    public List getConditionalChildren() {
        return _rulesList;
    }

    /** The rules and blocks of the clause; with nested, those of the blocks in it as well. */
    public List getConditionalObjects(boolean nested) {
        List out = new ArrayList();
        for (Object o : _rulesList) {
            out.add(o);
            if (nested && o instanceof ConditionalBlock) {
                for (Object c : ((ConditionalBlock) o).getConditionals()) {
                    out.addAll(((Conditional) c).getConditionalObjects(true));
                }
            }
        }
        return out;
    }

    /** Adds a block nested in the clause, after the objects already there; its parent is the clause. */
    public void addConditionalBlock(ConditionalBlock block) {
        if (block == null) {
            return;
        }
        block.setParent(this);
        _rulesList.add(block);
        setModified(true);
    }

    /** The blocks nested in the clause. */
    public List getContitionalBlocks() {
        List out = new ArrayList();
        for (Object o : _rulesList) {
            if (o instanceof ConditionalBlock) {
                out.add(o);
            }
        }
        return out;
    }

    public boolean removeCondtionalObject(Object o) {
        boolean removed = _rulesList.remove(o);
        if (removed) {
            setModified(true);
        }
        return removed;
    }

    public void increaseConditionalObjectPriority(Object o) {
        move(o, _rulesList.indexOf(o) - 1);
    }

    public void decreaseConditionalObjectPriority(Object o) {
        move(o, _rulesList.indexOf(o) + 1);
    }

    public void moveToTopPriority(Object o) {
        move(o, 0);
    }

    public void moveToBottomPriority(Object o) {
        move(o, _rulesList.size() - 1);
    }

    private void move(Object o, int to) {
        int from = _rulesList.indexOf(o);
        if (from < 0 || to < 0 || to >= _rulesList.size() || to == from) {
            return;
        }
        _rulesList.remove(from);
        _rulesList.add(to, o);
        setModified(true);
    }

    /** Sets the parent of the blocks nested in the clause to it. */
    public void updateParentData() {
        for (Object o : _rulesList) {
            if (o instanceof ConditionalBlock) {
                ((ConditionalBlock) o).setParent(this);
                ((ConditionalBlock) o).updateParentData();
            }
        }
    }

    protected void printErrorMessage(String message) {
        System.out.println(message);
    }

    // ---- state ----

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
        if (modified && _conditionalBlock != null) {
            _conditionalBlock.setModified(true);
        }
    }

    @Override
    public Conditional clone() {
        try {
            Conditional c = (Conditional) super.clone();
            c._listeners = null;
            c._conditionalList = new ArrayList();
            for (Object o : _conditionalList) {
                c._conditionalList.add(((ConditionalItem) o).clone());
            }
            c._rulesList = new ArrayList();
            for (Object o : _rulesList) {
                if (o instanceof ConditionalBlock) {
                    ConditionalBlock b = ((ConditionalBlock) o).clone();
                    b.setParent(c);
                    c._rulesList.add(b);
                } else if (o instanceof NamedType) {
                    c._rulesList.add(((NamedType) o).clone());
                } else {
                    c._rulesList.add(o);
                }
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
