package hec.rss.model;

import hec.model.PairedValuesExt;

/**
 * Common access to elements that have Operations settings, whatever kind of
 * element they are.  Return values don't have to be data members--they can be
 * computed at runtime.
 * 
 * Not all return values are applicable to every implementor of the interface.
 */
public interface OperationsElement
{
    public String getName();
    public Storage getStorageFunction();
    public VerticalDatumSettings getVerticalDatumSettings();
    public RssSystem getSystem();
    public PairedValuesExt getCompositeRelease();
    public int getIndex();
    public ElementOp getElementOp();
    public ElementOp getElementOp(boolean recursive);
    /**
     * The child count and getChildElementAt let callers walk the element tree without knowing the
     * implementing class.
     */
    public int getChildElementCount();
    public Element getChildElementAt(int i);
    public String getElementType();
    public int getUnitSystem();

}
