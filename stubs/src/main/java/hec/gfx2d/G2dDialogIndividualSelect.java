// Stand-in for the maker's plot library: plot dialog.
package hec.gfx2d;

public class G2dDialogIndividualSelect extends G2dDialog {
}
