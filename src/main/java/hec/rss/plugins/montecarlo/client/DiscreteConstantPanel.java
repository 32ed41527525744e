/*
 * Edits a discrete distribution over DSS time-series records as a table in which each row holds a
 * weight, a derived probability, a DSS file and pathname parts A, B, C, E and F. setDiscreteDis
 * fills rows from an existing distribution, computeProbablities turns the weight column into
 * probabilities by dividing each weight by the column sum, and getDistributions reads the rows
 * back into a Monte Carlo input variable. A TableEditorListener attached in customize reruns the
 * probability computation whenever a cell edit stops, so column 1 follows column 0 after each
 * edit.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.dss.DSSPathname;
import hec.lang.NamedType;
import hec.rss.client.AbstractTimeSeriesPanel;
import hec.rss.io.ParseableDSSIdentifier;
import hec.rss.plugins.montecarlo.model.MCInputTSVariable;
import hec.statistics.DiscreteDist;

import java.awt.Color;
import java.awt.Component;

import rma.util.RMAIO;

public class DiscreteConstantPanel  extends  AbstractTimeSeriesPanel {

    /**
     * The parent component is not used by this constructor; the table layout is set up right away.
     */
    public DiscreteConstantPanel(Component parent) {
        this.customize();
    }

    private void customize() {
        // This column order fixes the indices used everywhere below: 0 weight, 1 probability, 2
        // file, 3 to 7 parts A, B, C, E and F; part D has no column.
        this.timeSeriesTable.setColumnLabels(new String[]{"Weight","Prob.","DSS File","Part A", "Part B", "Part C", "Part E", "Part F",""});
        this.timeSeriesTable.setColumnBackground(0, Color.WHITE);
        // Only the weight column gets a numeric editor, so users type weights and the other
        // columns are filled by code.
        this.timeSeriesTable.setDoubleCellEditor(0);
        // Probabilities are displayed with three decimals.
        this.timeSeriesTable.setColumnPrecision(1, 3);
        // The listener recomputes probabilities after each stopped edit.
        this.timeSeriesTable.addCellEditorListener(new TableEditorListener(this));
        this.timeSeriesTable.appendRows(10);
        this.timeSeriesTable.setAddRemoveEnabled(true);
        this.timeSeriesTable.setUnitsHeaderRenderer();
    }
    
    public boolean isColumnCellEditable(int row, int column) {
        // Only the weight column is editable; the probability column is always derived, and the
        // DSS columns are written by setDiscreteDis.
        if(column == 0){
            return true;
        }
       return false;
    }

    public boolean savePanel(NamedType distType) {
        return true;
    }

    public void computeProbablities() {
        int rows = this.timeSeriesTable.getRowCount();
        // Commits any edit in progress first, so the weight being typed is included in the sum.
        this.timeSeriesTable.commitEdit(true);
        double sum = 0;
        // Weights may be a String (typed text) or a Double (written by setDiscreteDis); null cells
        // and empty strings add nothing, and non-numeric text makes parseDouble throw
        // NumberFormatException.
        for (int row = 0; row < rows; row++) {
            if (this.timeSeriesTable.getValueAt(row, 0) != null) {
                Object obj = this.timeSeriesTable.getValueAt(row, 0);
                if (obj instanceof String) {
                    String cellValue = (String)this.timeSeriesTable.getValueAt(row, 0);
                    if (!cellValue.isEmpty()) {
                        sum = sum + Double.parseDouble(cellValue);
                    }
                } else if (obj instanceof Double) {
                    sum = sum + (double)this.timeSeriesTable.getValueAt(row, 0);
                }

            }
        }
        // The second pass writes weight divided by sum into column 1, e.g. weights 1 and 3 give
        // 0.25 and 0.75. Rows without a weight keep their old probability, and a zero sum yields
        // NaN or an infinity from double division rather than an exception.
        for (int row = 0; row < rows; row++) {
            if (this.timeSeriesTable.getValueAt(row, 0) != null) {
                Object obj = this.timeSeriesTable.getValueAt(row, 0);
                if (obj instanceof String) {
                    String cellValue = (String)this.timeSeriesTable.getValueAt(row, 0);
                    if (!cellValue.isEmpty()) {
                        double value = Double.parseDouble(cellValue) / sum;
                        this.timeSeriesTable.setValueAt(value, row, 1);
                    }
                } else if (obj instanceof Double) {
                    double value = (double)this.timeSeriesTable.getValueAt(row, 0) / sum;
                    this.timeSeriesTable.setValueAt(value, row, 1);
                }

            }
        }
        this.timeSeriesTable.repaint();
    }
    /**
     * Returns false as soon as any row has a weight above zero, and true otherwise, including for
     * an empty table or a table of only zero or negative weights.
     */
    public boolean isWeightZero(){
        int rows = this.timeSeriesTable.getRowCount();        
        for (int row = 0; row < rows; row++) {
            if (this.timeSeriesTable.getValueAt(row, 0) != null) {
                Object obj = this.timeSeriesTable.getValueAt(row, 0);
                if (obj instanceof String) {
                    String cellValue = (String)this.timeSeriesTable.getValueAt(row, 0);
                    if (!cellValue.isEmpty()) {
                        double value = Double.parseDouble(cellValue);
                        if(value>0){
                            return false;
                        }
                    }
                } else if (obj instanceof Double) {
                    double value = (double)this.timeSeriesTable.getValueAt(row, 0);
                    if(value>0){
                        return false;
                    }
                }

            }
        }
        return true;
    }

    @Override
    public String getName() {
       return "Discrete";
    }

    /**
     * Leaves the table unchanged; rows are filled through setDiscreteDis instead.
     */
    public void fillPanel(NamedType var) {
    }

    /**
     * Writes entry i of the distribution into row i, splitting its DSS pathname into the shown
     * parts; rows past discDist.size() keep what they held. Probabilities are then recomputed from
     * the weights just written.
     */
    public void setDiscreteDis(DiscreteDist<ParseableDSSIdentifier> discDist){
        
        for(int i=0;i<discDist.size();i++){
           ParseableDSSIdentifier pdssid =discDist.getValue(i);
           DSSPathname dp = new DSSPathname (pdssid.getDSSPath());
           timeSeriesTable.setValueAt(discDist.getWeight(i), i, 0);
           timeSeriesTable.setValueAt(pdssid.getFileName(), i, 2);
           timeSeriesTable.setValueAt(dp.getAPart(), i, 3);
           timeSeriesTable.setValueAt(dp.getBPart(), i, 4);
           timeSeriesTable.setValueAt(dp.getCPart(), i, 5);
           timeSeriesTable.setValueAt(dp.getEPart(), i, 6);
           timeSeriesTable.setValueAt(dp.getFPart(), i, 7);
        }
        computeProbablities();
    }
    
    public boolean savePanel() {
        return true;
    }

    /**
     * Reads every row into mcTSVar through setDiscreteDssID and returns the same object. A row is
     * skipped only when its file cell is an empty string; a null file cell still produces an entry
     * with no file name. The weight is 0 for an empty string and stays -1 when the cell is null or
     * of another type.
     */
    public MCInputTSVariable getDistributions(MCInputTSVariable mcTSVar) {
        this.timeSeriesTable.commitEdit(true);
        int rows =this.timeSeriesTable.getRowCount();     
        for(int i=0;i<rows;i++){
            double weight =-1;
            // A fresh identifier and pathname for each row keep parts from one row out of the
            // next.
            ParseableDSSIdentifier pdss= new ParseableDSSIdentifier();
            DSSPathname path = new DSSPathname();
            if (this.timeSeriesTable.getValueAt(i, 0) != null) {
                Object obj = this.timeSeriesTable.getValueAt(i, 0);
                if (obj instanceof String) {
                    String cellValue = (String)this.timeSeriesTable.getValueAt(i, 0);
                    if (cellValue.isEmpty()) {
                        weight=0.0;
                    }else{
                      weight= Double.parseDouble(cellValue);
                    }
                } else if (obj instanceof Double) {                    
                    weight= (double)this.timeSeriesTable.getValueAt(i, 0);
                }
            }
            if(this.timeSeriesTable.getValueAt(i, 2)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 2);
                if (obj instanceof String){
                    String cellValue = (String)obj;
                    if(cellValue.isEmpty()){
                        continue;                        
                    }else{
                        // The file is stored relative to the workspace directory, as computed by
                        // RMAIO.getRelativePath.
                        pdss.setFileName(RMAIO.getRelativePath(ClientApp.Workspace().getWorkspacePath(), cellValue));
                    }
                }
            }
            // Each part is set only when its cell holds a String; the others stay at the
            // DSSPathname defaults.
            if(this.timeSeriesTable.getValueAt(i, 3)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 3);
                if(obj instanceof String){
                    path.setAPart((String)obj);
                }
            }
            if(this.timeSeriesTable.getValueAt(i, 4)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 4);
                if(obj instanceof String){
                    path.setBPart((String)obj);
                }
            }
            if(this.timeSeriesTable.getValueAt(i, 5)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 5);
                if(obj instanceof String){
                    path.setCPart((String)obj);
                }
            }
            if(this.timeSeriesTable.getValueAt(i, 6)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 6);
                if(obj instanceof String){
                    path.setEPart((String)obj);
                }
            }
            if(this.timeSeriesTable.getValueAt(i, 7)!=null){
                Object obj = this.timeSeriesTable.getValueAt(i, 7);
                if(obj instanceof String){
                    path.setFPart((String)obj);
                }
            }
            // Builds the full pathname from the parts set above; part D is never set here.
            pdss.setDSSPath(path.getPathname());
            mcTSVar.setDiscreteDssID(weight, pdss);
        }        
        
        return mcTSVar;
    }

  
}
