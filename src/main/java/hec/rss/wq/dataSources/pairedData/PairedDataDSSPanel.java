/*
 * Swing panel for choosing a paired-data record in a DSS file and one curve within it. fillPanel
 * builds a data source for the given DssData through DataSourceFactory, reads its
 * PairedDataContainer and passes it to setDataContainer. setDataContainer copies the record's
 * file, path, units and type into the inherited fields and fills the curve combo from the
 * container's labels or curve count. The stored curve index is selected afterwards, so the combo
 * must already be filled by then. save writes the combo index back to the held PairedCurveData,
 * and changes are announced under the property name PairedData.
 */
package hec.rss.wq.dataSources.pairedData;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;
import hec.rss.wq.dataSources.DataSourceFactory;
import hec.rss.wq.dataSources.dss.BaseDssPanel;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.PairedDataDataSource;
import hec.rss.wq.ui.ParameterMap;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.pairedData.PairedCurveData;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;
import rma.util.RMAUtil;

public class PairedDataDSSPanel extends BaseDssPanel
{

    /**
     * Curve choices; save stores the selected index, not the item text.
     */
    private RmaJComboBox<String> _curveCombo;
    private PairedDataContainer  _pdc;
    /**
     * Set only when fillPanel receives a PairedCurveData; for other data it keeps its earlier
     * value, and save skips the curve write while it is null.
     */
    protected PairedCurveData	_pairedCurveData;
    
    public PairedDataDSSPanel(boolean showEPart)
    {
    	super(showEPart );
    	// Both the D and E parts are locked, even when showEPart makes the E part visible.
    	setEPartEnabled( false );
    	setDPartEnabled( false );
    }
    
    public PairedDataDSSPanel() {
    	this(false);
    }

    /**
     * Set up the panel for a particular DSS data.
     *
     * FillPanel without a parameter map
     * @param dssData
     */
    @Override
    public void fillPanel(DssData dssData) {
    	fillPanel(dssData, null);
    }    
    public void fillPanel(DssData dssData, ParameterMap parameterMap) {
        super.fillPanel(dssData);
        
        if (dssData instanceof PairedCurveData) {
            _pairedCurveData = (PairedCurveData) dssData;
        }
        
        // if the data is available, populate the fields
        PairedDataContainer pairedDataContainer=getPairedDataContainer(dssData, parameterMap);
        if (pairedDataContainer != null) {
            // setDataContainer reads only index 1 of the array, so slot 0 is left null.
            List[] listArray = new List[]{null, List.of(pairedDataContainer)};
            this.setDataContainer(listArray);
        }
        
        Integer curve = getCurve(dssData);
        int combIndex=0;
        // A missing curve defaults to index 0. For example, curve 2 with three items selects the
        // third item, while curve 5 with three items clears the selection.
        if (null!=curve) {
        	combIndex=curve;
        }
        
        if (combIndex < _curveCombo.getItemCount()) { // set combo and notify

            _curveCombo.setSelectedIndex(combIndex);
        } else {  // clear the selection
            _curveCombo.setSelectedIndex(-1);
        }    
    }

	/**
	 * Yields null when the factory's source is not a PairedDataDataSource, which leaves the
	 * panel's record fields unchanged.
	 */
	private PairedDataContainer getPairedDataContainer(Data paths, ParameterMap parameterMap) {
		PairedDataContainer pairedDataContainer = null;
        
        DataSource dataSource =  DataSourceFactory.createDataSource(paths);
        if (dataSource instanceof PairedDataDataSource) {
            PairedDataDataSource pairedDataDataSource = (PairedDataDataSource)dataSource;
            pairedDataContainer = pairedDataDataSource.getPairedData( parameterMap );
        }
        
		return pairedDataContainer;
	}

    private Integer getCurve(Data paths) {
        Integer curve=null;
        
        DataSource dataSource =  DataSourceFactory.createDataSource(paths);
        if (dataSource instanceof PairedDataDataSource) {
            PairedDataDataSource pairedDataDataSource = (PairedDataDataSource)dataSource;
            // No parameter map is passed, so the curve comes straight from the stored data.
            curve = pairedDataDataSource.getCurve(null);
        }
        
		return curve;
	}
    
    
    /**
     * Saves the selected curve to the paired curve data.
     */
    @Override
    public void save() {
        super.save();

        if (null!=_pairedCurveData) {
        	// Stores -1 when nothing is selected.
        	_pairedCurveData.setCurve(_curveCombo.getSelectedIndex());
        }
    }

