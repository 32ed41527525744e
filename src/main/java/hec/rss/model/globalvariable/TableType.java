package hec.rss.model.globalvariable;

/**
 * Enumeration of TableTypes
 */
public enum TableType {

  /**
   * Simple Lookup Table
   */
  SIMPLELOOKUPTABLE("Simple Lookup Table"),

  /**
   * Two-Variable Lookup Table
   */
  TWOVARIABLELOOKUP("Two-Variable Lookup Table"),

  /**
   * Report
   */
  REPORT("Report");

  private String _name;

  private TableType(String name) {
    _name = name;
  }

  /**
   * Returns the display name, not the constant name. Enum.valueOf therefore cannot parse it back.
   */
  @Override
  public final String toString() {
    return _name;
  }
}
