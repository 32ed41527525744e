/*
 * Holds time series global variable data as a time series record that is saved to and read back
 * from a text snapshot as a block of "GVRecord key=value" lines. writeData emits the block in a
 * fixed order and readData parses it until a "GVRecord End" line or any line without "GVRecord".
 * Keys that readData does not know go first to the shared data location object and then to the
 * parseGVRecord hook, and writeAdditionalInfo is the matching write-side hook. A GVDataSet must be
 * attached before reading, writing or setting values, because file paths and warnings are resolved
 * through it.
 */
package hec.rss.model.globalvariable;

import hec.clientapp.model.Manager;
import hec.clientapp.model.TSRecordImpl;
import hec.rss.model.GVDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Objects;

import rma.util.RMAIO;

/**
 * AltTimeSeriesGlobalData extends the TSRecord so that time series Global Variable data
 * can be read from a text snapshot file.
 */
public class AltTimeSeriesGlobalData extends TSRecordImpl implements GlobalVariableData {
	/**
	 * Optional link back to the owning variable. When set, it decides the input/output status and
	 * the data location flag.
	 */
	private transient GlobalVariable globalVariable;
        private transient GVDataSet gvDataSet;
	/**
	 * Serialized with the record and deep-copied by clone and copyInto, so copies never share one
	 * location object.
	 */
	private GlobalVariableDataLocation _gvDataLocation = new GlobalVariableDataLocation();
        private transient boolean markedForDeletion = false;
        
        
        public AltTimeSeriesGlobalData(){}
	
	/**
	 * Takes its name and index from the variable, so the data can later be matched to it by index.
	 */
	public AltTimeSeriesGlobalData(GlobalVariable globalVariable){
		this.globalVariable = globalVariable;
		this.setName(this.globalVariable.getName());
		setIndex(globalVariable.getIndex());
	}
	
	public GlobalVariableType getType() {
		return GlobalVariableType.TIME_SERIES;
	}

	/**
	 * A time series has no single scalar value, so this returns null and setValue ignores its
	 * argument.
	 */
	public String getValue() {
		return null;
	}
	@Override
	public void setGVDataSet(GVDataSet gvDataSet){
		this.gvDataSet = gvDataSet;
	}

	@Override
	public hec.rss.model.GVDataSet getGVDataSet() {
		return this.gvDataSet;
	}
	
	public String getDSSFilePath(){
		return _dssFilename;
	}

	/**
	 * Expects the reader to be at the first line of this record's block. A line without "GVRecord"
	 * ends the loop, and that line has already been consumed. DssFilename is always resolved
	 * through the data set, so getGVDataSet must be non-null when that key appears.
	 */
	@Override
	public boolean readData(BufferedReader aReader){
		try{
			String aReadLine;
			while((aReadLine = aReader.readLine()) != null){
				if(aReadLine.length() == 0)
					continue;
				// Blank lines are skipped above; any other line that is not a record line marks
				// the end of this block.
				if(aReadLine.indexOf("GVRecord") < 0)
					break;
				String aType = RMAIO.getType(aReadLine,"=");
				String aParam = RMAIO.getParam(aReadLine,"=").trim();
				if("GVRecord Name".equalsIgnoreCase(aType))				
					this.setName(aParam);
				else if("GVRecord ID".equalsIgnoreCase(aType))
					this.setIndex(RMAIO.parseInt(aParam));
				else if("GVRecord DssFilename".equalsIgnoreCase(aType))
					this.setDSSFilename(this.getGVDataSet().makeAbsolutePath(aParam));
				else if("GVRecord DssPathname".equalsIgnoreCase(aType))
					this.setDSSPathname(aParam);
				else if("GVRecord End".equalsIgnoreCase(aType))
					break;
                                else if(!_gvDataLocation.parseVariable(aType, aParam))
					this.parseGVRecord(aType, aParam);
			}
			// The result comes only from the finishing hook; an IOException gives false.
			if (finishdReadingData())
				return true;
                        else 
                            return false;
		}
		catch(IOException anE){
			return false;
		}
        }
        
        protected void parseGVRecord(String aType, String aParam){
            //do nothing, allow subclasses to parse there own variables
        }

	/**
	 * Writes the keys in the order readData parses them. When filename is null, the record's own
	 * DSS file is written instead, stored as a path relative to the data set.
	 */
	@Override
	public boolean writeData(BufferedWriter aWriter,String filename){
            try{
                    aWriter.write("GVRecord Name=" + getName());
                    aWriter.newLine();
                    aWriter.write("GVRecord ID=" + getIndex());
                    aWriter.newLine();
                    String filePath = filename;
                    if(filename == null)
                        filePath = getDSSFilename();
                        aWriter.write("GVRecord DssFilename=" + this.getRelativePath(filePath));
                    aWriter.newLine();
                    String dssPathname = this.getDSSPathname();
                    // A null pathname is written as an empty value, so the key=value line is still
                    // well formed for readData.
                    aWriter.write("GVRecord DssPathname=" + (dssPathname != null ? dssPathname : ""));
                    aWriter.newLine();
                    // Location lines come before the subclass lines, and the End marker comes last
                    // so that readData stops in the right place.
                    _gvDataLocation.writeData(aWriter);
                    writeAdditionalInfo(aWriter);
                    aWriter.write("GVRecord End");
                    aWriter.newLine();
                    if (finishWritingData())
                        return true;
                    else 
                        return false;
            }
            catch (IOException anE){
                    System.out.println("Failed write global variable record " + this.getName() + " error:" + anE);
                    return false;
            }

	}
        
