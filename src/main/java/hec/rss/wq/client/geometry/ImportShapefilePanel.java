/*
 * Builds a Swing form for importing a shapefile: a file field on the first row, then a titled
 * sub-panel where the user picks which attribute columns hold the river, reach and stream station
 * values. The three combo boxes start empty. ShapeFileChooserField fills them with the chosen
 * file's column names, so they and the default names are package-visible. Callers read the result
 * through the getters, which return the selected column text or null. A trailing empty label takes
 * up the spare height so the rows stay at the top.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.ui.FileChooserField;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

public class ImportShapefilePanel extends JPanel
{
    /**
     * Each default column name comes from a JVM system property and falls back to the literal when
     * the property is unset. ShapeFileChooserField selects a default only when the file has a
     * column with exactly that name and the combo's earlier choice is not in the new list.
     */
    static final String defaultRiverColumn = System.getProperty("WqGeo.ShpImport.RiverCol", "River");
    static final String defaultReachColumn = System.getProperty("WqGeo.ShpImport.ReachCol", "Reach");
    static final String defaultStreamStationColumn = System.getProperty("WqGeo.ShpImport.StreamStationCol", "River Stat");
    /**
     * Created in initComponents, so every path accessor relies on the constructor having run
     * first.
     */
    private FileChooserField _fileChooserField;
    /**
     * Package-visible so ShapeFileChooserField can swap in a model built from the loaded file's
     * columns.
     */
    RmaJComboBox<String> _riverFieldComboBox;
    RmaJComboBox<String> _reachFieldComboBox;
    RmaJComboBox<String> _streamStationComboBox;

    public ImportShapefilePanel()
    {
        super();
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new GridBagLayout());
        JLabel lbl = WqI18n.create("Geo.ImportShpFilePanel.Label.ShapeFile").createJLabel();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // RELATIVE for both gridx and gridy places each component just after the previous one in
        // the same row.
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(lbl, gridBagConstraints);

        // The field gets this panel so that, after a file is picked, it can refill the three
        // column combo boxes below.
        _fileChooserField = new ShapeFileChooserField(this);
        lbl.setLabelFor(_fileChooserField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER closes the row, so the next component added to this container starts on a new
        // row.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(_fileChooserField, gridBagConstraints);

        // The sub-panel has its own GridBagLayout, so its label/combo rows are laid out apart from
        // the outer rows.
        JPanel jpanel = new JPanel(new GridBagLayout());
        
        jpanel.setBorder(BorderFactory.createTitledBorder(WqI18n.create("Geo.ImportShpFilePanel.Title.SelectColumnPanel").getText()));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        // NORTHWEST keeps the group at the top left when the panel is taller than its contents.
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(jpanel, gridBagConstraints);

        lbl = WqI18n.create("Geo.ImportShpFilePanel.Label.River").createJLabel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(lbl, gridBagConstraints);

        // The box starts with no items, so the getters return null until a shapefile has been
        // chosen.
        _riverFieldComboBox = new RmaJComboBox();
        lbl.setLabelFor(_riverFieldComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(_riverFieldComboBox, gridBagConstraints);

        lbl = WqI18n.create("Geo.ImportShpFilePanel.Label.Reach").createJLabel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(lbl, gridBagConstraints);

        _reachFieldComboBox = new RmaJComboBox();
        lbl.setLabelFor(_reachFieldComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(_reachFieldComboBox, gridBagConstraints);

        lbl = WqI18n.create("Geo.ImportShpFilePanel.Label.StreamStation").createJLabel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(lbl, gridBagConstraints);

        _streamStationComboBox = new RmaJComboBox();
        lbl.setLabelFor(_streamStationComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        jpanel.add(_streamStationComboBox, gridBagConstraints);
        
        // Only this filler has a nonzero weighty. All extra vertical space therefore goes to it,
        // and the rows above keep their natural heights instead of spreading out.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.001;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        add(new JLabel(), gridBagConstraints);
    }

    public void setStartPath(String startPath)
    {
        _fileChooserField.setDefaultPath(startPath);
    }

    public File getShapefilePath()
    {
        return new File(_fileChooserField.getPath());
    }

    /**
     * A null path leaves the current text in place rather than clearing it.
     */
    public void setShapefilePath(String path)
    {
    	if (path != null)
    	{
    		_fileChooserField.setText(path);
    	}
    }

    /**
     * Returns null while nothing is selected, for example before any file has been picked.
     * Otherwise it returns the selected item's text.
     */
    public String getRiverColumnName()
    {
        Object obj = _riverFieldComboBox.getSelectedItem();
        return obj != null ? obj.toString() : null;
    }

    public String getReachColumnName()
    {
        Object obj = _reachFieldComboBox.getSelectedItem();
        return obj != null ? obj.toString() : null;
    }

    public String getStreamStationColumnName()
    {
        Object obj = _streamStationComboBox.getSelectedItem();
        return obj != null ? obj.toString() : null;
    }

    /**
     * If the combo box accepts this name, a later file choice keeps it when the new column list
     * contains it. Otherwise that refill falls back to defaultRiverColumn.
     */
    public void setRiverColumnName(String name)
    {
        _riverFieldComboBox.setSelectedItem(name);
    }

    public void setReachColumnName(String name)
    {
        _reachFieldComboBox.setSelectedItem(name);
    }

    /**
     * Sets the stream station selection; the matching getter is getStreamStationColumnName.
     */
    public void setStationColumnName(String name)
    {
        _streamStationComboBox.setSelectedItem(name);
    }
}
