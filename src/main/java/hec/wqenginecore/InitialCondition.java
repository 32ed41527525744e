package hec.wqenginecore;

/**
 * The initial value of one constituent at a place; a null override means none is given there.
 */
public interface InitialCondition {
    int getConstituentId();

    Double getOverride();
}
