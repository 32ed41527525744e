/*
 * Edits seasonal dates, shown as day-month strings in a one-column table, and converts them back
 * to minute counts. fillForm sets the on/off check box, the interpolation choice and the table
 * rows. The inner table model turns each minute value into a day-month label, pads the table with
 * blank rows, and keeps a parallel vector recording which starting row each current row came from.
 * saveForm commits any open edit, reads the dates and that row map back out, and returns true only
 * when the dates rise strictly. getDateTimes holds a result only after saveForm has run.
 */
package hec.rss.client;

import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import java.awt.Color;
import java.awt.Window;

import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import rma.swing.table.RmaTableModel;

/**
 * Dialog for editing seasonal variation dates and multipliers.
 */
public class SeasonalVariationJDialog extends EditTableHeadersJDialog{

    /**
     * Minute values produced by the last saveForm; null until then.
     */
    int[] _dateTimes;
    /**
     * @param parent
     */
    public SeasonalVariationJDialog(Window parent, boolean modal){
		super(parent, modal);
	}
    public SeasonalVariationJDialog(Window parent, String title, boolean modal){
        this(parent, modal);
        this.setTitle(title);
    }
protected void createControls() {
	super.createControls();
    // Column 0 holds dates, edited in day-then-month form.
    super._seasonalTable.setDateCellEditor(0, "DDMMM");
    this.setTitle("Seasonal Variation");
    
    // The first row's date cell is locked and greyed, so the first date can't be edited from the
    // table.
    super._seasonalTable.setCellEnabled(false, 0, 0);
    super._seasonalTable.setCellBackground(0, 0, Color.lightGray);    
	
}
public SeasonalVariationJDialog(String title){
    this();
    this.setTitle(title);
}
    public SeasonalVariationJDialog(){
        // A null parent gives a non-modal dialog with no owner.
        this((Window)null, false);
    }
/**
 * getColumnLabels method comment.
 */
protected String[] getColumnLabels() {
    return new String[] { "Day", "Multiplier" };
}
protected RmaTableModel createTableModel(){
    return new MySeasonalVariationTableModel();
}
/**
 * @param dateTimeInMinutes int[]
 */
public void fillForm(int[] dateTimeInMinutes){
	this.fillForm(dateTimeInMinutes, true, 0);
}
/**
 * @param dateTimeInMinutes int[]
 * @param startDate int - interpolation index
 */
public void fillForm(int[] dateTimeInMinutes, int startDate){
	this.fillForm(dateTimeInMinutes, true, startDate);
}
    /**
     * @param dateTimeInMinutes int[] - dates in minutes
     * @param useSeasonalVariation boolean
     * @param interp int - interpolation index (0 to 2)
     */
    public void fillForm(int[] dateTimeInMinutes, boolean useSeasonalVariation, int interp){
        //  default seasonal variation date
        String defaultDate = "01Jan";
        // Setting the opposite value first makes the second call a real state change, so item
        // listeners on the check box run even if it already held the requested value.
        super._jSeasonalVariationCheck.setSelected(!useSeasonalVariation);
        super._jSeasonalVariationCheck.setSelected(useSeasonalVariation);
        // An index outside 0 to 2 leaves the combo's current choice unchanged.
        if(interp >= 0 && interp <= 2)
            super._jInterpCombo.setSelectedIndex(interp);

        MySeasonalVariationTableModel seasonalModel = (MySeasonalVariationTableModel)super._seasonalTable.getModel();
        seasonalModel.setData(dateTimeInMinutes, defaultDate);
    }
/**
 * saveForm method comment.
 */
protected boolean saveForm() {
	// Commits a cell still being edited, so its value is included in the read below.
	super._seasonalTable.commitEdit(true);
	MySeasonalVariationTableModel tableModel = (MySeasonalVariationTableModel)super._seasonalTable.getModel();
	_dateTimes = tableModel.getData();
	// Row map: for each non-blank leading row, its index at fill time, or -2 or -3 as set by the
	// model.
	super._indices = tableModel.getDataIndices();
	// validate that all table values have dates in increasing order else JOptionPane.showMessageDialog, return
	if (_dateTimes == null || super._indices== null) {
		return false;
	}
	for(int i=1; i<_dateTimes.length; i++){
		// Equal dates are rejected too. For example, 01Jan, 15Mar, 10Feb fails at the third row
		// because 10Feb is not later than 15Mar.
		if (_dateTimes[i] <= _dateTimes[i-1]){
			JOptionPane.showMessageDialog(this, "Dates entered are not in chronological order.", "Date Entry Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
    return true;
}
    /**
     * @return int[]
     */
    public int[] getDateTimes() {
        return _dateTimes;
    }
public boolean getUseSeasonalVariation(){
	return super._jSeasonalVariationCheck.isSelected();
}
/**
 * Shows the dialog for stand alone testing.
 */
public static void showDemo(String[] args){
    JFrame frame = new JFrame();
	SeasonalVariationJDialog seasonalDialog = new SeasonalVariationJDialog(frame, true);
    // One day, two days and thirty days, each expressed in minutes; 2 selects the third
    // interpolation entry.
    int[] endTimes = new int[]{60*24, 60*24*2, 60*24*30};
    seasonalDialog.fillForm(endTimes, 2);
	seasonalDialog.setVisible(true);
	// Runs once setVisible returns, ending the demo process.
	System.exit(0);
}
    protected class MySeasonalVariationTableModel extends RmaTableModel{
        /**
         * Parallel to the table rows: each entry is the row's index at fill time, -2 for a row
         * that was blank then, or -3 for a row inserted later.
         */
        Vector _inserts = null;
		MySeasonalVariationTableModel(){
			super(new String[]{"Date"}, new Object[][]{}, new boolean[]{true});
		}
		protected void setData(int[] dateTimeInMinutes, String defaultDate){
			// With no data the table is not cleared; it gets one row holding the default date and
			// nine empty rows, ten rows added in all.
			if (dateTimeInMinutes == null){
				Vector row = new Vector(getColumnCount());
				row.addElement(defaultDate);
				this.addRow(row);
				for (int i=1; i<10;++i){
					this.addRow(new Vector(getColumnCount()));
				}
                initInsertsVector();
				return;
			}

			int numvals = dateTimeInMinutes.length;
			this.clearAll();
            stringContainer sc = new stringContainer();
			for (int i=0; i<numvals; ++i){
				Vector row = new Vector(1);

				// skip undefined values
				if (dateTimeInMinutes[i] != Integer.MIN_VALUE && dateTimeInMinutes[i] != -777777){
					// Whole days: the minute count divided by 1440, with the remainder dropped.
					int yr = dateTimeInMinutes[i] / 1440;
					int min = dateTimeInMinutes[i];
                    String date = HecTime.juldat(yr, 4);
                    // Keeps only the first five characters, the day-month part.
                    if(date.length() >= 5)
                        row.add(date.substring(0, 5));
                    // A blank first date or an empty string falls back to 01Jan.
                    if( (i == 0 && date.equals(" ")) || date.length() == 0)
                        row.add("01Jan");
				this.addRow(row);
				}
			}

			// pad the table with blank rows
			int rows = 10 - this.getDataVector().size();
			if (rows < 5){
				rows = 5;
			}
			for (int i=1; i<rows;++i){
				this.addRow(new Vector(getColumnCount()));
			}

            // The row map is built only after the data and padding rows exist, so it matches the
            // final row count.
            initInsertsVector();
		}
		protected int[] getData(){
			Vector data = this.getDataVector();
			int rowCount=0;
			// Only the leading run of filled rows counts; the first blank date cell ends the data,
			// and rows after it are ignored.
			for (int row=0; row<data.size(); ++row){
				Vector vRow = (Vector) data.elementAt(row);
				Object dateTimeAsObj = vRow.elementAt(0);
				if (dateTimeAsObj == null || dateTimeAsObj.toString().equals("")){
					break;
				}
				++rowCount;
			}
			int[] dateTimeInMinutes = new int[rowCount];
			int row = -1;
            int[] yr = new int[3];
            int[] jul = new int[1];

            String lastDate = "";

			for (int i=0; i<rowCount; ++i){
				Vector dateRow = ((Vector)data.elementAt(i));

				String dateString = (String) dateRow.elementAt(0);
				if (dateString == null || dateString.equals("")){
				System.out.println("SeasonalVariationJDialog: error in table getData() ");
                    return null;
				}

                ++row;
                String dateCode;
                if(i == 0){
                    lastDate = dateString;
                    // Appending the fixed year 1900 puts every date in the same year, so later
                    // dates compare as larger values.
                    dateCode = dateString + Integer.toString(1900);
                }
                else{
                    int[] lastYR = new int[1];
                    int[] curYR = new int[1];
                    HecTime.datjul(dateString, curYR);
                    HecTime.datjul(lastDate, lastYR);
                    lastDate = dateString;
                    dateCode = dateString + Integer.toString(1900);
                }
                if(dateCode == null || dateCode.equals(""))
                    continue;
                // datjul writes the day number into jul[0]. Integer.MIN_VALUE is stored as is, so
                // it is not multiplied; any other value is scaled by 1440 to minutes.
                HecTime.datjul(dateCode, jul);
                if(jul[0] == Integer.MIN_VALUE)
                    dateTimeInMinutes[row] = jul[0];
                else
                    dateTimeInMinutes[row] = jul[0] * 1440;
			}
			return dateTimeInMinutes;
		}
        protected int[] getDataIndices(){
            Vector data = this.getDataVector();
            int rowCount=0;
            // Counts the same leading filled rows as getData, so both arrays have the same length.
            for (int row=0; row<data.size(); ++row){
                Vector vRow = (Vector) data.elementAt(row);
                Object dateTimeAsObj = vRow.elementAt(0);
                if (dateTimeAsObj == null || dateTimeAsObj.toString().equals("")){
                    break;
                }
                ++rowCount;
            }

            int[] rowInserts = new int[rowCount];
            Integer rowNum;
            for (int i=0; i<rowCount; ++i)
            {
                // Rows beyond the map's length count as inserted rows, -3.
                if (i >= _inserts.size())
                    rowInserts[i] = -3;
                else
                {
                    rowNum = (Integer)_inserts.get(i);
                    if (rowNum != null)
                        rowInserts[i] = (int)rowNum;
                    else
                        rowInserts[i] = -2;
                }
            }

            return rowInserts;
        }
        protected void initInsertsVector(){
            this._inserts = new Vector();    // row indexes
            int rows = getRowCount();
            Object value;
            for (int i=0; i<rows; ++i){
               value = getValueAt(i, 0);
               // A cell with at least two characters counts as real data, and the row keeps its
               // own index; shorter or empty cells get -2.
               if (value != null && value.toString().length() >= 2){
                    this._inserts.add(Integer.valueOf(i));
               }
               else
                    this._inserts.add(Integer.valueOf(-2));
            }
        }
        public void clearAll(){
            super.clearAll();
            // The row map is dropped along with the rows; setData rebuilds it.
            this._inserts = null;
        }
        public void insertRow(int row, Vector rowVector){
            // Skipped when the model reports the row's first cell as not editable; the map stays
            // untouched too.
            if (!this.isCellEditable(row, 0))
                return;
            System.out.println(" insert row ");
            super.insertRow(row, rowVector);
            if(this._inserts == null)
                this.initInsertsVector();
            // Inserting -3 at the same position keeps the map aligned with the table rows.
            this._inserts.insertElementAt(Integer.valueOf(-3), row);
        }
        public void deleteRow(int row){
            if (!this.isCellEditable(row, 0))
                return;
            System.out.println(" delete row ");
            super.deleteRow(row);
            // Removing the matching entry keeps the map aligned; it assumes the map has been
            // built.
            this._inserts.removeElementAt(row);
        }
    }
}
