/*
 * Edits a coefficient-routing function as a two-column table of time step and coefficient.
 * fillPanel stores the given function and loads its coefficients into the table. savePanel reads
 * the coefficient column back, offers to normalize when the sum is off, and writes the array into
 * the function. initComponents builds the table in the constructor, so it exists before either
 * call.
 */
package hec.rss.server;

import hec.rss.model.CoefRouting;
import hec.rss.model.Function;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

class RoutingPanel$CoefRoutingPanel extends JPanel implements RoutingPanel$IRoutingPanel<CoefRouting> {
   RmaJTable _coefTable;
   CoefRouting _coefRouting;
   final RoutingPanel owner;

   public void setTablePrintHeaders(String str) {
      PageText pt = new PageText(str, 0);
      this._coefTable.setPrintTitle(pt);
   }

   @Override
  public JComponent getComponent() {
      return this;
   }

   private void initComponents() {
      this.setLayout(new GridBagLayout());
      String[] dataHeader = new String[]{"Time Step", "Coefficient"};
      String[][] data = new String[][]{{"1", ""}, {"2", ""}, {"3", ""}, {"4", ""}, {"5", ""}, {"6", ""}, {"7", ""}, {"8", ""}};
      this._coefTable = new RmaJTable(this, data, dataHeader);
      this._coefTable.setColumnWidths(new int[]{35, 100});
      this._coefTable.setBackground(Color.white);
      this._coefTable.setHorizontalAlignment(SwingConstants.RIGHT, 1);
      this._coefTable.setHorizontalAlignment(SwingConstants.CENTER, 0);
      this._coefTable.setAutoRowHeaders(true, 1);
      this._coefTable.setRowHeight(20);
      // The editor may come back null, so the 1.0 upper bound on a coefficient applies only when
      // an editor was returned.
      RmaJDecimalField edf = this._coefTable.setDoubleCellEditor(1, true);
      this._coefTable.setPrecision(3);
      if (edf != null) {
         edf.setMaxValue(Double.valueOf(1.0).doubleValue());
      }

      this._coefTable.setColumnBackground(0, RoutingPanel.disabledBackgroundColor);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.anchor = 18;
      constraints.fill = 1;
      constraints.insets = RmaInsets.insets(10, 10, 10, 200);
      this.add(this._coefTable.getScrollPane(), constraints);
   }

   @Override
  public boolean canHandleFunction(Function func) {
      // Only an exact class match counts, so subclasses of CoefRouting are rejected.
      return func.getClass().equals(CoefRouting.class);
   }

   @Override
  public void savePanel(CoefRouting coefRouting) {
      // A null argument saves into the function this panel currently holds.
      if (coefRouting == null) {
         coefRouting = this._coefRouting;
      }

      // Commits any cell still being typed so its value is included in what is read below.
      this._coefTable.commitEdit(true);
      Vector vData = this._coefTable.getCells();
      vData.trimToSize();
      int vSize = vData.size();
      double[] coef = new double[vSize];
      int validCoefCount = 0;

      // Reading stops at the first short row or blank coefficient, and everything after it is
      // dropped. For example, 0.5, blank, 0.5 yields only [0.5].
      for(int i = 0; i < vSize; ++i) {
         Vector vec = (Vector)vData.elementAt(i);
         if (vec == null || vec.size() < 2) {
            break;
         }

         String val = (String)vec.elementAt(1);
         if (val == null || !(val.length() > 0)) {
            break;
         }

         coef[i] = RMAIO.parseDouble(val);
         ++validCoefCount;
      }

      double[] newCoefs = new double[validCoefCount];
      double total = 0.0;

      for(int i = 0; i < validCoefCount; ++i) {
         total += coef[i];
         newCoefs[i] = coef[i];
      }

      boolean normalize = true;
      // The tolerance is 0.01, and no prompt appears when there are no coefficients. For example,
      // 0.3, 0.3, 0.3 sums to 0.9, which is off by 0.1 and triggers the question.
      if (Math.abs(1.0 - total) > 0.01 && validCoefCount > 0) {
         int response = RMAIO.postYesNoWarning(this, "Sum of the Coefficients is not equal to 1.0.\nWould you like to normalize the data?");
         // A response of 1 keeps the values as entered, and any other response normalizes them.
         if (response == 1) {
            normalize = false;
         } else {
            normalize = true;
         }
      }

      coefRouting.setCoefArray(newCoefs, normalize);
      // Refills the table from the function so the stored values are shown after normalizing.
      if (normalize) {
         this.fillPanel(coefRouting);
      }

   }

   public void initCoefTable(int numberOfCoef) {
      // Each row label comes from its zero-based index, and every coefficient cell starts empty.
      String[][] data = new String[numberOfCoef][2];

      for(int i = 0; i < numberOfCoef; ++i) {
         data[i][0] = RMAIO.toTable(i);
         data[i][1] = "";
      }

      this._coefTable.setCells(data);
      this._coefTable.setColumnEnabled(false, 0);
   }

   @Override
   public CoefRouting getFunction() {
      return this._coefRouting;
   }

   @Override
   public void fillPanel(CoefRouting coefRouting) {
      this._coefRouting = coefRouting;
      this.initCoefTable(10);
      double[] coefs = coefRouting.getCoefArray();
      int distinctLagValues = coefs.length;
      // At least eight rows are shown so there are blank rows to enter values into. For example, 3
      // coefficients give 8 rows with the last 5 blank, while 12 coefficients give exactly 12
      // rows.
      if (distinctLagValues < 8) {
         distinctLagValues = 8;
      }

      String[][] data = new String[distinctLagValues][2];

      for(int i = 0; i < distinctLagValues; ++i) {
         data[i][0] = RMAIO.toTable(i);
         if (i < coefs.length) {
            data[i][1] = RMAIO.toTable(coefs[i]);
         } else {
            data[i][1] = "";
         }
      }

      this._coefTable.setCells(data);
      this._coefTable.setColumnEnabled(false, 0);
   }

   @Override
  public void clearPanel() {
      // Only the cells are cleared, and the held function is left unchanged.
      this._coefTable.clearCells();
   }

   public RoutingPanel$CoefRoutingPanel(RoutingPanel panel) {
      this.owner = panel;
      this.initComponents();
      // A default function exists from the start, so savePanel(null) has a target even before
      // fillPanel runs.
      this._coefRouting = new CoefRouting();
   }
}
