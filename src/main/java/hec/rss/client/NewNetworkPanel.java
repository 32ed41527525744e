/*
 * Provides a wizard page where the user names and describes a new network, laid out as a bold
 * title above a ManagerChooserPanel. That chooser holds both the entered identifier and the list
 * of existing identifiers. isValidPanel checks the entered name against that list, and the name
 * and description accessors delegate to the chooser so its state is the single source of values.
 * setManagerType passes the manager and location details straight through to the chooser.
 */
package hec.rss.client;

import hec.client.IdentifierTableModel;
import hec.gui.WizardPanel;
import hec.io.Identifier;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

public class NewNetworkPanel extends WizardPanel 
{
	/**
	 * Built in buildControls, which the constructor calls; all delegating methods below rely on it
	 * being non-null.
	 */
	ManagerChooserPanel _managerChooserPanel;
	int _mode;
    public static final String PANEL_NAME = "NewNetwork";

    private RmaJTextField _watershedNameTxt;

	private JLabel _panelTitle;
	
	/** Creates a new instance of NewNetworkPanel */
	public NewNetworkPanel() 
	{
		super(new GridBagLayout());
		buildControls();
	}
	
	protected void buildControls()
	{
		_panelTitle = new JLabel("Set New Network Name and Description");
		Font font = _panelTitle.getFont();
		_panelTitle.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		GridBagConstraints gbc = new GridBagConstraints(); // REUSED
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		// The title occupies the full first row and grows only in width.
		add(_panelTitle, gbc);

		_managerChooserPanel = new ManagerChooserPanel(3, 129L);
		gbc = new GridBagConstraints(); // REUSED
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = .5; 
		gbc.weighty = .5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(4, 4, 4, 4);
		// In row 1 with BOTH fill and nonzero weights, the chooser absorbs the page's spare width
		// and height.
		add(_managerChooserPanel, gbc);
		
	}

	 protected IdentifierTableModel createDefaultTableModel(Vector list, int mode)
	  {
		 return new IdentifierTableModel(list, mode);
	  }

    public void setManagerType(String managerType, String locationPathName, String identifierType, String identifierName)
     {
    	 _managerChooserPanel.setManagerType(managerType, locationPathName, identifierType, identifierName);
     }

    public String getPanelName() {
    	return PANEL_NAME;
    }

    public boolean isValidPanel() {
        String modelDataName = getNewNetworkName();
        // Rejects a null name or one that is blank after trimming, then shows an error and returns
        // false.
        if ( modelDataName == null || modelDataName.trim().length() <= 0)
        {
            JOptionPane.showMessageDialog(this, "A valid name must be provided for the new network.",  "No Valid Name Error", JOptionPane.ERROR_MESSAGE);
           
        	return false;
        }
    	
        //now make sure no other network already has this name
        Vector modelIdentifiers = _managerChooserPanel.getTableIdentifierList();
        int memberCnt = modelIdentifiers.size(); 
        for (int i = 0; i < memberCnt; i++)
        {
        	// Each list entry is cast to Identifier. Entries with null or blank names are ignored
        	// in the comparison.
        	Identifier identifier = (Identifier)modelIdentifiers.get(i);
        	String name = identifier.getName();
        	if ( name != null && name.trim().length() > 0)
            {
        		// A case-insensitive equality check, so "River" collides with an existing "river".
        		// Choosing No or closing the prompt returns false. Choosing Yes continues scanning
        		// the remaining entries.
        		if ( modelDataName.equalsIgnoreCase(name) )
                {
        			if (JOptionPane.showConfirmDialog(this,  
        					"<html>A network already exists with this the name: <b>" + name + ".</b>   Continue on and overwrite this file?</html>",  
        					"Duplicate Name", 
        					 JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        			{
        				return false;
        			}
                }

            }
        }
        
      return true;
    }

    public String getNewNetworkName()
    {
    	// The value is fetched from the chooser's current identifier on each call rather than
    	// stored in this panel.
    	return  _managerChooserPanel.getIdentifier().getName();
    }
    public String getNewNetworkDescription()
    {
    	return  _managerChooserPanel.getIdentifier().getDescription();
    }
    public void setNetworkName(String newName)
    {
    	_managerChooserPanel.setName(newName);
    }
    public void setNetworkDescription(String newDesc)
    {
    	_managerChooserPanel.setDescription(newDesc);
    }
    
	/**
	 * Performs no work and returns true unconditionally.
	 */
	public boolean createNewNetwork()
	{
		return true;
	}

}
