/*
 * Wizard page for a rating-curve input variable of a Monte Carlo run, with two modes chosen in
 * buildPanel. In relative mode it reuses the inherited distribution panels and builds one grouped
 * variable per matching junction. Otherwise it shows a variable name field, a rating-curve editor
 * and a warning box. getInputVariable turns the page into MCInputStochasticVariableImpl objects,
 * and checkWarnings runs them through checkWarnings and shows the result, again each time the
 * editor's table changes. fillEditPanel, setJunction and resetTableDefaultValues load the editor
 * and must run after buildPanel has created it.
 */
package hec.rss.plugins.montecarlo.client;

import hec.model.PairedValuesExt;
import hec.rss.model.Junction;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.client.rating.RatingCurveEditPanel;
import hec.rss.plugins.montecarlo.model.MCInputRatingCurveVariable;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;
import hec.statistics.EmpiricalDist;
import hec.statistics.GammaClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.NormalClipDist;
import hec.statistics.TriangClipDist;
import hec.statistics.UnifClipDist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextArea;
import rma.swing.RmaJTextField;

public class MCVectorDistributionWizardPanel extends MCContinuousDistributionWizardPanelImpl
{
  public static final String PANEL_NAME = "RatingCurveDistribution";
  private MCVariableWizardDialog _parent;
  private RssAlt _alt;
  private RatingCurveEditPanel curveEditPanel;
  private RmaJTextArea _warningText;

  public MCVectorDistributionWizardPanel(MCVariableWizardDialog parent)
  {
    super(parent);
    setVisible(true);
    _parent = parent;
  }

  /**
   * Clears and rebuilds the page each time so that components from a prior mode are not left
   * behind. The non-relative layout is a grid of four rows: header, name row spanning two columns,
   * curve editor with full vertical weight, and a warning box with half weight.
   */
  protected void buildPanel(boolean relative, boolean seasonal, int ratingID)
  {
    this.removeAll();
    this.setRelative(relative);
    this.setSeasonal(seasonal);

    //  relative variables use the standard distribution panel
    if (this.isRelative())
    {
      super.buildPanel(this.isRelative(), isSeasonal(), ratingID);
    }
    else
    {

      //Put header label in top grid
      JLabel headerLabel = new JLabel("Select Distribution Parameters");
      Font font = headerLabel.getFont();
      font = new Font(font.getName(), Font.BOLD, font.getSize());
      headerLabel.setFont(font);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.insets = new Insets(5, 5, 0, 0);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      this.add(headerLabel, gbc);

      // add panel to center grid
      JPanel top = new JPanel(new GridBagLayout());
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      this.add(top, gbc);

      // Add Variable: [               name ]
      JLabel name = new JLabel("Variable");
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.insets = new Insets(5, 5, 0, 0);
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      top.add(name, gbc);

      _variableNameField = new RmaJTextField();
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.insets = new Insets(5, 5, 0, 5);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      top.add(_variableNameField, gbc);
      _variableNameField.setEnabled(false);

      // Only the normal and triangular panels are registered in _distMap in this mode, so a lookup
      // by any other distribution name finds no entry.
      _normalPanel = new DistributionPanel(new NormalClipDist(), _parent, false, false,ratingID, this);

      _triangularPanel = new DistributionPanel(new TriangClipDist(), _parent, false, false,ratingID, this);

      _distMap = new HashMap<String, DistributionPanel>();
      _distMap.put(_normalPanel.getName(), _normalPanel);
      _distMap.put(_triangularPanel.getName(),_triangularPanel);

      // paired value panel
      curveEditPanel = new RatingCurveEditPanel(this);
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 5);

      this.add(curveEditPanel, gbc);

      //warning text
      _warningText = new RmaJTextArea();
      _warningText.setEditable(false);
      _warningText.setEnabled(false);
      _warningText.setForeground(Color.RED);

      JScrollPane scrollPane = new JScrollPane(_warningText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // A tiny preferred size keeps the warning text from setting the row height, so the grid
      // weights decide how the space below the editor is shared.
      scrollPane.setPreferredSize(new Dimension(10, 10));
      scrollPane.setBorder(BorderFactory.createTitledBorder("Input Variable Warnings"));

      // Reuses the constraints set up for the curve editor, so every field that differs is set
      // again here.
      gbc.gridx = 0;
      gbc.gridy = 3;
      gbc.weightx = 0;
      gbc.weighty = .5;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.INSETS5505;

      this.add(scrollPane, gbc);
    }
  }

