/*
 * Focus listener that resizes the operating limits table to one row per pump whenever the pump
 * count field loses focus.
 */
package hec.rss.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import rma.util.RMAIO;

class JPumpCardPanel$4 extends FocusAdapter
{
    private JPumpCardPanel panel;

    @Override
    public void focusLost( FocusEvent focusevent )
    {
        // Non-integer text parses to -1, so it and any negative count leave the table untouched;
        // zero empties it.
        int i = RMAIO.parseInt( panel.m_numPumpsTxt.getText(), -1 );
        if( -1 >= i )
        {
            return;
        } else
        {
            panel.m_operatingLimitsTable.setNumRows( i );
            return;
        }
    }

    JPumpCardPanel$4( JPumpCardPanel jpumpcardpanel )
    {
        super();
        panel = jpumpcardpanel;
    }
}