    @Override
    protected void addAccessoryFields() {
        JLabel curveLabel = WqI18n.create("PairedDataPanel.Label.Curve").createJLabel();
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // A RELATIVE width makes the label the next-to-last cell in its row, and the combo's
        // REMAINDER width ends the row.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(curveLabel, gbc);

        _curveCombo = new RmaJComboBox<String>();
        _curveCombo.setModifiable(true);
        // The prototype sets the combo's preferred width from four characters, whatever the curve
        // labels are.
        _curveCombo.setPrototypeDisplayValue("XXXX");
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        add(_curveCombo, gbc);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // notify listeners when the curve changes
        _curveCombo.addItemListener(this::curveComboChanged);
    }

    private void curveComboChanged(ItemEvent event) {
        // A selection change fires both a deselect and a select event; skipping the deselect gives
        // one notification per change.
        if(ItemEvent.DESELECTED == event.getStateChange()) {
            return;
        }
        firePropertyChange(getPropertyChangeName(), null, _curveCombo.getSelectedItem());
    }

    public int getSelectedCurveIndex() {
        return _curveCombo.getSelectedIndex();
    }

    @Override
    protected void clearPanel() {
        super.clearPanel();
        _pdc = null;
        _curveCombo.setModel(new RmaListModel());
    }

    @Override
    protected void setDataContainer(List[] dataLists) {
      
      // make sure this is what we think it should be
      Object rec = null;
      if (dataLists[1] != null && !dataLists[1].isEmpty()) {
        rec = dataLists[1].get(0);
      }
      if (rec instanceof PairedDataContainer) {
        _pdc = (PairedDataContainer) rec;
        
        HecPairedData pd = new HecPairedData();
        // The fields are updated only when the read returns status 0; otherwise the panel keeps
        // its earlier values and shows no message.
        int st = pd.read(_pdc);
        if (st == 0) {
          setLastSelectedFile(_pdc.fileName);
          setPathName(_pdc.fullName);
          setFileName(_pdc.fileName);
          // Units are shown as the x units and y units joined by a slash.
          setUnits(_pdc.xunits + "/" + _pdc.yunits);
          setDataType(_pdc.xtype);
          firePropertyChange(getPropertyChangeName(), null, _pdc.fullName);
          RMAUtil.setParentModified(this);
          closeSelectorFrame();
          
          setInterpUnits(this.interpretUnits(_pdc.xunits));
          
          RmaListModel curveListModel = new RmaListModel();
          // Without labels, curves are numbered from 1, so numberCurves 3 gives the items 1, 2 and
          // 3.
          if (_pdc.labelsUsed) {
            curveListModel.addAll(_pdc.labels);
          } else {
            for (int i = 0; i < _pdc.numberCurves; i++) {
              curveListModel.addElement(String.valueOf(i + 1));
            }
          }
          _curveCombo.setModel(curveListModel);
          
          // A single curve is selected automatically, which fires the curve change notification.
          if (curveListModel.size() == 1) {
            _curveCombo.setSelectedIndex(0);
          }
        }
      } else {
        // Anything other than a PairedDataContainer in slot 1, including a null or empty list,
        // brings up the wrong-type dialog.
        String s = WqI18n.create("PairedDataPanel.Msg.WrongDssType").getText();
        String t = WqI18n.create("PairedDataPanel.Msg.WrongDssType.Title").getText();
        JOptionPane.showMessageDialog(this, s, t, JOptionPane.PLAIN_MESSAGE);
      }      
    }

    public PairedDataContainer getPairedDataContainer() {
        return _pdc;
    }

    @Override
    protected String getSelectorTitle() {
        return WqI18n.create("PairedDataPanel.ListSelection.Title").getText();
    }

    @Override
    protected String getPropertyChangeName() {
        // Used for both the record change event and the curve change event.
        return "PairedData";
    }
}
