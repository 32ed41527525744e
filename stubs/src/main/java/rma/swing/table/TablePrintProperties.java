// Stand-in for the maker's UI library: what is printed around tables (title, subtitle, remarks, page
// header and footer texts).
package rma.swing.table;

import java.awt.Font;

public class TablePrintProperties {
    public String title;
    public String subTitle;
    public String remarksTitle;
    public Font titleFont;
    public Font subTitleFont;
    public Font remarksFont;
    public boolean skipHeaderOnFirstPage;
    public boolean skipFooterOnFirstPage;
    public String header;
    public String footer;
    public String leftHeader;
    public String rightHeader;
    public String leftFooter;
    public String rightFooter;
}
