package hec.rss.model;

/**
 * Location of an intake opening, with a display label.
 */
public enum IntakeOpening {

    Top("Top"),
    Bottom("Bottom"),
    Center("Center");

    /**
     * toString returns this label; name() still gives the constant name.
     */
    String _label = "";

    IntakeOpening( String label)
    {
        _label = label;
    }



    public final String toString()
    {
        return _label;
    }

}
