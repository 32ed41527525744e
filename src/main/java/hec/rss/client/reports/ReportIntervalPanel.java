/*
 * Edits a report interval in a card-style panel: a combo box picks the interval type, and each
 * type's card holds its inputs, of which only the seasonal card (a one-column date table) is
 * built. fillPanel copies an interval's dates into the table. savePanel reads them back, checks
 * that they are present and run forward through the year, stores them on a SeasonalReportInterval
 * and swaps that object into the owning editor's selector list. The editor passed to the
 * constructor is used only by savePanel, to reach that list.
 */
package hec.rss.client.reports;

import hec.gui.AbstractEditorPanel;
import hec.heclib.util.HecTime;
import hec.lang.NamedType;
import hec.rss.model.ReportInterval;
import hec.rss.model.SeasonalReportInterval;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;

/**
 * ReportIntervalPanel - Allows the user to setup a custom interval.
 *
 */
public class ReportIntervalPanel extends AbstractEditorPanel {
    /**
     * Holds only the seasonal type string; its items double as card names in _cardPanel, so the
     * selected item names the card to show.
     */
    private RmaJComboBox _intervalTypeCombo;
    private JPanel _cardPanel;
    private JPanel _seasonalPanel;
    private RmaJTable _seasonalTable;
    private CustomIntervalEditor _editor;
    private ReflectMultiListener _listener = new ReflectMultiListener();

    /**
     * Constructor.
     *
     * @param editor editor that owns the interval selector list
     */
    public ReportIntervalPanel(CustomIntervalEditor editor) {
        super();
        _editor = editor;
        buildPanel();
    }

    /**
     * Builds the interval type combo box and the seasonal date table.
     */
    private void buildPanel() {
        setLayout(new GridBagLayout());
        RmaJPanel tmpPnl = new RmaJPanel(new GridBagLayout());
        GridBagConstraints gbc_ = new GridBagConstraints();
        JLabel lbl;
        lbl = new JLabel("Interval Type:");
        lbl.setDisplayedMnemonic('T');
        gbc_.gridx = 0;
        gbc_.gridy = 0;
        gbc_.anchor = GridBagConstraints.NORTHWEST;
        gbc_.fill = GridBagConstraints.NONE;
        gbc_.insets = RmaInsets.insets(5, 5, 0, 5);
        tmpPnl.add(lbl, gbc_);
        _intervalTypeCombo = new RmaJComboBox(new String[]{ReportInterval.seasonalType});
        gbc_ = new GridBagConstraints();
        gbc_.gridx = 1;
        gbc_.gridy = 0;
        gbc_.anchor = GridBagConstraints.NORTHWEST;
        gbc_.fill = GridBagConstraints.HORIZONTAL;
        gbc_.insets = RmaInsets.insets(5, 5, 5, 5);
        gbc_.weightx = 1.0;
        tmpPnl.add(_intervalTypeCombo, gbc_);
        // The handler is named by a string, so renaming intervalTypeAction means changing this
        // string as well.
        _intervalTypeCombo.addActionListener(
                _listener.add(this, _intervalTypeCombo, "intervalTypeAction"));
        gbc_ = new GridBagConstraints();
        gbc_.gridx = 0;
        gbc_.gridy = 0;
        gbc_.anchor = GridBagConstraints.NORTHWEST;
        gbc_.fill = GridBagConstraints.HORIZONTAL;
        gbc_.insets = RmaInsets.insets(0, 0, 0, 0);
        gbc_.weightx = 1.0;
        add(tmpPnl, gbc_);
        _seasonalPanel = new JPanel(new GridBagLayout());
        _seasonalTable = new RmaJTable(this, new String[]{"Date"});
        // Cells hold day-and-month text; savePanel keeps only trimmed entries of exactly five
        // characters, such as 05MAR.
        _seasonalTable.setDateCellEditor(0, "DDMMM", true);
        // fillPanel writes dates from row 0 down and blanks the rows after them.
        _seasonalTable.appendRows(10); // Add 10 rows

        gbc_ = new GridBagConstraints();
        gbc_.gridx = 0;
        gbc_.gridy = 0;
        gbc_.anchor = GridBagConstraints.NORTHWEST;
        gbc_.fill = GridBagConstraints.BOTH;
        gbc_.weightx = 1.0;
        gbc_.weighty = 1.0;
        gbc_.insets = RmaInsets.insets(5, 5, 5, 5);
        _seasonalPanel.add(_seasonalTable.getScrollPane(), gbc_);
        _cardPanel = new JPanel(new CardLayout());
        gbc_ = new GridBagConstraints();
        gbc_.gridx = 0;
        gbc_.gridy = 1;
        gbc_.gridwidth = 2;
        gbc_.weightx = 1.0;
        gbc_.weighty = 1.0;
        gbc_.insets = RmaInsets.INSETS0000;
        gbc_.anchor = GridBagConstraints.CENTER;
        gbc_.fill = GridBagConstraints.BOTH;
        add(_cardPanel, gbc_);
        _cardPanel.setBackground(Color.BLUE);
        // Registered under the same string the combo box shows, which lets intervalTypeAction find
        // this card by the selected item.
        _cardPanel.add(ReportInterval.seasonalType, _seasonalPanel);

    }