        protected void writeAdditionalInfo(BufferedWriter aWriter) throws IOException{
            //do nothing, allow subclasses to write there own variables
        }
        
        /**
         * Subclass hook run after a successful write; its result becomes writeData's result.
         */
        protected boolean finishWritingData(){
		return true;
	}
        
        protected boolean finishdReadingData(){
		return true;
	}
	/**
	 * Delegates to the data set, so gvDataSet must be set.
	 */
	public String getRelativePath(String aPath){
		return gvDataSet.getRelativePath(aPath);
	}

	
	public Manager getDataSet() {
		return this.gvDataSet;
	}	
	
	public String getAltName() {
		return this.gvDataSet.getAltName();
	}		
	
	@Override
	public AltTimeSeriesGlobalData clone(){
		AltTimeSeriesGlobalData tsGVData =  (AltTimeSeriesGlobalData)super.clone();
		tsGVData._gvDataLocation = this._gvDataLocation.clone();
		return tsGVData;
	}

        @Override
	public boolean loadData(){
		return true;
	}
        
        /**
         * Points _dssFilename at the given file only for the duration of writeTSData, then puts
         * back the earlier name if there was one. A null filename writes to the record's own file.
         */
        @Override
        public boolean writeDssData(String filename){
            java.lang.String tempFile = null;
            if(filename != null){
                tempFile = _dssFilename;
                _dssFilename = filename;
            }
            
            boolean ret = writeTSData();
            
            if(tempFile != null)
                _dssFilename = tempFile;
            
            return ret;
        }

	public void setValue(Object aValue) {
		//do nothing, value doesn't make sense for time series	
	}

	
	/**
	 * Copies the variable's data location flag into the location object before returning it, so
	 * callers see the variable's current setting.
	 */
	public GlobalVariableDataLocation getGlobalVariableDataLocation() {
		if (globalVariable != null)
			this._gvDataLocation.setIsDataLocation(globalVariable.getIsDataLocation());
		return this._gvDataLocation;
	}

	public void setGlobalVariable(GlobalVariable g){
		this.globalVariable = g;
	}

	@Override
	public boolean readDssData(String dssFilename, String dssPathname) {
		//do nothing for time series data
		return true;
	}
        @Override
	protected boolean isInputData(){
		if(globalVariable != null)
			return this.globalVariable.isInput();
		else 
			return super.isInputData();
	}

	/**
	 * Accepts only an object of exactly the same runtime class. It copies the DSS file, the
	 * pathname and a clone of the location, but not the name or index.
	 */
	@Override
	public boolean copyInto(GlobalVariableData rhs) {
		if(rhs == null)
			return false;
		if(!rhs.getClass().equals(this.getClass()))
			return false;
		this._dssFilename = rhs.getDSSFilename();
		this._dssPathname = rhs.getDSSPathname();
		this._gvDataLocation = rhs.getGlobalVariableDataLocation().clone();
		return true;
	}
	@Override
	public void markForDelete(boolean isMarkedForDeletion){
		this.markedForDeletion = isMarkedForDeletion;
	}

	public boolean isMarkedForDeletion(){
		return markedForDeletion;
	}

    
        /**
         * Values of input variables are read-only here. The attempt only prints a warning through
         * the data set and leaves the data unchanged.
         */
        @Override
	public void setCurrentValue(int anOrdinate,double aValue){
            if(this.isInputData())
                this.gvDataSet.printWarningMessage("TimeSeries Global Variable " + this.getName() + " is an Input Global Variable, it can't have its value set");
            else
                super.setCurrentValue(anOrdinate, aValue);
	}
        /**
         * Equality and hashCode use only the class and the name, so two records with the same name
         * match even if their DSS paths differ.
         */
        @Override
        public boolean equals(Object anO){
            if(anO == null || this.getClass() != anO.getClass())
                return false;

            AltTimeSeriesGlobalData anOther = (AltTimeSeriesGlobalData)anO;
            return Objects.equals(this.getName(), anOther.getName());
        }
        
        @Override
        public int hashCode(){
            return Objects.hashCode(this.getName());
        }
        
        @Override
        public GlobalVariableData cloneGlobalVariableData(){
            return this.clone();
        }
}
