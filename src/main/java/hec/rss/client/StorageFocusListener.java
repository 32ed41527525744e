/*
 * Recomputes the conic storage column when the initial depth field loses focus, ignoring temporary
 * focus loss.
 */
package hec.rss.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class StorageFocusListener implements FocusListener
{
  private JStorageCardPanel panel;
  StorageFocusListener(JStorageCardPanel sp)
  {
    this.panel = sp;
  }
  @Override
  public void focusGained(FocusEvent e)
  {
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    if (!e.isTemporary())
    {
      panel.updateStorageColumn();
    }
  }
}
