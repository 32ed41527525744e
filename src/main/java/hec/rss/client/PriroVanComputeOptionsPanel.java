/*
 * Lets the user view and edit the rss workspace's compute options plus two application-property
 * flags. buildControls lays out three numeric fields and five checkboxes in a GridBagLayout and
 * wires two buttons to the reset and ROC listeners. Two of the checkboxes are added only when a
 * JVM system property is true. fillPanel copies server values and property flags into the
 * controls. savePanel writes the flags back, fetches a fresh options object, overlays the form
 * values and sends it; the server is reached through the "rss" child workspace on each call, and
 * no options object is kept between calls.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.properties.HECProperties;
import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssComputeOptions;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;

/**
 * Panel to edit RssComputeOptions for PriroVan compute.
 */

@SuppressWarnings("serial")
public class PriroVanComputeOptionsPanel extends DefaultJPanel 
{
	/**
	 * These three fields are package-private so the reset listener PriroVanComputeOptionsPanel$1 can
	 * write default values into them.
	 */
	RmaJIntegerField 	_minPassesText;
	RmaJDecimalField  	_storErrFacText;
	RmaJIntegerField 	_substepsText;
	private RmaJButton		_resetButton;
	private RmaJButton		_rocEditButton;
	private RmaJCheckBox	_saveGCReleaseCheck;
    private Properties _props;
	/**
	 * Its state is kept in application properties under "computeTestingEnabled", not in
	 * RssComputeOptions, and it is shown only when the computeTesting system property is true.
	 */
	private RmaJCheckBox _computeTestingCheck;
	/**
	 * Its state goes to the "computeDebugOutput" application property; it is shown only when
	 * PriroVan.HasComputeEngineDebug is true, but it is still read and written when hidden.
	 */
	private RmaJCheckBox _computeEngineDebugCheck;
	private RmaJCheckBox _noSyHydroRoutingSteps;
	private RmaJCheckBox _invalidGvIsErrorCheck;	
	
	/**
	 * Constructor calls buildControls method.
	 */
	public PriroVanComputeOptionsPanel()
	{
		super();
		buildControls();
	}
	
