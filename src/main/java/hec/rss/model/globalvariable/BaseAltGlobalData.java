/*
 * Base for scalar global variable data kept as one string value, with a DSS file and pathname that
 * say where the value is stored as DSS text data. The snapshot record format and its read and
 * write hooks are the same as for the time series data. loadData and readDssData fill the value
 * from DSS text through the data set's DSS file manager, and writeDssTextValue stores it there.
 * setValue runs the value through the overridable canCoerceValue and getCoercedValue hooks before
 * storing it as a string. Subclasses supply the type and how the value is written to DSS.
 */
package hec.rss.model.globalvariable;

import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.TextContainer;
import hec.lang.NamedType;
import hec.rss.model.GVDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Objects;

import rma.util.RMAIO;

public abstract class BaseAltGlobalData extends NamedType implements GlobalVariableData{
    /**
     * The value is always kept as a string, whatever the variable type. Null means unset or a
     * failed set.
     */
    protected String _value;
    private String _dssFilename;
    protected transient GlobalVariable globalVariable;
    private transient GVDataSet gvDataSet;
    private String _dssPathname;
    private GlobalVariableDataLocation _gvDataLocation = new GlobalVariableDataLocation();
    private transient boolean markedForDeletion = false;

    public BaseAltGlobalData(){}
	
    public BaseAltGlobalData(GlobalVariable globalVariable, String aValue){
        this.globalVariable = globalVariable;
        this.setName(this.globalVariable.getName());
        this._value = aValue;
        this.setIndex(globalVariable.getIndex());
    }
	
    @Override
    public String getValue(){	
            return _value;
    }
	
    @Override
    public abstract GlobalVariableType getType();

    @Override
    public void setValue(Object aValue){
        // With no linked variable, any non-null value is stored as its text with no coercion, for
        // example the Integer 5 becomes "5". With a variable linked, a coercible non-null value is
        // stored as the coerced text, or as its own text if coercion gives null. Anything else,
        // including null, prints a warning through gvDataSet and clears the value.
        if(globalVariable == null && aValue != null){
                this._value = aValue.toString();
                return;
        }
        else if(canCoerceValue(aValue) && aValue != null){
                Object aNewValue = this.getCoercedValue(aValue);
                if(aNewValue == null)
                        _value = aValue.toString();
                else
                        _value = aNewValue.toString();
        }	
        else {
                gvDataSet.printWarningMessage("Failed to set value '" + aValue + "' on Global Variable " + globalVariable);
                _value = null;
        }
    }

    /**
     * Subclass hook. It is only reached for non-null values, and the default stores the value's
     * text unchanged.
     */
    protected Object getCoercedValue(Object anObject){
            return anObject.toString();
    }

    protected boolean canCoerceValue(Object anObject){
            return true;
    }
    	
	
    @Override
    public String getDSSFilename() {
            // Returns an empty string in place of null, so callers can build identifiers without
            // null checks.
            return _dssFilename == null ? "" : _dssFilename;
    }

    @Override
    public void setDSSFilename(String dssFilename) {
            this._dssFilename = dssFilename;
    }

    private GlobalVariableType parseType(String aType){
            return GlobalVariableType.valueOf(aType);
    }

    public String getRelativePath(String aPath){
            return gvDataSet.getRelativePath(aPath);
    }

    @Override
    public void setGVDataSet(GVDataSet gvDataSet){
            this.gvDataSet = gvDataSet;
    }

    @Override
    public GVDataSet getGVDataSet(){
            return this.gvDataSet;
    }

    @Override
    public String getDSSPathname() {
        return this.getDSSPathname(false);
    }
    
    /**
     * With updatePathname true, rewrites the stored pathname before returning it. The B part
     * becomes the variable name, the D part the type, and the F part the data set name with colons
     * removed, so a data set named "Alt:1" gives the F part "Alt1". The other parts come from the
     * old pathname.
     */
    public String getDSSPathname(boolean updatePathname) {

        if(updatePathname){
            String dssFileName = gvDataSet.getName();
            if (dssFileName != null){
                    dssFileName = dssFileName.replace(":", "");
            }
            DSSPathname dssPathname = new DSSPathname(_dssPathname);
            dssPathname.setBPart(getName());
            dssPathname.setDPart(this.getType().toString());
            dssPathname.setFPart(dssFileName);
            _dssPathname = dssPathname.getPathname();
        }
        return _dssPathname;
    }

    @Override
    public void setDSSPathname(String aPath){
        this._dssPathname = aPath;
    }
	

    protected String getDssEPart(){
        //default: no E part
        return "";
    }

    /**
     * A null value counts as success and writes nothing. A null filename means the record's own
     * file. Only a status of zero from the DSS file manager is success, and a RemoteException
     * gives false.
     */
    protected boolean writeDssTextValue(String filename,Object aValue){
        if(aValue == null)
            return true;

        String filePath = filename;
        if(filename == null)
            filePath = this.getDSSFilename();

        DSSIdentifier pathId = new DSSIdentifier(filePath,getDSSPathname());
        try{
                int stat = gvDataSet.getDSSFileManager().writeTextData(pathId,aValue.toString());
                return stat == 0;
        }
        catch(RemoteException anE){
                System.out.println("writeDssTextValue:exception writing DSS data for " + this.getName() + " error:" + anE);
                return false;
        }
    }

