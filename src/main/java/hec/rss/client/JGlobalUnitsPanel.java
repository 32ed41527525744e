/*
 * Edits the workspace-wide start of the water year as a day-and-month text field. setData must be
 * called first to supply the remote workspace. fillPanel reads the start date over RMI and shows
 * its day and month, and savePanel sends the field text back. A RemoteException on either path is
 * printed to the console: fillPanel then leaves the field empty and savePanel returns false.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.rss.RssRmiWorkspace;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJCalendarField;

public class JGlobalUnitsPanel extends DefaultJPanel
{
    private int _unitType;
    private HecTime _waterYear;
    private RssRmiWorkspace _wksp;

    JLabel unitsLbl = new JLabel("Unit System");
    JLabel waterYearLbl = new JLabel("Start of Water Year");
    JComboBox unitsCombo = new JComboBox();
    /**
     * The field uses the five-character DDMMM pattern and starts empty.
     */
    RmaJCalendarField waterYearTxt = new RmaJCalendarField("DDMMM", "");

    public JGlobalUnitsPanel()
    {
        Insets insets = new Insets(5, 5, 0, 0);
        Insets insets5555 = new Insets(5, 5, 5, 5);
        setLayout(new GridBagLayout());

        //Add controls to the panel
        add(waterYearLbl, new RmaGridBagConstraints(0, 1, 1, 1, 0, 1,
             RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.NONE, insets, 0, 0));
        // The field fills horizontally but stops 200 pixels short of the right edge because of its
        // right inset.
        add(waterYearTxt, new RmaGridBagConstraints(1,1,1,1,1,1,
             RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL,new Insets(5, 5, 5, 200),0,0));
        setName("PriroVan Options");

        // Each mnemonic moves focus to the component given to setLabelFor.
        unitsLbl.setDisplayedMnemonic('U');
        unitsLbl.setLabelFor(unitsCombo);

        waterYearLbl.setDisplayedMnemonic('S');
        waterYearLbl.setLabelFor(waterYearTxt);

    }

    public void setData(RssRmiWorkspace wksp)
    {
        _wksp = wksp;
    }

    public void fillPanel()
    {
        // Clearing first means a failed remote read leaves an empty field rather than stale text.
        clearPanel();

        try
        {
            _waterYear = _wksp.getStartOfWaterYear();
        }
        catch(RemoteException ex)
        {
            System.out.println("Error getting global workspace data!");
            System.out.println(ex.getMessage());
            return;
        }
        String hecTimeStr = _waterYear.date(104);
        // keep only the day and month part
        hecTimeStr = hecTimeStr.substring(0,5);
        waterYearTxt.setText(hecTimeStr);
    }

    public void clearPanel()
    {
        waterYearTxt.setText("");
    }

    public void refresh()
    {
    }

    public boolean savePanel()
    {
        try
        {
            // The raw field text is passed as is; no parsing happens in this panel.
            _wksp.setStartOfWaterYear(waterYearTxt.getText());
            return true;
        }
        catch (RemoteException ex)
        {
            System.out.println("Error Saving RSS Global Units");
            System.out.println(ex.getMessage());
            return false;
        }
    }
}
