/*
 * Holds whether a global variable record is a data location, plus its linked location and model
 * names, and persists them as key=value lines that writeData emits and parseVariable reads back.
 */
package hec.rss.model.globalvariable;

import java.io.BufferedWriter;
import java.io.IOException;

    public class GlobalVariableDataLocation implements Cloneable {

        private boolean _isDataLocation;
        private String _linkedLocationName = null;
        private String _linkedModel = null;

        private static final String DATALOCATION = "DataLocation";
        private static final String LINKEDLOCATION = "LinkedLocation";
        private static final String LINKEDMODEL = "LinkedModel";

        public GlobalVariableDataLocation() {

        }
        /**
         * Keys are matched, ignoring case, against the same "GVRecord ..." keys that writeData
         * emits. False means the key is none of the three, so the caller can offer it elsewhere.
         * Any value other than "true" (in any case) sets the flag to false.
         */
        public boolean parseVariable(String key, String value) {
            boolean parsedData = true;
            if (("GVRecord " + DATALOCATION).equalsIgnoreCase(key)) {
                this.setIsDataLocation(Boolean.parseBoolean(value));
            } else if (("GVRecord " + LINKEDLOCATION).equalsIgnoreCase(key)) {
                this.setLinkedLocation(value);
            } else if (("GVRecord " + LINKEDMODEL).equalsIgnoreCase(key)) {
                this.setLinkedModel(value);
            } else {
                parsedData = false;
            }
            return parsedData;
        }
        public void writeData(BufferedWriter bw) throws IOException {
            bw.write("GVRecord " + DATALOCATION + "=" + this._isDataLocation);
            bw.newLine();
            // Null names are written as empty text, so after a read they come back as "" rather
            // than null.
            bw.write("GVRecord " + LINKEDLOCATION + "=" + (_linkedLocationName != null ? _linkedLocationName : ""));
            bw.newLine();
            bw.write("GVRecord " + LINKEDMODEL + "=" + (_linkedModel != null ? _linkedModel : ""));
            bw.newLine();
        }
        public boolean isDataLocation(){
            return _isDataLocation;
        }
        public void setIsDataLocation(boolean value){
            this._isDataLocation = value;
        }
        public String getLinkedLocation(){
            return _linkedLocationName;
        }
        public void setLinkedLocation(String linkedLocation){
            _linkedLocationName = linkedLocation;
        }
        public String getLinkedModel(){
            return _linkedModel;
        }
        public void setLinkedModel(String linkedModel){
            _linkedModel = linkedModel;
        }
        /**
         * Returns a shallow copy; the fields are a boolean and immutable strings, so the copy can
         * be changed independently. The class implements Cloneable, so super.clone does not throw
         * here.
         */
        @Override
        public GlobalVariableDataLocation clone() {

            GlobalVariableDataLocation rec = null;

            try {
                rec = (GlobalVariableDataLocation)super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return rec;
        }
    }
