/*
 * Lets the user edit a water-quality dispersion coefficient either as one global value or per
 * reach, with reach values held constant or linearly interpolated between lower-end and upper-end
 * values. buildControls lays out two groups of radio buttons, the global field and a four-column
 * reach table, and the listeners added afterwards keep enablement and cell editability in step
 * with the radios. fillPanel loads a DispersionSetManager through a ManagerProxyWrapper, sets the
 * radios from its ReachDispersionSettings and builds the table model. savePanel writes the radio
 * choices, the global value and the table's reach values back into that manager's settings and
 * marks the manager modified.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import hec.clientapp.model.ManagerProxy;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.dispersionCoeff.DispersionSetManager;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.dispersion.ReachDispersionSettings;
import hec.wqenginecore.dispersion.ReachDispersionType;
import hec.wqenginecore.dispersion.ValueByReachType;
import hec.wqengineimpl.dispersion.WQDispersionCoefSettings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;

public class ReachPanel
	extends AbstractEditorPanel
{
	private static final Logger logger = Logger.getLogger(DispersionCoefEditor.class.getName());
	/**
	 * Column indices shared by the header array, the table model and isCellEditable; with
	 * DISPERSION_COLUMN = 1 the derived lower and upper end columns are 2 and 3, which fits the
	 * four-slot header array.
	 */
	protected static final int REACH_COLUMN = 0;
	protected static final int DISPERSION_COLUMN = 1;
	protected static final int LOWER_END_COLUMN = DISPERSION_COLUMN + 1;
	protected static final int UPPER_END_COLUMN = LOWER_END_COLUMN + 1;
	
	private String _tabName;
	private JRadioButton _globalRadio;
	private RmaJDecimalField _globalCoefFld;
	JRadioButton _byReachRadio;
	private EnabledJPanel _byReachPanel;
	JRadioButton _constantRadio;
	JRadioButton _interpolatedRadio;
	private RmaJTable _reachTable;
	/**
	 * Set only by fillPanel after a manager loads, and reset to null at the start of each fill, so
	 * savePanel has nothing to write until a load succeeds.
	 */
	private DispersionSetManager _currentDispersionSet;
	private DispersionReachTableModel _tableModel;
	/**
	 * Read from the system property Dispersion.Reach.Precision; Integer.getInteger falls back to 3
	 * when the property is unset or not an integer.
	 */
	private Integer _precision;
	private DispersionCoefEditor _editor;
	
	public ReachPanel(DispersionCoefEditor editor)
	{
		super(new GridBagLayout());
		_editor = editor;
		buildControls();
		addListeners();
	}
	
	private void buildControls()
	{
		_precision = Integer.getInteger("Dispersion.Reach.Precision", 3);
		
		_tabName = WqI18n.create("Dispersion.ReachPanel.TabName").getText();
		
		JPanel thePanel;
		JPanel radioPanel;
		
		GridBagConstraints gbc = new GridBagConstraints();
		// A gridx/gridy of RELATIVE places each component after the previous one. REMAINDER
		// ends the row, so the next add starts a new row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		// Top row holding the global and by-reach controls; the variable is reused further down
		// for the inner panel of constant/interpolated radios.
		thePanel = new JPanel(new GridBagLayout());
		this.add(thePanel, gbc);
		
		_globalRadio = WqI18n.create("Dispersion.ReachPanel.Radio.Global").createJRadioButton();
		_globalRadio.setSelected(true);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		thePanel.add(_globalRadio, gbc);
		
		_globalCoefFld = new RmaJDecimalField();
		_globalCoefFld.setPrecision(_precision);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		thePanel.add(_globalCoefFld, gbc);
		
		_byReachRadio = WqI18n.create("Dispersion.ReachPanel.Radio.ByReach").createJRadioButton();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		thePanel.add(_byReachRadio, gbc);
		
		_byReachPanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 20, 0, 0);
		thePanel.add(_byReachPanel, gbc);
		
		// Left column of the by-reach area; the constant and interpolated radios are added here,
		// and the equation image goes in radioPanel beside it.
		thePanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		_byReachPanel.add(thePanel, gbc);
		
		radioPanel = new EnabledJPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.01D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		_byReachPanel.add(radioPanel, gbc);
		
		String equationImageResource = WqI18n.create("Dispersion.ReachPanel.Label.Equation").getText();
		ImageIcon equation = null;
		try
		{
			// getResource returns null when the named resource is missing, and ImageIO.read then
			// throws IllegalArgumentException, which is why that exception is caught alongside
			// IOException.
			BufferedImage img = ImageIO.read(getClass().getClassLoader().getResource(equationImageResource));
			equation = new ImageIcon(img);
		}
		catch (IOException | java.lang.IllegalArgumentException ex)
		{
			// On failure equation stays null, so the label is created with no icon and the layout
			// still builds.
			logger.log(Level.SEVERE, "Exception loading image " + equationImageResource, ex);
		}
		JLabel equationLbl = new JLabel(equation);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.weighty = 0.001D;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5, 55, 0, 5);
		radioPanel.add(equationLbl, gbc);
		
		_constantRadio = WqI18n.create("Dispersion.ReachPanel.Radio.ReachConstant").createJRadioButton();
		_constantRadio.setSelected(true);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		thePanel.add(_constantRadio, gbc);
		
		_interpolatedRadio = WqI18n.create("Dispersion.ReachPanel.Radio.ReachInterpolated").createJRadioButton();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.001D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		thePanel.add(_interpolatedRadio, gbc);
		
		String[] columnHeaders = new String[4];
		columnHeaders[REACH_COLUMN] = WqI18n.create("Dispersion.ReachPanel.Header.Reach").getText();
		columnHeaders[DISPERSION_COLUMN] = WqI18n.create("Dispersion.ReachPanel.Header.Dispersion").getText();
		columnHeaders[LOWER_END_COLUMN] = WqI18n.create("Dispersion.ReachPanel.Header.LowerEnd").getText();
		columnHeaders[UPPER_END_COLUMN] = WqI18n.create("Dispersion.ReachPanel.Header.UpperEnd").getText();
		
		_reachTable = new RmaJTable(this, columnHeaders)
		{
			// Editability follows the radios: nothing is editable unless by-reach is selected; the
			// dispersion column only in constant mode; the lower and upper end columns only in
			// interpolated mode; the reach column never.
			@Override
			public boolean isCellEditable(int row, int column)
			{
				if (!_byReachRadio.isSelected())
				{
					return false;
				}
				if (column == DISPERSION_COLUMN && _constantRadio.isSelected())
				{
					return true;
				}
				if (column == LOWER_END_COLUMN || column == UPPER_END_COLUMN)
				{
					if (!_interpolatedRadio.isSelected())
					{
						return false;
					}
					return true;
				}
				return false;
			}
			@Override
			public Dimension getPreferredScrollableViewportSize() 
			{
				Dimension dim = super.getPreferredScrollableViewportSize();
				// Asks for exactly ten rows of height; after the +5 below, a default row height of
				// 16 gives 10 * 21 = 210 pixels.
				dim.height = 10*getRowHeight();
				return dim;
			}
		};
		// Empty model so the table has columns before any set is loaded; fillPanel replaces it.
		_reachTable.setModel(new DispersionReachTableModel(null));
		_reachTable.removePopupMenuInsertAppendOnly();
		_reachTable.removePopupMenuSumOptions();
		_reachTable.setRowHeight(_reachTable.getRowHeight() + 5);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		this.add(_reachTable.getScrollPane(), gbc);
		
		// Each group makes its two radios mutually exclusive; the groups are independent, so the
		// constant/interpolated choice is kept while global is selected.
		ButtonGroup globalByReachGroup = new ButtonGroup();
		globalByReachGroup.add(_byReachRadio);
		globalByReachGroup.add(_globalRadio);
		
		ButtonGroup constInterpGroup = new ButtonGroup();
		constInterpGroup.add(_constantRadio);
		constInterpGroup.add(_interpolatedRadio);
		
		// Applies the initial enablement here because the listeners are only attached after
		// buildControls returns.
		radioAction();
		_reachTable.repaint();
	}
	
	/**
	 * Scope radios go to radioAction, which toggles enablement; mode radios go to
	 * interpRadioAction, which only repaints, since editability is decided per cell in
	 * isCellEditable.
	 */
	private void addListeners()
	{
		_globalRadio.addActionListener((e) -> 
		{
			radioAction();
		});
		
		_byReachRadio.addActionListener((e) -> 
		{
			radioAction();
		});
		
		_constantRadio.addActionListener((e) -> 
		{
			interpRadioAction();
		});
		
		_interpolatedRadio.addActionListener((e) -> 
		{
			interpRadioAction();
		});
	}
	
	private void interpRadioAction()
	{
		// Commits any open cell edit before the set of editable columns changes, so a value being
		// typed is stored in the model rather than left in an editor for a column that is now
		// read-only.
		_reachTable.commitEdit(true);
		_reachTable.repaint();
	}
	
	private void radioAction()
	{
		// Global selected enables the global field and disables the by-reach panel, and the
		// reverse for by-reach; the repaint refreshes cells whose editability depends on this
		// choice.
		boolean enabled = _globalRadio.isSelected();
		_globalCoefFld.setEnabled(enabled);
		_byReachPanel.setEnabled(!enabled);
		_reachTable.repaint();
	}
	
	@Override
	public String getTabname()
	{
		return _tabName;
	}
	
	/**
	 * Only a ManagerProxyWrapper whose proxy loads a manager with a non-null set fills the
	 * controls; any other input leaves the previous control values in place while clearing the
	 * current set.
	 */
	public void fillPanel(NamedType nt)
	{
		_currentDispersionSet = null;
		if (nt instanceof ManagerProxyWrapper)
		{
			setEnabled(true);
			ManagerProxyWrapper wrapper = (ManagerProxyWrapper)nt;
			ManagerProxy proxy = wrapper.getManagerProxy();
			DispersionSetManager reachMgr = (DispersionSetManager)proxy.loadManager(null, null);
			if (reachMgr != null)
			{
				_currentDispersionSet = reachMgr;
				WQDispersionCoefSettings theSet = reachMgr.getSet();
				if (theSet != null)
				{
					ReachDispersionSettings reachStng = theSet.getReachSettings();
					ReachDispersionType dispType = reachStng.getDispersionType();
					if (ReachDispersionType.BY_REACH == dispType)
					{
						// doClick fires the radio's action listeners as a user click would, so the
						// enablement and commit logic runs during loading as well.
						_byReachRadio.doClick(0);
					}
					else
					{
						_globalRadio.doClick(0);
					}
					ValueByReachType valType = reachStng.getValueByReachType();
					if (ValueByReachType.LINEAR_INTERP == valType)
					{
						_interpolatedRadio.doClick(0);
					}
					else
					{
						_constantRadio.doClick(0);
					}
					// Called again after both doClick calls so enablement reflects the final scope
					// choice.
					radioAction();
					_globalCoefFld.setValue(reachStng.getGlobalValue());
					_tableModel = new DispersionReachTableModel(_currentDispersionSet);
					_reachTable.setModel(_tableModel);
					setTableEditors();
					// Loading values through the controls is not counted as a user edit.
					setModified(false);
				}
			}
		}
	}
	
	private void setTableEditors()
	{
		//set up the double cell editors to have precision of 3 decimal-digits
		for (int i = DISPERSION_COLUMN; i < _reachTable.getColumnCount(); i++)
		{
			_reachTable.setDoubleCellEditor(i);
			_reachTable.setColumnPrecision(i, 3); 
		}

		_reachTable.setUnitsHeaderRenderer();
	}
	
	@Override
	public boolean savePanel(NamedType nt)
	{
		// A NamedType that is itself a DispersionSetManager takes priority over the set loaded by
		// fillPanel; with neither present nothing is written and true is still returned.
		DispersionSetManager mgr = _currentDispersionSet;
		if (nt instanceof DispersionSetManager)
		{
			mgr = (DispersionSetManager)nt;
		}
		if (mgr == null)
			return true;
		// Commits an open cell edit first so the reach values read from the model below include
		// it.
		_reachTable.commitEdit(true);
		WQDispersionCoefSettings theSet = mgr.getSet();
		ReachDispersionSettings rds = theSet.getReachSettings();
		
		if (_byReachRadio.isSelected())
		{
			rds.setDispersionType(ReachDispersionType.BY_REACH);
		}
		else
		{
			rds.setDispersionType(ReachDispersionType.GLOBAL);
		}

		if (_interpolatedRadio.isSelected())
		{
			rds.setValueByReachType(ValueByReachType.LINEAR_INTERP);
		}
		else
		{
			rds.setValueByReachType(ValueByReachType.CONSTANT);
		}
		// The global value is saved whichever scope is selected, so switching back to global later
		// keeps it.
		rds.setGlobalValue(_globalCoefFld.getValue());
		// The table model exists only after a successful fillPanel; otherwise the settings keep
		// their existing reach values.
		if (this._tableModel != null)
		{
			rds.setReachValues(this._tableModel.getReachValues());
		}
		
		setModified(false);
		// Clears the panel's own flag and marks the manager modified, handing responsibility for
		// the change to the manager.
		mgr.setModified(true);
		return true;
	}
	
	@Override
	public void setEnabled(boolean state)
	{
		super.setEnabled(state);
		// After the general enable, radioAction sets the global field and by-reach panel again
		// from the radios.
		if (state == true)
		{
			radioAction();
			_reachTable.repaint();
		}
	}
}
