// Stand-in for the maker's hec.model.WkspExportOptions: what a workspace export is to include.
package hec.model;

import java.io.Serializable;

public class WkspExportOptions implements Serializable {
}
