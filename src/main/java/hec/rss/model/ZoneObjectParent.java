package hec.rss.model;

/**
 * Gives access to the 'top level' ElementOp.
 */
public interface ZoneObjectParent {
    ElementOp getElementOp();
}
