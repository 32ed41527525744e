package hec.rss.client;

/**
 * Interface for the water account plot dialog/panel
 */
public interface WaterAccountCheckboxPanel
{
  /**
   * Notifies the water account panel or dialog that the state of a checkbox in
   * the list has changed (i.e. it has been selected or deselected). This would
   * be used to possibly update the plot window with different series than were
   * selected before.
   */
  public void checkboxSelectionChanged();

}
