package hec.rss.model;

/**
 * Shape of an intake opening, with a display label.
 */
public enum IntakeOpeningType {

    Rectangular("Rectangular"),
    Circular("Circular");

    /**
     * toString returns this label; name() still gives the constant name.
     */
    String _label = "";

    IntakeOpeningType(String label)
    {
        _label = label;
    }


    public final String toString()
    {
        return _label;
    }

}