	/**
	 * Creates gridbagLayout and adds controls to panel.
	 */
	protected void buildControls()
	{
		GridBagConstraints gbc;
		setLayout(new GridBagLayout());
		
		//-----------------------------------------------------------------		
		// Min number compute passes
		//-----------------------------------------------------------------		

		// min compute passes label
		RmaJLabel label = new RmaJLabel("Minimum Number of Compute Passes");
		label.setToolTipText("Increasing the number of compute passes may provide better results with complex downstream operation or large diversions at the expense of additional compute time.");
		gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(15,5,0,5);
		add(label, gbc);	
		
		// min compute passes text box
		_minPassesText = new RmaJIntegerField();
		_minPassesText.setMinValue(2);
		// The same Dimension object is reused for the other two fields, so all three get width 150
		// and the integer field's preferred height.
		Dimension dim = _minPassesText.getPreferredSize();
		dim.width = 150;
		_minPassesText.setPreferredSize(dim);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(15,5,0,5);
		// weightx 1 lets column 1 take spare horizontal width, so the fields stretch while the
		// labels in column 0 keep their size.
		gbc.weightx = 1;
		add(_minPassesText, gbc);
		
		//-----------------------------------------------------------------		
		// storage calc error tolerance		
		//-----------------------------------------------------------------		

		// storage calculation error tolerance label
		label = new RmaJLabel("Error Tolerance Factor for Storage Calculation");
		label.setToolTipText("Recommended Range 0.001 to 0.00000001, reservoirs with outlet capacity that varies rapidly with elevation may require smaller tolerance.");
		gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		add(label, gbc);	
		
		// storage calculation error tolerance text box
		_storErrFacText = new RmaJDecimalField();
		// The lower bound is kept above zero, and it matches the 15 fraction digits set below.
		_storErrFacText.setMinValue(1e-15);
		DecimalFormat format = _storErrFacText.getDecimalFormatter();
		// Fifteen fraction digits let small tolerances such as 0.00000001, the low end of the
		// tooltip's range, be shown in full rather than rounded.
		format.setMaximumFractionDigits(15);
		_storErrFacText.setDecimalFormat(format);
		_storErrFacText.setPreferredSize(dim);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		gbc.weightx = 1;
		add(_storErrFacText, gbc);

		//-----------------------------------------------------------------		
		// Storage Calculation max sub-steps		
		//-----------------------------------------------------------------		
		
		// storage calculation sub-steps label
		label = new RmaJLabel("Max sub-steps for Storage Calculation");
		label.setToolTipText("Additional sub-steps may be required when small error tolerance is used.");
		gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		add(label, gbc);	
		
		// storage calculation sub-steps text box
		_substepsText = new RmaJIntegerField();
		// A floor of 1 so the storage calculation always has at least one sub-step.
		_substepsText.setMinValue(1);
		_substepsText.setPreferredSize(dim);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		gbc.weightx = 1;
		add(_substepsText, gbc);

		//-----------------------------------------------------------------		
		// Save release to guide curve checkbox		
		//-----------------------------------------------------------------
		_saveGCReleaseCheck = new RmaJCheckBox("Save Release to Guide Curve to DSS");
		
		// gbc is reused from the sub-steps field rather than recreated, so each constraint that
		// must differ is set again here; gridwidth 2 spans both columns, and weightx is reset to 0
		// so this row does not compete for width.
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		add(_saveGCReleaseCheck, gbc);

		//-----------------------------------------------------------------		
		// Compute testing options checkbox		
		//-----------------------------------------------------------------
		_computeTestingCheck = new RmaJCheckBox("Enable Compute Testing Options");
		
		gbc.gridx = 0;
		// Row 4 is unused. GridBagLayout leaves no gap for an empty row, and rows 5 and 6 also
		// disappear when their checkboxes are not added.
		gbc.gridy = 5;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		// Boolean.getBoolean is true only when the JVM system property is set to "true", ignoring
		// case (for example -DcomputeTesting=true). The checkbox is still created when hidden, so
		// later calls to it do not hit a null field.
		if(Boolean.getBoolean("computeTesting"))
		{
			add(_computeTestingCheck, gbc);
		}

		//-----------------------------------------------------------------		
		// Compute debug output options checkbox		
		//-----------------------------------------------------------------
		_computeEngineDebugCheck = new RmaJCheckBox("Enable Compute Engine Debug Output");
		
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		// The same system-property gate as above, under its own property name.
		if(Boolean.getBoolean("PriroVan.HasComputeEngineDebug"))
		{
			add(_computeEngineDebugCheck, gbc);
		}
		
		//-----------------------------------------------------------------
		// Do not include System Hydro in Routing Steps Requirement
		//-----------------------------------------------------------------
		_noSyHydroRoutingSteps = new RmaJCheckBox("Do Not Include System Hydropower in Requirement for Number of Routing Steps");
		
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		add(_noSyHydroRoutingSteps, gbc);
		
		_invalidGvIsErrorCheck = new RmaJCheckBox("Invalid value for a Global Variable will stop the compute");
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0505;
		add(_invalidGvIsErrorCheck, gbc);
		
		//--------------------------------------------
		// buttons
		//--------------------------------------------
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		// Fresh constraints, because the reused object carries gridwidth 2 and zero weights;
		// weighty 1 with SOUTHEAST makes this cell take all spare height and pins the buttons
		// bottom right, keeping the rows above at the top.
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		gbc.weightx = 1;
		gbc.weighty = 1;
		add(buttonPanel, gbc);
		
		_resetButton = new RmaJButton("Reset Defaults");

		gbc = new GridBagConstraints();
		// The buttons sit in the inner panel's own grid: reset in column 0, ROC edit in column 1.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		buttonPanel.add(_resetButton, gbc);
		
		// The listener gets this panel so it can reach the package-private fields,
		// getRssRmiWorkspace and setModified.
		_resetButton.addActionListener(new PriroVanComputeOptionsPanel$1(this));
		
		_rocEditButton = new RmaJButton("Edit Global ROC Options");

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		buttonPanel.add(_rocEditButton, gbc);
		
		_rocEditButton.addActionListener(new PriroVanComputeOptionsPanel$2(this));
	}
	
	/**
	 * Package-private so both listeners can use it. It returns null when there is no client
	 * workspace, or whatever getChildWorkspace returns for "rss" cast to RssRmiWorkspace; callers
	 * must check for null.
	 */
	final RssRmiWorkspace getRssRmiWorkspace()
	{
		ClientWorkspace workspace;
		
		// get client workspace...return null if not available
		workspace = ClientApp.Workspace();
		if(workspace == null) 
		{
			return null;
		} 
		else 
		{
			// get res-sim workspace
			return (RssRmiWorkspace)workspace.getChildWorkspace("rss");
		}
	}
	
	/**
	 * Gets name for panel.
	 */
	@Override
	public String getName()
	{
		return "PriroVan Compute";
	}	
	
	public void setProperties(Properties props) 
	{
	    // fillPanel and savePanel read their flags from ClientApp.app().getProperties(), not from
	    // this field.
	    _props = props;
	}
	
	/**
	 * Does nothing.
	 */
	public void refresh()
	{
	}

