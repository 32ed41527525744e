/*
 * Builds and shows a dialog for editing global vertical datum settings across a list of providers,
 * placing a VerticalDatumGlobalPanel above OK, Cancel and Apply buttons. Each showDialog call
 * creates a new panel and dialog and loads the stored provider list into the panel. OK and Apply
 * both save through the panel; OK and Cancel only hide the dialog.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.rss.client.datum.VerticalDatumGlobalPanel;
import hec.rss.client.datum.VerticalDatumSettingsProvider;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class EditVerticalDatumAction
{

  private final List<VerticalDatumSettingsProvider> settingsProviders;
  
  public EditVerticalDatumAction( List<VerticalDatumSettingsProvider> settingsProviders )
  {
    // A null list is replaced by the immutable empty list, so the panel is never handed null from
    // here.
    this.settingsProviders = settingsProviders != null ? settingsProviders : Collections.EMPTY_LIST;
  }
  
  public void showDialog()
  {
    final VerticalDatumGlobalPanel panel = new VerticalDatumGlobalPanel();
    panel.setVerticalDatumSettings( settingsProviders );

    final JDialog dialog = new RmaJDialog( ClientApp.frame(), "Global Vertical Datum Editor" );

    final Container content = dialog.getContentPane();

    final ButtonCmdPanel buttonPanel = new ButtonCmdPanel( ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON );

    buttonPanel.addCmdPanelListener( new ButtonCmdPanelListener()
    {
      @Override
      public void buttonCmdActionPerformed( ActionEvent e )
      {
        // Button IDs other than these three fall through and are ignored. Cancel hides without
        // saving, so anything already saved with Apply stays saved.
        switch( e.getID() )
        {
          case ButtonCmdPanel.OK_BUTTON:
            panel.saveVerticalDatumSettings();
            dialog.setVisible( false );
            break;
          case ButtonCmdPanel.APPLY_BUTTON:
            panel.saveVerticalDatumSettings();
            // Apply is greyed out after a save; nothing in this listener turns it back on.
            buttonPanel.setButtonEnable( ButtonCmdPanel.APPLY_BUTTON, false );
            break;
          case ButtonCmdPanel.CANCEL_BUTTON:
            dialog.setVisible( false );
            break;

        }
      }

    } );

    
    content.setLayout( new GridBagLayout() );
      

    content.add( panel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0 ) );

    content.add( buttonPanel, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0 ) );

    
    // Size, minimum and preferred size all get the same 750 by 300 value, so the pack() call that
    // follows keeps that size instead of shrinking the dialog to fit its content.
    Dimension size = new Dimension( 750, 300 );
    dialog.setSize( size );
    dialog.setMinimumSize( size );
    dialog.setPreferredSize( size );
    dialog.pack();
    dialog.setLocationRelativeTo( ClientApp.frame() );
    dialog.setVisible( true );
  }
}
