/*
 * Defines what every global variable data record must offer. That covers a type, a value set from
 * any Object but read back as a String, an index, a name and description, and a DSS filename and
 * pathname. Records persist as text through a reader and writer and also to DSS files, with
 * boolean results reporting success. A record can be cloned, copied into another record, linked to
 * its owning global variable, and flagged for later deletion.
 */
package hec.rss.model.globalvariable;

import hec.rss.model.GVDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;

/**
 *  Data record held by a global variable.
 */
public interface GlobalVariableData extends Cloneable {

    public GlobalVariableType getType();

    public GVDataSet getGVDataSet();

    public void setGVDataSet(GVDataSet dataSet);

    public void setValue(Object value);

    public String getValue();

    public int getIndex();

    public void setIndex(int i);

    public String getDSSPathname();

    public void setDSSPathname(String pn);

    public void setDSSFilename(String filename);

    public String getDSSFilename();

    public GlobalVariableData cloneGlobalVariableData();

    public boolean writeData(BufferedWriter bufferedWriter,
                             String pathRoot);

    public boolean readData(BufferedReader bufferedReader);
    public boolean writeDssData(String filename);
    public boolean readDssData(String filename, String path);
    public boolean loadData();

    public void setGlobalVariable(GlobalVariable globalVariable);

    public GlobalVariableDataLocation getGlobalVariableDataLocation();
    
    public void setName(String gvName);
    
    public String getName();
    
    public void setDescription(String desc);
    
    public String getDescription();
    
	/**
	 * Copies the data of this record into another record.
	 * @param otherRecord - the target dataset
	 * @return - successful
	 */
	public boolean copyInto(GlobalVariableData otherRecord);

	public void markForDelete(boolean b);
	
	public boolean isMarkedForDeletion();
}
