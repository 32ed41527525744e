/*
 * Shows and edits the forebay head loss rating curve of the element behind a selected tree node.
 * createControls builds the rating panel once, using a stage-versus-flow template, and the
 * inherited _controlsCreated flag guards it. fillPanel makes sure the controls exist, takes the
 * ForebayHeadLoss from the node's element and loads its rating object. savePanel writes the edited
 * curve back into that same ForebayHeadLoss, so fillPanel must have loaded one first or the save
 * reports an error.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.model.PairedValues;
import hec.rss.model.Element;
import hec.rss.model.ForebayHeadLoss;
import hec.rss.model.IndependentVariable;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssRatingObject;
import hec.rss.server.JRatingCurvePanel2;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import rma.swing.RmaGridBagConstraints;
import rma.util.RMAIO;

public class JForebayHLCardPanel extends PhysicalTreeCardPanel
{
    String units = "";
    /**
     * Set by fillPanel and read by savePanel; it is reset only after the node, element and
     * reservoir checks pass, so an element with no head loss leaves it null and a later save
     * fails.
     */
    ForebayHeadLoss _forebayHeadLoss;
    JRatingCurvePanel2 _ratingCurvePanel = new  JRatingCurvePanel2();
    JPanel _tailwaterPanel = new JPanel();

    public JForebayHLCardPanel()
    {
    }

    public void createControls()
    {
        // Repeat calls return here, so the rating panel is added to the layout only once.
        if(areControlsCreated())
            return;

        setLayout(new GridBagLayout());
        // This template gives the rating panel stage on X and flow on Y in the workspace unit
        // system before any real curve is loaded.
        PairedValues pairedVal = new PairedValues();
        pairedVal.setUnitSystem(ClientApp.Workspace().getUnitSystem());
        pairedVal.setParamXId(Parameter.PARAMID_STAGE);
        pairedVal.setParamYId(Parameter.PARAMID_FLOW);
        _ratingCurvePanel.fillForm(pairedVal);
        _ratingCurvePanel.setRatingFuncOnly();

        //Inset the panel 5 from the TOP and 15 from the LEFT
        Insets insets = new Insets(5, 15, 0, 0);

        add(_ratingCurvePanel, new RmaGridBagConstraints(0, 4, 3, 1, 1,
                1, RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.BOTH, insets, 0, 0));
         _ratingCurvePanel.setEnabled(true);

        // The flag is set only after the panel is added, and building the controls is not counted
        // as a user edit.
        super._controlsCreated = true;
        setModified(false);
    }

    public boolean areControlsCreated()
    {
        return super._controlsCreated;
    }

    /**
    * Load the tree object into the rating panel
    */
    public void fillPanel(ReservoirElement unusedReservoir, RSimTreeNode currentNode)
    {
        // The inherited _currentReservoir checked below is read after this parent call.
        super.fillPanel(unusedReservoir, currentNode);

        // Controls are built on demand, so fillPanel may be called before createControls.
        if(!super._controlsCreated)
            createControls();

        if(currentNode == null)
            return;

        Element rssElem;
        if ((rssElem = currentNode.getElement()) == null)
            return;

        // Each early return leaves the form showing whatever was loaded before.
        if(super._currentReservoir == null)
            return;

        _forebayHeadLoss = null;
        _forebayHeadLoss = rssElem.getForebayHeadLoss();
        if(_forebayHeadLoss == null)
            return;


        _ratingCurvePanel.setPopupPlotTitle("Forebay Head Loss: " + getFullName());
        _ratingCurvePanel.setElement(rssElem);

        RssRatingObject rc = null;
        rc = _forebayHeadLoss.getRatingObject();
        if(rc.isEmpty())
        {
            //rating curve is not defined yet
            System.out.println("RatingObject is Empty");
        }
        else
            System.out.println("RatingObject NOT Empty");

        _ratingCurvePanel.fillForm(rc);

        // Loading a curve is not an edit, so the modified flag is cleared after filling.
        setModified(false);
    }

    /**
     * Does Nothing
     */
    public void clearPanel()
    {
    }

    /**
    * Save the data in the panel to our ForebayHL tree object
    * @return boolean
    */
    public boolean savePanel()
    {
        // Nothing was ever shown, so there is nothing to save and the caller is told to continue.
        if(!areControlsCreated())
            return true;

        if(_forebayHeadLoss == null)
        {
            RMAIO.postError(this, "Data Error!  NULL Data object");
            return false;
        }


        IndependentVariable independantVar = _ratingCurvePanel.getIndependentVariable();

        // With no independent variable the stored curve is left untouched, yet the flags are still
        // cleared and true is returned.
        if (independantVar != null)
        {
            RssRatingObject rc = _forebayHeadLoss.getRatingObject();

            // The form is stored against the existing rating object, and the result is set back
            // explicitly in case storeForm returns a different instance.
            RssRatingObject ratingObj = _ratingCurvePanel.storeForm(rc);
            // Store the rating object in the forebay head loss
            _forebayHeadLoss.setRatingObject(ratingObj);
        }
        _ratingCurvePanel.setModified(false);
        setModified(false);
        return true;
    }

}
