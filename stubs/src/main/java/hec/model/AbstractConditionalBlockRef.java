// Stand-in for the maker's hec.model.AbstractConditionalBlockRef: a reference to a conditional block by its index.
package hec.model;

import hec.lang.NamedType;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** Keeps the referenced block's index, and follows the block's name and description. */
public abstract class AbstractConditionalBlockRef extends NamedType implements Observer {
    private static final long serialVersionUID = 1L;

    protected transient ConditionalBlock _conditionalBlock;
    protected int m_conditionalBlockId = -1;

    public AbstractConditionalBlockRef() {
    }

    public AbstractConditionalBlockRef(ConditionalBlock block) {
        super(block.getName(), block.getDescription());
        _conditionalBlock = block;
        m_conditionalBlockId = block.getIndex();
    }

    public int getConditionalBlockId() {
        return m_conditionalBlockId;
    }

    /** Removes the references to the rule with an index from the block. */
    public abstract void removeRuleRef(int ruleRefId);

    /** The rule references chosen in the block at a step. */
    public abstract List getActiveRuleRefs(RunTimeStep step);

    /** All rule references of the block. */
    public abstract List getRuleRefs();

    /** Follows changes of the referenced block's name and description. */
    @Override
    public void update(Observable o, Object arg) {
        if (!(o instanceof ConditionalBlock)) {
            return;
        }
        ConditionalBlock b = (ConditionalBlock) o;
        if ("NAME_CHANGED".equals(arg)) {
            setName(b.getName());
        } else if ("DESCRIPTION_CHANGED".equals(arg)) {
            setDescription(b.getDescription());
        }
    }
}