  /**
   * Builds the variable from the current page and collects its warnings through a one-element
   * array that checkWarnings fills in. An empty result becomes a fixed message and clears the
   * reset button's highlight; any warning text highlights it. Only the first variable is checked,
   * and the parent's location panel must be an MCVariableLocationWizardPanelImpl for the cast to
   * succeed.
   */
  private String getWarnings()
  {
    String[] warnings = new String[1];
    warnings[0] = "";
    List<String> list = ((MCVariableLocationWizardPanelImpl)_parent._ratingLocationPanel).getVariableNames();
    MCInputStochasticVariableImpl[] vars = this.getInputVariable(list);
    vars[0].checkWarnings(warnings, _parent._alt);
    if(warnings[0].equals(""))
    {
      warnings[0] = "No warnings to report";
      curveEditPanel.unhighlightResetValuesButtonColor();
    }
    else //if there are warnings, highlight the reset values button.
    {
      curveEditPanel.highlightResetValuesButtonColor();
    }
    return warnings[0];
  }

  public void setVariableName(String varName)
  {
    _variableNameField.setText(varName);
  }

  public String getPanelName()
  {
    return PANEL_NAME;
  }

  public boolean isValidPanel()
  {
    return true;
  }

  public void setAlterantive(RssAlt alt)
  {
    _alt = alt;
  }

  /**
   * In relative mode this returns one variable for each pair of rating-curve junction and listed
   * name where the name's text after " - " is the junction name. Otherwise it returns a single variable for the
   * junction named in the name field.
   */
  public MCInputStochasticVariableImpl[] getInputVariable(List<String> varName)
  {
    MCInputStochasticVariableImpl[] var = null;
    if (this.isRelative())
    {
      List<MCInputStochasticVariableImpl> varList = new ArrayList<MCInputStochasticVariableImpl>();
      // Pairs each junction that has a rating curve with each listed name whose text after " - "
      // equals the junction name; for example "Ohio - Markland" gives "Markland". A name without "
      // - " is compared from its third character, since indexOf gives -1.
      List<Junction> jList = MCInputRatingCurveVariable.getJunctionsWithRatingCurves(_alt.getSystem());
      for (Junction j: jList)
      {
        for (String s: varName)
        {
          if (s.substring(s.indexOf(" - ") + 3).equals(j.getName()))
          {
            String junctionName = j.getName();
            int distType = -1;
            if (isRelative())
            {
              distType = this.convertDistNameToType((String) _distributionType.getSelectedItem());
            }
            else
            {
              distType = curveEditPanel.getDistributionType();

            }
            // The curve is cloned so that convertToDist and setArrays change the returned copy
            // rather than the object from the junction.
            PairedValuesExt pvs = MCInputRatingCurveVariable.getFlowVsStageCurves(j);
            pvs = pvs.clone();
            convertToDist(pvs);
            // After convertToDist the y data has one row per x point; this transpose gives one row
            // per parameter slot. For example, 3 x points, 2 curves and a two-parameter
            // distribution give a 3 by 4 array, which becomes 4 rows of 3, with rows 0 and 1
            // holding the first and second parameter along every x.
            double[][] yvals = pvs.getYData();
            double[][] replacementVals = new double[yvals[0].length][yvals.length];
            //transpose vals
            for (int i = 0; i < yvals.length; i++)
            {
              for (int k = 0; k < yvals[i].length; k++)
              {
                replacementVals[k][i] = yvals[i][k];
              }
            }
            pvs.setArrays(pvs.getXArray(), replacementVals);
            String[] curveLabel = new String[1];
            curveLabel[0] = j.getRatingCurve().getCurveLabel();
            MCInputStochasticVariableImpl thisVar = new MCInputRatingCurveVariable(junctionName, distType, pvs, curveLabel);
            thisVar.setReference(true);
            // The distribution object comes from the panel registered under the variable's own
            // distribution name.
            thisVar.setDist(_distMap.get(thisVar.getDistributionName()).getDistribution());
            varList.add(thisVar);
          }
        }
      }

      //if there are multiple variables, group them.
      if (varList.size() > 1)
      {
        for (int i = 0; i < varList.size(); i++)
        {
          varList.get(i).setParameterEqualString(_variableNameField.getText());
          varList.get(i).setGroupNumber(Integer.valueOf(_variableNameField.getText().substring(_variableNameField.getText().indexOf(":") + 1, _variableNameField.getText().length())));
        }
      }
      else
      {
        // A single match gets group 0. With no match the list is empty and get(0) throws.
        varList.get(0).setParameterEqualString(_variableNameField.getText());
        varList.get(0).setGroupNumber(0);
      }


      var = new MCInputStochasticVariableImpl[varList.size()];
      var = varList.toArray(var);
    }
    else //junction location is used with rating curves
    {
      var = new MCInputStochasticVariableImpl[1];
      String name = _variableNameField.getText(); // will be in the format "Rivername - JunctionName"
      // Takes everything after the first "-" and trims it, so "Ohio - Markland" gives "Markland";
      // a hyphen inside the river name moves the split point.
      String jName = name.substring(name.indexOf("-") + 1, name.length());
      jName = jName.trim();
      MCInputRatingCurveVariable thisVar = curveEditPanel.buildRCVariable(jName);
      thisVar.setParameterEqualString(name);
      Junction junc = MCInputRatingCurveVariable.getJunctionByName(jName, _alt);
      // The location index is set only when a junction of that name exists in the alternative.
      if (junc != null)
      {
        thisVar.setLocationIndex(junc.getIndex());
      }

      // The distribution comes from the panel whose name matches the editor's type code, via
      // convertDistTypeToName.
      DistributionPanel dp = this._distMap.get(convertDistTypeToName(curveEditPanel.getDistributionType()));
      thisVar.setDist(dp.getDistribution());
      var[0] = thisVar;
    }
    return var;
  }

