/*
 * Shows the capacity card whose name is the item selected in the capacity combo box.
 */
package hec.rss.client;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JPumpCardPanel$5
    implements ActionListener
{
    @Override
    public void actionPerformed( ActionEvent actionevent )
    {
        String s;
        // Card names equal the combo items, so selecting "Constant" shows the constant-capacity
        // card; a null selection changes nothing.
        if( (s = (String)panel.m_capacityComboBox.getSelectedItem()) == null )
        {
            return;
        } else
        {
            ((CardLayout)panel.m_capacityCardPanel.getLayout()).show(
                panel.m_capacityCardPanel, s );
            return;
        }
    }

    private JPumpCardPanel panel;

    JPumpCardPanel$5( JPumpCardPanel jpumpcardpanel )
    {
        super();
        panel = jpumpcardpanel;
    }
}
