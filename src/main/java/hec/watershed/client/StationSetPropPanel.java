/*
 * A Swing panel that edits station-set drawing properties: the met and observed station colors,
 * whether station names are drawn, and the name font. The constructor builds the controls and then
 * fills them from the data object. savePanel copies the control values back into that object and
 * then tells it to save, so edits persist only through savePanel.
 */
package hec.watershed.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJFontButton;
import rma.swing.RmaJPanel;

/**
* Panel for station set drawing properties (colors, station name and font).
*/
public class StationSetPropPanel extends RmaJPanel
{
   
    RmaJCheckBox drawNameCB;
    RmaJFontButton nameFontBtn;

	RmaJColorComboBox metStationColorCombo;
    RmaJColorComboBox obsStationColorCombo;
   
	/**
	 * Data being edited; when null, fillPanel and savePanel do nothing.
	 */
	StationSetDrawPropData  m_data = null;

	//---------------------------------------------------- StationSetPropPanel...
	public StationSetPropPanel( StationSetDrawPropData data)
	{
		m_data = data;
		buildControls();
		fillPanel();
	}

	//------------------------------------------------------------ buildControls...
	private void buildControls()
	{

		// Labels sit in column 0 and color combos in column 1 for rows 0 and 1, then a bordered
		// subpanel in row 2 spans both columns.
		setLayout(new java.awt.GridBagLayout());

       JLabel metStationLabel = new JLabel("Met Station Color:");
        add(metStationLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0));
  
        metStationColorCombo = new RmaJColorComboBox();
        // Custom colors are enabled so the user is not limited to the combo's preset list.
        metStationColorCombo.setAllowsCustomColor(true);
        metStationColorCombo.setModifiable(true);

        add(metStationColorCombo, new GridBagConstraints(1, 0, 1, 1,
            0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            RmaInsets.INSETS5505, 0, 0));

        JLabel obsStationlabel = new JLabel("Observed Station Color:");
        add(obsStationlabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500,
            0, 0));
            
        obsStationColorCombo = new RmaJColorComboBox();
        obsStationColorCombo.setAllowsCustomColor(true);
        obsStationColorCombo.setModifiable(true);

        add(obsStationColorCombo, new GridBagConstraints(1,1, 1, 1,
            0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            RmaInsets.INSETS5505, 0, 0));
        
	    JPanel tempPanel = new JPanel(new GridBagLayout());
		tempPanel.setBorder(BorderFactory.createEtchedBorder());
		// A grid width of 2 and weights of 1 give the subpanel the leftover space, which keeps the
		// color rows packed at the top left.
		add(tempPanel, new GridBagConstraints(0,2,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, RmaInsets.INSETS5555,0,0));

		// draw name option
		drawNameCB = new RmaJCheckBox("Draw Station Name");
		GridBagConstraints  gbc = new GridBagConstraints();
		gbc.gridx=0; gbc.gridy=0; gbc.anchor=GridBagConstraints.NORTHWEST; gbc.fill=GridBagConstraints.NONE;
		gbc.weightx=0; gbc.insets=RmaInsets.INSETS5550;
		tempPanel.add(drawNameCB, gbc);

			// name Font...
		nameFontBtn = new RmaJFontButton("Font...");
		gbc = new GridBagConstraints();
		gbc.gridx=1; gbc.gridy=0; gbc.anchor=GridBagConstraints.NORTHWEST; gbc.fill=GridBagConstraints.NONE;
		// Weight 1 on the font button gives it the spare width, keeping the check box and the
		// button together on the left.
		gbc.weightx=1; gbc.insets=RmaInsets.INSETS5555;
		tempPanel.add(nameFontBtn, gbc);
		
		
	}

	//------------------------------------------------------------- fillPanel...
	public void fillPanel()
	{
		if( m_data==null)
		{
			return;
		}

		drawNameCB.setSelected( m_data.isDrawName());
		nameFontBtn.setFont( m_data.getNameFont());
		
        
        metStationColorCombo.setSelectedColor(m_data.getMetStationColor());
		obsStationColorCombo.setSelectedColor(m_data.getObservedStationColor());

	}

	//------------------------------------------------------------- savePanel...
	public void savePanel()
	{
		if(m_data != null)
		{
			m_data.setDrawName( drawNameCB.isSelected());
			m_data.setNameFont( nameFontBtn.getFont());
			

            m_data.setMetStationColor( metStationColorCombo.getSelectedColor());
            m_data.setObservedStationColor( obsStationColorCombo.getSelectedColor());


			m_data.save();
		}
	}


}
