/*
 * Table that reports 250 pixels wide by five rows high as its preferred, minimum and maximum size,
 * so layouts neither grow nor shrink it; it holds the pump operating limits.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class JPumpCardPanel$1 extends RmaJTable
{
    final JPumpCardPanel panel;

    JPumpCardPanel$1( JPumpCardPanel jpumpcardpanel, Component component )
    {
        super( component );
        panel = jpumpcardpanel;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension( 250, 5 * getRowHeight() );
    }

    @Override
    public Dimension getMaximumSize()
    {
        return getPreferredScrollableViewportSize();
    }

    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredScrollableViewportSize();
    }
}
