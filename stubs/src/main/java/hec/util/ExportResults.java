// Stand-in for the maker's hec.util.ExportResults: what a workspace export did.
package hec.util;

import java.io.Serializable;

public class ExportResults implements Serializable {
}
