/*
 * Modal dialog that lets the user pick another mass injection site to copy from. The constructor
 * builds the controls, wires the OK and Cancel buttons, then fills the combo box. That order
 * matters because the listener and fill steps use the button panel and combo box that
 * buildControls creates. Once the dialog is hidden, the caller reads isCanceled and
 * getCopyFromSite.
 */
package hec.rss.wq.client.massinjection;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.list.RmaListModel;

@SuppressWarnings("serial")
public class CopyFromSiteDialog extends RmaJDialog
{
    private RmaJComboBox<MassInjectionSite>    _sitesCombo;
    private ButtonCmdPanel 	_cmdPanel;
    private WQMassInjectionSite _site;
    /**
     * False until a button sets it; package-private, and read by callers through isCanceled.
     */
    boolean _canceled;
    
    public CopyFromSiteDialog( Window parent, List<? extends MassInjectionSite>	sites, WQMassInjectionSite site )
    {
        super( parent, true );
        _site = site;
        buildControls();
		addListeners();
		fillForm( sites, site );
        pack();
        setLocationRelativeTo( parent );
     }

    private void buildControls()
    {
        getContentPane().setLayout( new GridBagLayout() );
        setTitle( WqI18n.create("MI.CopyMassInjectDialog.Title").getText() );
        JLabel label = WqI18n.create("MI.CopyMassInjectDialog.Label.Copy").createJLabel();
        GridBagConstraints constraints = new GridBagConstraints();

        // label
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        getContentPane().add( label, constraints );
        
        _sitesCombo = new RmaJComboBox<MassInjectionSite>();
        // Ties the label to the combo box for accessibility and mnemonic focus.
        label.setLabelFor( _sitesCombo );
        
         
        // sites combo box
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the first row, so the button panel added next starts a new one.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.0;
        // As the only nonzero vertical weight, this row takes nearly all extra height, which keeps
        // the button row at the bottom.
        constraints.weighty = 0.001;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        getContentPane().add(_sitesCombo, constraints);
        
        // CommandPanel with OK and Cancel buttons
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5555;
        getContentPane().add(_cmdPanel, constraints);
    }

    
    private void addListeners()
    {
        _cmdPanel.addCmdPanelListener( new ButtonCmdPanelListener(){
            @Override
            public void buttonCmdActionPerformed(ActionEvent evt)
            {
            	// Both buttons only record the choice and hide the dialog; hiding ends the
            	// blocking setVisible(true) call of whoever showed this modal dialog.
            	switch(evt.getID())
                {
            		case ButtonCmdPanel.CANCEL_BUTTON:
            			_canceled = true;
            			setVisible( false );
            			break;
            		case ButtonCmdPanel.OK_BUTTON:
            			_canceled = false;
            			setVisible( false );
            			break;
                }
            }
        } );
    }

    public boolean isCanceled()
    {
    	return _canceled;
    }
    
    public WQMassInjectionSite getCopyFromSite()
    {
    	// The cast relies on the listed sites being WQMassInjectionSite instances.
    	return (WQMassInjectionSite)_sitesCombo.getSelectedItem();
    }

    
	private void fillForm( List<? extends MassInjectionSite> sites, WQMassInjectionSite sitePanel )
	{
		List<MassInjectionSite> list = new ArrayList<MassInjectionSite>( sites );
		// Removes the site being edited from a copy, so it cannot be chosen as its own source and
		// the caller's list is untouched; remove compares with equals.
		list.remove( sitePanel );
		RmaListModel model = new RmaListModel(true,list);
		_sitesCombo.setModel( model );
		// With exactly one candidate it is preselected; with more, the initial selection is left
		// to the model.
		if( model.getSize() == 1 )
		{
			_sitesCombo.setSelectedIndex( 0 );
		}
	}


}
