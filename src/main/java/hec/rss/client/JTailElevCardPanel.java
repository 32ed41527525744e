/*
 * Edits the tailwater elevation held by a tree node's element, or by that element's function.
 * Three check boxes pick the sources the label calls "highest elevation from": a constant
 * elevation, a downstream junction or reservoir, and a stage-flow rating curve; each box enables
 * its own editor. createControls builds the grid once, fillPanel copies the TailwaterElevation
 * into the controls, and savePanel writes the controls back into that same object. fillPanel must
 * run first, because savePanel fails while _tailElev is null.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssRatingObject;
import hec.rss.model.RssSystem;
import hec.rss.model.TailElevContainer;
import hec.rss.model.TailwaterElevation;
import hec.rss.server.JRatingCurvePanel2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.util.RMAIO;

public class JTailElevCardPanel  extends PhysicalTreeCardPanel 
{
	String 					 			units = "";


	/**
	 * The model object loaded by the last fillPanel. savePanel writes into it directly. It is null
	 * until a node carrying a tailwater elevation has been filled.
	 */
	TailwaterElevation _tailElev;
	JRatingCurvePanel2 _ratingCurvePanel = new JRatingCurvePanel2();

	JPanel				_tailwaterPanel = new JPanel();
	RmaJCheckBox		_constCheckBox = new RmaJCheckBox("Constant Elevation (%S)");
	RmaJCheckBox		_dwnstrmCheckBox = new RmaJCheckBox("Downstream Control");
	RmaJCheckBox		_ratingCheckBox = new RmaJCheckBox("Rating Curve");

	RmaJDecimalField	_constElevTxt = new RmaJDecimalField();
	RmaJComboBox			_dnstrmCombo = new RmaJComboBox();

	RmaJLabel 			_datumLabel = new RmaJLabel("Stage Datum (%S)");
	RmaJDecimalField   	_datumTxt = new RmaJDecimalField();

	public JTailElevCardPanel()
	{
	}

	/**
	 * Creates all the controls and sets their initial state.
	 */
	public void createControls()
	{
		// This guard lets fillPanel call createControls on every fill while the grid is built only
		// once.
		if (this.areControlsCreated() )
			return;

	
		this.setLayout(new GridBagLayout());
		// Gives the rating panel stage on X and flow on Y in the workspace unit system before any
		// real curve is loaded.
		PairedValues pd = new PairedValues();
		pd.setUnitSystem(ClientApp.Workspace().getUnitSystem());
		
		pd.setParamXId(Parameter.PARAMID_STAGE);
		pd.setParamYId(Parameter.PARAMID_FLOW);
		_constCheckBox.setLabelFor(_constElevTxt);
		_ratingCurvePanel.fillForm( pd );

    	Insets insets = new Insets(5,15,0,0);

		this.add(new JLabel("Use Highest Elevation From:"), new RmaGridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE, INSETS5500, 0, 0) );

		this.add(_constCheckBox, new RmaGridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE, insets, 0, 0) );
		this.add(_constElevTxt, new RmaGridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0) );
		// An empty filler panel spans rows 1 and 2 in column 2, and its ipadx of 190 reserves
		// width to the right of the editors.
		this.add(new JPanel(), new RmaGridBagConstraints(2,1,1,2,0.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE, insets, 190, 0) );

		this.add(_dwnstrmCheckBox, new RmaGridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE, insets, 0, 0) );
		this.add(_dnstrmCombo, new RmaGridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0) );

		this.add(_ratingCheckBox, new RmaGridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.NONE, insets, 0, 0) );
		// The rating panel spans all three columns and takes all spare height, because both
		// weights are 1.0.
		this.add(_ratingCurvePanel, new RmaGridBagConstraints(0,4,3,1,1.0,1.0,GridBagConstraints.NORTHWEST,
									GridBagConstraints.BOTH, insets, 0, 0) );

		// Every box starts unchecked and every editor disabled. From here on, only
		// itemStateChanged changes their enabled state.
		_constCheckBox.setSelected(false);
		_constElevTxt.setEnabled(false);

		_dwnstrmCheckBox.setSelected(false);
		_dnstrmCombo.setEnabled(false);

		_ratingCheckBox.setSelected(false);
		_ratingCurvePanel.setEnabled(false);
		_datumTxt.setEnabled(false);

		
		// Once these listeners are attached, the setSelected calls in fillPanel also fire
		// itemStateChanged, so each editor's enabled state follows its box.
		_constCheckBox.addItemListener(this);
		_dwnstrmCheckBox.addItemListener(this);
		_ratingCheckBox.addItemListener(this);
		
		_dnstrmCombo.setModifiable(true);

		// This is the superclass flag that areControlsCreated, fillPanel and savePanel test.
		super._controlsCreated = true;
		this.setModified(false);
	}

	public boolean areControlsCreated()
	{
		return super._controlsCreated;
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// Each box toggles only its own editor. The sources are not exclusive, so any mix of them
		// can be checked.
		Object obj = e.getSource();
		if(obj == _constCheckBox)
		{
			_constElevTxt.setEnabled(_constCheckBox.isSelected());	
		}
		else if(obj == _dwnstrmCheckBox)
		{
			_dnstrmCombo.setEnabled(_dwnstrmCheckBox.isSelected());
		}
		else if(obj == _ratingCheckBox)
		{
			_ratingCurvePanel.setEnabled(_ratingCheckBox.isSelected());	
		}
		
	}

	/**
	 * Pass the ReservoirElement and a node that has a TailwaterElevation object.
	 */
	public void fillPanel( ReservoirElement res, RSimTreeNode node)
	{
		super.fillPanel(res, node);
		if (super._controlsCreated != true )
			this.createControls();
		if (node == null) return;
		
		Element obj = node.getElement();
		if (obj == null){
			return;
		}
		if (super._currentReservoir == null)
			return;

		// Cleared before lookup so that an early return below leaves savePanel reporting an error
		// instead of saving into the previous node's object.
		_tailElev = null;
		// The tailwater elevation is found either on the element itself or on its function.
		if (obj instanceof TailElevContainer)
			_tailElev = ((TailElevContainer)obj).getTailwaterElevation();
		else if (obj.getFunction() != null && obj.getFunction() instanceof TailElevContainer)
			_tailElev = ((TailElevContainer)obj.getFunction()).getTailwaterElevation();
		if (_tailElev == null)
			return;
		
		
		// When these calls change a box's state, they fire itemStateChanged, which enables or
		// disables the matching editor.
		_constCheckBox.setSelected( _tailElev.usesConstElev() );
		_dwnstrmCheckBox.setSelected( _tailElev.usesDnstrmElev() );
		_ratingCheckBox.setSelected( _tailElev.usesRatingCurveElev() );
		// constant tailwater elevation
		ParamDouble pd = new ParamDouble();
		_tailElev.getConstElev( pd );
		_constElevTxt.setValue( pd );

		// downstream node elevation
		if (_dnstrmCombo.getItemCount() > 0)
			_dnstrmCombo.removeAllItems();
		// The system comes from the tailwater's owning element, but the candidate list comes from
		// the res argument.
		Element d = _tailElev.getElement();
		
		RssSystem system = d.getSystem();
		
		// dsId is matched against each candidate's getIndex. idx counts only the items actually
		// added, so it stays equal to the combo position. For example, with [junction without
		// curve, reservoir with index 7] and dsId 7, the junction is skipped, the reservoir goes
		// in at idx 0, and selectedIndex becomes 0.
		int dsId = _tailElev.getDnstrmJuncId();
		int selectedIndex = -1;
		Vector vec;
		if( system != null)
		{
			vec = system.getDownstreamElements( res );
			if( vec != null)
			{
				int idx = 0;
				for( int i = 0; i < vec.size(); i++)
				{
					Element anElement = (Element)vec.elementAt( i );
					if( anElement != null )
					{
						if( anElement instanceof JunctionElement)
						{
							JunctionElement junction = (JunctionElement)anElement;
							if( junction.hasRatingCurve())
							{
								if( junction.getIndex() == dsId )
									selectedIndex = idx;
								_dnstrmCombo.addItem( junction );
								idx++;
							}
						}
						else if( anElement instanceof ReservoirElement )
						{
							ReservoirElement aReservoir = (ReservoirElement)anElement;
							if( aReservoir.getIndex() == dsId )
							{
								selectedIndex = idx;
							}
							_dnstrmCombo.addItem( aReservoir );
							idx++;
						}
					}
				}
			}
			// When nothing matches, index -1 leaves the combo empty-selected, so savePanel keeps
			// the stored downstream id.
			if( selectedIndex >= 0 && selectedIndex < _dnstrmCombo.getItemCount())
				_dnstrmCombo.setSelectedIndex( selectedIndex );
			else
				_dnstrmCombo.setSelectedIndex( -1 );
		}

		// set the title
		_ratingCurvePanel.setPopupPlotTitle("Tailwater Rating Curve: " +
				this.getFullName());

		// parameter stuff.
		PairedValues ppd = _tailElev.getRatingCurve();
		// pd is reused here: it now holds the stage datum, which is copied onto the rating curve
		// before the form is filled.
		_tailElev.getStageDatum(pd);

		ppd.setDatum(pd);
		_ratingCurvePanel.setElement(obj);

		RssRatingObject rp = _tailElev.getRatingObject();

		// The panel stays hidden while both fillForm calls run and is shown again afterwards.
		_ratingCurvePanel.setVisible(false);
		_ratingCurvePanel.fillForm(ppd);
		_ratingCurvePanel.fillForm(rp);
		_ratingCurvePanel.setVisible(true);

		// Clears the modified flag, because state set during filling is not a user edit.
		this.setModified(false);

	}

	public void clearPanel()
	{
	}

	/**
	 * save the data to the physical element.  returns true if
	 * the data was good and saved successfully, otherwise false.
	 */
	public boolean savePanel()
	{
		// If the controls were never built, nothing was shown or edited, so saving counts as a
		// success.
		if( this.areControlsCreated() != true)
			return true;
		
		if (_tailElev == null) {
			RMAIO.postError( this ,
				"Data Error!  NULL Data object" );
			return false;
		}

		// The use flags are always saved. Values are saved only for checked sources, so unchecked
		// sources keep their previous values.
		_tailElev.setUsesConstElev( _constCheckBox.isSelected() );
		if( _constCheckBox.isSelected() )
			_tailElev.setConstElev( _constElevTxt.getParamValue() );
		
		_tailElev.setUsesDnstrmElev( _dwnstrmCheckBox.isSelected() );
		// With no combo selection, the stored downstream id is left unchanged.
		if( _dwnstrmCheckBox.isSelected() && _dnstrmCombo.getSelectedItem() != null)
		{
			Element e = (Element)_dnstrmCombo.getSelectedItem();
			_tailElev.setDnstrmJuncId( e.getIndex());
		}
		_tailElev.setUsesRatingCurveElev( _ratingCheckBox.isSelected() );
		if( _ratingCheckBox.isSelected() )
		{
			//have to get the parameterData object to store everything in first, then set
			//the one being used in the rating curve panel.
			PairedValues parData = _tailElev.getRatingCurve();
			// storeForm copies the panel's pairs into parData, and the datum stored there is then
			// read back into the tailwater.
			parData = _ratingCurvePanel.storeForm( parData );
			_tailElev.setRatingCurve(parData);
			
			ParamDouble datum = new ParamDouble();
			parData.getDatum(datum);
			_tailElev.setStageDatum( datum );
			
			PairedValues rc;
			// The check runs only when the curve has pairs, so an empty curve passes. By the time
			// it fails, the curve and datum are already stored in _tailElev, and the false return
			// leaves both modified flags set.
			if ( (rc = _tailElev.getRatingCurve()).getPairCount() > 0 && ( rc.canInterpX() != true || rc.canInterpY() != true ) )
			{
				JOptionPane.showMessageDialog( this,
				"Elevation and Flow values of your function must be a continuously increasing sequence.",
				"Tailwater Elevation Curve Error", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			Object obj = null;
			// The rating object is stored back only when the panel reports an independent
			// variable.
			if( (obj = _ratingCurvePanel.getIndependentVariable()) != null)
			{
				IndependentVariable var = (IndependentVariable)obj;
				RssRatingObject ro = _tailElev.getRatingObject();
				_tailElev.setRatingObject( _ratingCurvePanel.storeForm( ro ) );
			}
		}
		
		// Both modified flags are cleared only on this successful path.
		_ratingCurvePanel.setModified( false );
		this.setModified( false );
		return true;
	}
	
}