    @Override
    public boolean loadData(){
        // Reads from the record's own file and pathname. It returns false and leaves the value
        // null when nothing could be read.
        this._value = this.readDssTextValue();
        if(this._value != null)
                return true;
        else
            return false;
    }

    @Override
    public boolean readDssData(String filename, String pathname){
        String aReadReturn = this.readDssTextValue(filename,pathname);
        if(aReadReturn != null){
                this._value = aReadReturn.trim();
        }
        return true;
    }

    protected String readDssTextValue(){
        return this.readDssTextValue(getDSSFilename(), getDSSPathname());
    }

    /**
     * Returns null when the file does not exist, the path is not found or the remote call fails,
     * printing a message in each case. The file is checked first so that a missing file is not
     * read.
     */
    protected String readDssTextValue(String filename, String pathname){
        DSSIdentifier pathId = new DSSIdentifier(filename,pathname);
        try{
                if(this.gvDataSet.getFileManager().fileExists(filename)){
                    TextContainer aText = gvDataSet.getDSSFileManager().readTextData(pathId);
                    if(aText != null)
                            return aText.text;
                    else{
                            System.out.println("readDssTextValue:" + this.getName() + " Failed to find DSS path " + pathname + " in file " + filename);
                    }
                }
                else {
                        System.out.println("readDssTextValue:" + this.getName() + " Failed to find DSS file " + filename);
                }
        }
        catch(RemoteException anE){
                System.out.println("readDssTextValue:exception writing DSS data for " + this.getName() + " error:" + anE);
        }
        return null;
    }
		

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
                    aWriter.write("GVRecord DssPathname=" + (dssPathname != null ? dssPathname : ""));
                    aWriter.newLine();
                    _gvDataLocation.writeData(aWriter);
                    writeAdditionalInfo(aWriter);
                    aWriter.write("GVRecord End");
                    aWriter.newLine();
                    if (finishWritingData(filename))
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

    @Override
    public boolean readData(BufferedReader aReader){
        try{
            String aReadLine;
            while ((aReadLine = aReader.readLine()) != null){
                if (aReadLine.length() == 0)
                    continue;
                if (aReadLine.indexOf("GVRecord") < 0)
                    break;
                String aType = RMAIO.getType(aReadLine, "=");
                String aParam = RMAIO.getParam(aReadLine, "=").trim();
                if ("GVRecord Name".equalsIgnoreCase(aType)) {
                    this.setName(aParam);
                }else if ("GVRecord ID".equalsIgnoreCase(aType)) {
                    this.setIndex(RMAIO.parseInt(aParam));
                } else if ("GVRecord DssFilename".equalsIgnoreCase(aType)) {
                    String filePath = aParam;
                    // Unlike the time series record, a path that is already full is kept as it is,
                    // and only relative paths are resolved against the data set.
                    if(!RMAIO.isFullPath(aParam))
                            filePath = this.getGVDataSet().makeAbsolutePath(filePath);
                    this.setDSSFilename(filePath);
                } else if ("GVRecord DssPathname".equalsIgnoreCase(aType)) {
                    this.setDSSPathname(aParam);
                } else if ("GVRecord End".equalsIgnoreCase(aType))
                    break;
                else if (!_gvDataLocation.parseVariable(aType, aParam))
                    this.parseGVRecord(aType, aParam);
            }
            if (finishReadingData())
                return true;
            else 
                return false;
            
        }catch(IOException anE){
            return false;
        }
    }

    protected void parseGVRecord(String aType, String aParam){
        //do nothing, allow subclasses to parse there own variables
    }

    /**
     * Subclasses write the current value to the given DSS file, or to their own file when it is
     * null.
     */
    @Override
    public abstract boolean writeDssData(String dssFilename);

    protected boolean finishWritingData(String filename){
            return true;
    }
    
    protected boolean finishReadingData(){
            return true;
    }


    @Override
    public void setGlobalVariable(GlobalVariable g){
        this.globalVariable = g;
    }
        
    @Override
    public GlobalVariableData cloneGlobalVariableData(){
        try{
            BaseAltGlobalData clone =  (BaseAltGlobalData)super.clone();
            if(this._gvDataLocation != null)
                clone._gvDataLocation = _gvDataLocation.clone();
            return clone;
        }
        catch(CloneNotSupportedException anExc){
            return null;
        }
    }

    @Override
    public GlobalVariableDataLocation getGlobalVariableDataLocation() {
        if (globalVariable != null)
            this._gvDataLocation.setIsDataLocation(globalVariable.getIsDataLocation());
            return this._gvDataLocation;
    }

    /**
     * Copies only the storage details from a peer of exactly the same class. The name, index and
     * value are left unchanged.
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

    @Override
    public boolean isMarkedForDeletion(){
        return markedForDeletion;
    }
    
    @Override
    public boolean equals(Object anO){
        if(anO == null || this.getClass() != anO.getClass())
            return false;

        BaseAltGlobalData anOther = (BaseAltGlobalData)anO;
        return Objects.equals(this.getName(), anOther.getName());
    }
    
    @Override
    public int hashCode(){
        return Objects.hashCode(this.getName());
    }

    /**
     * Routed through cloneGlobalVariableData so that both cloning entry points give the same deep
     * copy of the location.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.cloneGlobalVariableData();
    }
}