	/**
	 * Gets RssComputeOptions object from server, sets dialog fields accordingly.
	 */
	public void fillPanel()
	{
		RssRmiWorkspace rmiWorkspace = getRssRmiWorkspace();		
		// Without an rss workspace the controls keep their previous values and the enabled state
		// is left unchanged.
		if(rmiWorkspace == null)
		{
			return;
		}
		RssComputeOptions options = null;
		
		try 
		{
			// get options object from server...
			options = rmiWorkspace.getRssComputeOptions();
		} 
		catch (RemoteException e) 
		{
			StringBuilder message = new StringBuilder("An error occurred while trying to get the PriroVan Compute Options from the server.\n");
			message.append(e.getMessage());
			JOptionPane.showMessageDialog(this, message.toString(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// set form defaults...
		_minPassesText.setValue(options.getMinComputePasses());
		_substepsText.setValue(options.getStorCalcSubSteps());
		_storErrFacText.setValue(options.getStorCalcErrTolFac());
		_saveGCReleaseCheck.setSelected(options.saveReleaseToGuideCurve());
		_noSyHydroRoutingSteps.setSelected(options.noSysHydroRoutingSteps());
		_invalidGvIsErrorCheck.setSelected(options.invalidGlobalVariableIsError());
		HECProperties props = ClientApp.app().getProperties();
		// The same computeTesting gate that decides whether the checkbox is shown, so the stored
		// flag is loaded only when the control is visible.
		if (props != null && 
	          Boolean.getBoolean("computeTesting") )
	    {
	        String compTestEnabled = props.getProp("computeTestingEnabled");
	        // Boolean.parseBoolean gives false for a missing key (null) and for anything other
	        // than "true" ignoring case, so an unset property leaves the box unchecked.
	        _computeTestingCheck.setSelected(Boolean.parseBoolean(compTestEnabled));
	    }
		
        // Unlike the testing flag, this is not gated by the system property, so the hidden debug
        // checkbox is still loaded.
        if (props != null) {
            String dbgEnabled = props.getProp("computeDebugOutput");
            _computeEngineDebugCheck.setSelected(Boolean.parseBoolean(dbgEnabled));
        }
	}
	
	/**
	 * Gets RssComputeOptions object from server, updates options
	 * object with form data and saves back to server.
	 */
	@Override
	public boolean savePanel()
	{
		RssRmiWorkspace workspace;
		RssComputeOptions options;
		// Properties are written before any workspace check, so the two flags are updated even
		// when this method later returns false.
		HECProperties props = ClientApp.app().getProperties();
        if (props != null && 
            Boolean.getBoolean("computeTesting") )
        {             
            props.setProp("computeTestingEnabled", 
                          String.valueOf(_computeTestingCheck.isSelected()));
        }

        if (props != null) 
        {
            props.setProp("computeDebugOutput", 
                          String.valueOf(_computeEngineDebugCheck.isSelected()));
        }

	    ClientWorkspace cworkspace = ClientApp.Workspace();
	    if(cworkspace == null) 
	    {
	        return false;
	    }
	    // The client workspace is marked modified on every save that reaches it, whether or not
	    // any value changed.
	    cworkspace.setModified(true);
	    
		workspace = (RssRmiWorkspace)cworkspace.getChildWorkspace("rss");
		if(workspace == null) 
		{
			// False tells the caller nothing was saved to the server; the property flags above are
			// already written.
			return false;
		}
		
		// Fetches a fresh copy from the server, so option values this panel has no control for go
		// back unchanged. On a RemoteException, getOptions shows its own dialog and returns null.
		options = getOptions();
		
		if(options == null) 
		{
			// Reached when the fetch returns null. Any options without a form control then take
			// RssComputeOptions' initial values.
			options = new RssComputeOptions();
		}
		options.setMinComputePasses(_minPassesText.getValue());
		options.setStorCalcErrTolFac(_storErrFacText.getValue());
		options.setStorCalcSubSteps(_substepsText.getValue());
		options.setSaveReleaseToGuideCurve(_saveGCReleaseCheck.isSelected());
		options.setNoSysHydroRoutingSteps(_noSyHydroRoutingSteps.isSelected());
		options.setInvalidGlobalVariableIsError(_invalidGvIsErrorCheck.isSelected());
		try 
		{
			// A RemoteException here shows a dialog and returns false. The panel's modified flag
			// is not changed on either path.
			workspace.setRssComputeOptions(options);
		}
		catch (RemoteException e) 
		{
			StringBuilder message = new StringBuilder("An error occurred while trying to save the PriroVan Compute Options to the server.\n");
			message.append(e.getMessage());
	        
			JOptionPane.showMessageDialog(this,
					message.toString(), 
					"Error!",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Repeats the workspace lookup instead of taking the workspace from savePanel. It returns null
	 * when either workspace is missing or the remote call fails, and shows an error dialog only in
	 * the last case.
	 */
	private RssComputeOptions getOptions()
	{
		RssRmiWorkspace workspace;
		
		// get client workspace...return null if not available
		ClientWorkspace clientWorkspace = ClientApp.Workspace();
		if(clientWorkspace == null) 
		{
			return null;
		}
		
		// get res-sim workspace
		workspace = (RssRmiWorkspace)clientWorkspace.getChildWorkspace("rss");
		
		if(workspace == null)
		{
			return null;
		}
		
		try 
		{
			// get options from server...
			return workspace.getRssComputeOptions();
		} 
		catch (RemoteException e) 
		{
			StringBuilder message = new StringBuilder("An error occurred while trying to get the PriroVan Compute Options to the server.\n");
			message.append(e.getMessage());
			
			JOptionPane.showMessageDialog(this,	message.toString(), "Error!",JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