    /**
     * Shows the card for the selected interval type.
     */
    private void intervalTypeAction() {
        String action = (String) _intervalTypeCombo.getSelectedItem();

        // A null selection leaves the shown card and the modified flag unchanged.
        if (action != null) {
            CardLayout cl = (CardLayout) _cardPanel.getLayout();
            cl.show(_cardPanel, action);
            setModified(true);
        }
    }

    /**
     * fillPanel- Fills the seasonal table with associated dates.
     *
     * @param obj interval to show
     */
    public void fillPanel(NamedType obj) {
        if (obj instanceof ReportInterval) {
            ReportInterval interval = (ReportInterval) obj;

            // Any other type string leaves both the combo and the table untouched.
            if (interval.getIntervalType().equals(ReportInterval.seasonalType)) {
                _intervalTypeCombo.setSelectedIndex(0);
                SeasonalReportInterval sInterval;

                if (interval instanceof SeasonalReportInterval) {
                    sInterval = (SeasonalReportInterval) interval;
                } else {
                    // A non-seasonal object is replaced by a fresh SeasonalReportInterval carrying
                    // only its name and description; the dates shown are whatever that new
                    // object's getDates returns.
                    sInterval = new SeasonalReportInterval(interval.getName());
                    sInterval.setDescription(interval.getDescription());
                }

                String[] dates = sInterval.getDates();
                // With no dates, the earlier table contents are left in place rather than cleared.
                if (dates == null) {
                    return;
                }

                for (int i = 0; i < dates.length; i++) {
                    _seasonalTable.setCell(dates[i], i, 0);
                }
                // Rows past the last date are blanked so values from a previously shown interval
                // do not linger; for 3 dates in 10 rows, rows 3 through 9 are cleared.
                for (int i = dates.length; i < _seasonalTable.getRowCount(); i++) {
                    _seasonalTable.setCell(null, i, 0);
                }
            }
        }
    }

    @Override
    public String getTabname() {
        return null;
    }

    /**
     * savePanel- Save seasonal report interval if it is a seasonal interval.
     *
     * @param obj interval to save
     * @return false if the entered dates are invalid or obj is not a report interval
     */
    @Override
    public boolean savePanel(NamedType obj) {
        if (obj instanceof ReportInterval) {
            ReportInterval interval = (ReportInterval) obj;

            Object type = _intervalTypeCombo.getSelectedItem();
            if (type.equals(ReportInterval.seasonalType)) {
                SeasonalReportInterval seasonalInterval;
                if (obj instanceof SeasonalReportInterval) {
                    seasonalInterval = (SeasonalReportInterval) obj;
                } else {
                    // A non-seasonal object is wrapped in a new SeasonalReportInterval built from
                    // it, and that new object gets the dates and goes into the selector list.
                    seasonalInterval = new SeasonalReportInterval(interval);
                }

                List dateList = new ArrayList();
                // Commits any cell still being edited, so a date typed but not yet confirmed is
                // included in the read below.
                _seasonalTable.commitEdit(true);

                HecTime thisDate = null;
                for (int i = 0; i < _seasonalTable.getRowCount(); i++) {
                    Object cell = _seasonalTable.getCell(i, 0);
                    if (cell != null && cell instanceof String) {
                        String dateStr = ((String) cell).trim();
                        // Blank rows and entries not of length 5 are skipped without any message.
                        if (dateStr.length() == 5) {
                            HecTime tmpDate = new HecTime();
                            tmpDate.setDate(dateStr);
                            // Each date is compared with the previous accepted one. After 15FEB,
                            // 10FEB fails (same month, smaller day) and 20JAN fails (smaller
                            // month), while 01MAR and a repeated 15FEB pass. Nothing is saved when
                            // a date fails.
                            if (thisDate != null && tmpDate.month() <= thisDate.month() &&
                                    (tmpDate.day() < thisDate.day() || tmpDate.month() < thisDate.month())) {
                                JOptionPane.showMessageDialog(this, "Dates must be consecutive within a year.",
                                        "", JOptionPane.ERROR_MESSAGE);
                                return false;
                            }

                            dateList.add(dateStr);
                            thisDate = new HecTime(dateStr);

                        }
                    }
                }

                String[] dates = new String[dateList.size()];
                System.arraycopy(dateList.toArray(), 0, dates, 0, dateList.size());

                // Checked after the loop, so a table whose every row is blank or malformed is
                // refused with a message and false.
                if (dates.length == 0) {
                    JOptionPane.showMessageDialog(this, "Seasonal Intervals Require at least one date",
                            "Missing Date", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                seasonalInterval.setDates(dates);


                java.util.List itemList = _editor.getSelectorPanel().getSelectorItems();

                // Removing obj and adding the seasonal object swaps a wrapped interval into the
                // list; when obj was already seasonal, the same object is removed and re-added.
                itemList.remove(obj);
                _editor.getSelectorPanel().setSelectionList(itemList);
                _editor.getSelectorPanel().addSelectionItem(seasonalInterval, true);
            }


            // Also reached when another type is selected, in which case nothing is written.
            return true;
        }

        return false;
    }
}
