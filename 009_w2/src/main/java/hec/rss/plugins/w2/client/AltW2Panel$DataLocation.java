package hec.rss.plugins.w2.client;

class AltW2Panel$DataLocation {
 String folder;
 int index;
 String fileName;
 private String dssPath;

 public AltW2Panel$DataLocation(AltW2Panel panel, String folder, int index, String fileName) {
   this.folder = folder;
   this.index = index;
   this.fileName = fileName;
 }

 public void setDssPath(String pathName) {
   this.dssPath = pathName;
 }

 /**
  * Gives an empty string only when both parts are empty, otherwise folder, dash, file name, e.g.
  * "A" and "b.opt" give "A-b.opt".
  */
 public String toString() {
   if (this.folder.length() > 0 || this.fileName.length() > 0) {
     return this.folder + "-" + this.fileName;
   }
   return "";
 }

 /**
  * Folder, index and file name must all match; folder and fileName are expected non-null here.
  */
 public boolean equals(Object object) {
   if (object instanceof AltW2Panel$DataLocation) {
     AltW2Panel$DataLocation loc = (AltW2Panel$DataLocation)object;
     if (this.folder.equals(loc.folder) && this.index == loc.index && this.fileName.equals(loc.fileName)) {
       return true;
     }
   }
   return super.equals(object);
 }
}
