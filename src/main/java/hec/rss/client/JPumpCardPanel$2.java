/*
 * Table whose preferred scroll viewport is 250 pixels by five rows; minimum and maximum are left
 * as inherited, so its scroll pane may stretch.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class JPumpCardPanel$2 extends RmaJTable
{
    final JPumpCardPanel panel;

    JPumpCardPanel$2( JPumpCardPanel jpumpcardpanel, Component component )
    {
        super( component );
        panel = jpumpcardpanel;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension( 250, 5 * getRowHeight() );
    }
}