  /**
   * Maps a panel name to the type codes 1 to 6 in the order normal, uniform, triangular,
   * log-normal, gamma, empirical, and returns 0 for anything else. The comparison is by reference,
   * so only the exact String objects that the panels return will match.
   */
  private int convertDistNameToType(String name)
  {
    if (name == _normalPanel.getName())
    {
      return 1;
    }
    else if (name == _uniformPanel.getName())
    {
      return 2;
    }
    else if (name == _triangularPanel.getName())
    {
      return 3;
    }
    else if (name == _logNormalPanel.getName())
    {
      return 4;
    }
    else if (name == _gammaPanel.getName())
    {
      return 5;
    }
    else if (name == _empiricalPanel.getName())
    {
      return 6;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Inverse of convertDistNameToType: codes 1 to 6 give the matching panel's name, and any other
   * code gives null.
   */
  private String convertDistTypeToName(int typ)
  {
    if (typ == 1)
    {
      return _normalPanel.getName();
    }
    else if (typ == 2)
    {
      return _uniformPanel.getName();
    }
    else if (typ == 3)
    {
      return _triangularPanel.getName();
    }
    else if (typ == 4)
    {
      return _logNormalPanel.getName();
    }
    else if (typ == 5)
    {
      return _gammaPanel.getName();
    }
    else if (typ == 6)
    {
      return _empiricalPanel.getName();
    }
    else
    {
      return null;
    }
  }

  /**
   * Loads a saved variable back into the page. Relative variables select a distribution and fill
   * its panel, while other variables go to the curve editor as a clone, so edits there do not
   * touch the saved object until it is rebuilt.
   */
  protected void fillEditPanel(MCInputRatingCurveVariable var, String name)
  {
    this.setRelative(var.isRelative());
    _paramID = var.getParamId();
    this._variableNameField.setText(name);
    //  check relative or junction rating curves
    if (var.isRelative())
    {
      if (var.getDistributionType() == MCInputStochasticVariableImpl.NORMAL)
      {
        this._distributionType.setSelectedItem(_normalPanel.getName());
        // Reads the first column of rows 0 and 1, the per-parameter row layout that
        // getInputVariable stores after its transpose.
        double mu = var.getValues().getYData()[0][0];
        double sig = var.getValues().getYData()[1][0];
        NormalClipDist dist = new NormalClipDist(mu, sig);
        _normalPanel.fillPanel(dist, var.getParamId(), var.getInputVariableNames());
      }
      else if (var.getDistributionType() == MCInputStochasticVariableImpl.UNIFORM)
      {
        this._distributionType.setSelectedItem(_uniformPanel.getName());
        _uniformPanel.fillPanel((UnifClipDist) var.getDist(), var.getParamId(), var.getInputVariableNames());
      }
      else if (var.getDistributionType() == MCInputStochasticVariableImpl.TRIANGULAR)
      {
        this._distributionType.setSelectedItem(_triangularPanel.getName());
        // Rows 0, 1 and 2 hold min, max and most likely, in the order TriangClipDist takes them.
        double min = var.getValues().getYData()[0][0];
        double max = var.getValues().getYData()[1][0];
        double likely = var.getValues().getYData()[2][0];
        TriangClipDist dist = new TriangClipDist(min, max, likely);
        _triangularPanel.fillPanel(dist, var.getParamId(), var.getInputVariableNames());
      }
      else if (var.getDistributionType() == MCInputStochasticVariableImpl.LOG_NORMAL)
      {
        this._distributionType.setSelectedItem(_logNormalPanel.getName());
        _logNormalPanel.fillPanel((LogNormalClipDist) var.getDist(), var.getParamId(), var.getInputVariableNames());
      }
      else if (var.getDistributionType() == MCInputStochasticVariableImpl.GAMMA)
      {
        this._distributionType.setSelectedItem(_gammaPanel.getName());
        _gammaPanel.fillPanel((GammaClipDist) var.getDist(), var.getParamId(), var.getInputVariableNames());
      }
      else if (var.getDistributionType() == MCInputStochasticVariableImpl.EMPIRICAL)
      {
        this._distributionType.setSelectedItem(_empiricalPanel.getName());
        EmpiricalDist ed = (EmpiricalDist) var.getDist();
        // Copies interpolation type, cumulative probabilities and values into a new EmpiricalDist
        // so that the panel works on a separate object from the variable's own.
        EmpiricalDist newdist = new EmpiricalDist();
        newdist.setInterpType(ed.getInterpType());
        newdist.setCumProbs(ed.getCumProbs());
        newdist.setValues(ed.getValues());
        _empiricalPanel.fillPanel(newdist, var.getParamId(), new HashMap());
      }
    }
    else //fill the notRelative form with the correct variable.
    {
      curveEditPanel.fillForm(var.clone(),false);
      // Warnings are shown once for the loaded curve, and the listener refreshes them after each
      // table edit.
      checkWarnings();

      curveEditPanel.getPVETableModel().addTableModelListener(new TableModelListener(){
        public void tableChanged(TableModelEvent e)
        {
          checkWarnings();
        }
      });

    }
  }

  /**
   * Fills the editor from the junction's own rating curve, the true flag selecting that source,
   * then shows warnings and refreshes them on table edits.
   */
  public void setJunction(Junction junction)
  {
    curveEditPanel.fillForm(junction,true);
    checkWarnings();
    curveEditPanel.getPVETableModel().addTableModelListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e)
      {
        checkWarnings();
      }
    });

  }

  /**
   * Replaces the y data with the selected distribution's parameters. Each x point gets a row
   * holding the parameter list once for each curve, so p parameters and c curves give rows of p
   * times c values. The original y values are not kept; only the counts of curves and x points
   * carry over.
   */
  private void convertToDist(PairedValuesExt pvs)
  {
    //copy the y values
    //for each column, have as many rows as there are elements in this distribution
    //replicate that value in each iterated row.
    //do that for each column.
    DistributionPanel dp = _distMap.get(_distributionType.getSelectedItem());
    double[][] yvals = pvs.getYData();
    double[] xvals = pvs.getXArray();
    double[] pVals = dp.getDistribution().getParamVals();
    double[][] replacementVals = new double[yvals[0].length][pVals.length * yvals.length];

    for (int i = 0; i < yvals[0].length; i++)
    {
      for (int j = 0; j < yvals.length; j++)
      {
        for (int k = 0; k < pVals.length; k++)
        {
          replacementVals[i][j*pVals.length+k] = pVals[k];
        }
      }
    }

    pvs.setArrays(xvals,replacementVals);

  }

  /**
   * Reloads the editor's default values, passing true to fillForm, then shows warnings and
   * refreshes them on table edits.
   */
  public void resetTableDefaultValues()
  {
    curveEditPanel.fillForm(true);
    checkWarnings();
    curveEditPanel.getPVETableModel().addTableModelListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e)
      {
        checkWarnings();
      }
    });

  }

  public void checkWarnings()
  {
    // The warning area exists only after a non-relative buildPanel, so calls made before that, or
    // in relative mode, do nothing.
    if (this._warningText == null)
    {
      return;
    }
    this._warningText.setText(getWarnings());
    // Moves the caret to the start so that a long warning list is shown from its top.
    this._warningText.setCaretPosition(0);
    this._warningText.repaint();
    this._warningText.revalidate();
  }
}
