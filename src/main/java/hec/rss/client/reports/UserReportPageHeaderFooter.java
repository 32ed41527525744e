/*
 * Holds left, center and right text for a printed page header and footer, plus flags that leave
 * the header or footer off the first page. writeHeaderFooter writes them as indented " Name=value"
 * lines between marker lines, and readHeaderFooter reads such lines back until it meets
 * REPORT_PAGE_HEADER_FOOTER_END. The setters turn null into an empty string, so
 * writeHeaderFooter's length() checks work on every text set through them.
 */
package hec.rss.client.reports;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

public class UserReportPageHeaderFooter implements Cloneable {
	public static final String REPORT_PAGE_HEADER_FOOTER_BEGIN = "ReportPageHeaderFooterBegin";
	/**
	 * readHeaderFooter stops at the first line whose name equals this marker, ignoring case.
	 */
	public static final String REPORT_PAGE_HEADER_FOOTER_END = "ReportPageHeaderFooterBegin";
	
	/**
	 * Text fields start as empty strings rather than null because writeHeaderFooter calls length()
	 * on each of them.
	 */
	private String headerRightText = "";
	private String headerCenterText = "";
	private String headerLeftText = "";
	private boolean omitHeaderFirstPage = false;
	
	private String footerRightText = "";
	private String footerCenterText = "";
	private String footerLeftText = "";
	private boolean omitFooterFirstPage = false;

	
/**
 * @return the footerCenterText
 */
public String getFooterCenterText() {
	return footerCenterText;
}

/**
 * @param footerCenterText the footerCenterText to set
 */
public void setFooterCenterText(String footerCenterText) {
	// Null is stored as "" so that later length() calls in writeHeaderFooter do not fail; the
	// other text setters do the same.
	if (footerCenterText == null) this.footerCenterText = "";
	else this.footerCenterText = footerCenterText;
}

/**
 * @return the footerLeftText
 */
public String getFooterLeftText() {
	return footerLeftText;
}

/**
 * @param footerLeftText the footerLeftText to set
 */
public void setFooterLeftText(String footerLeftText) {
	if (footerLeftText == null) this.footerLeftText = "";
	else {
		this.footerLeftText = footerLeftText;
	} 
}

/**
 * @return the footerRightText
 */
public String getFooterRightText() {
	return footerRightText;
}

/**
 * @param footerRightText the footerRightText to set
 */
public void setFooterRightText(String footerRightText) {
	if (footerRightText == null) this.footerRightText = "";
	else this.footerRightText = footerRightText;
}

/**
 * @return the headerCenterText
 */
public String getHeaderCenterText() {
	return headerCenterText;
}

/**
 * @param headerCenterText the headerCenterText to set
 */
public void setHeaderCenterText(String headerCenterText) {
	if (headerCenterText == null) this.headerCenterText = "";
	else this.headerCenterText = headerCenterText;
}

/**
 * @return the headerLeftText
 */
public String getHeaderLeftText() {
	return headerLeftText;
}

/**
 * @param headerLeftText the headerLeftText to set
 */
public void setHeaderLeftText(String headerLeftText) {
	if (headerLeftText == null) this.headerLeftText = "";
	else this.headerLeftText = headerLeftText;
}

/**
 * @return the headerRightText
 */
public String getHeaderRightText() {
	return headerRightText;
}

/**
 * @param headerRightText the headerRightText to set
 */
public void setHeaderRightText(String headerRightText) {
	if (headerRightText == null) this.headerRightText = "";
	else this.headerRightText = headerRightText;
}

/**
 * @return the omitFooterFirstPage
 */
public boolean isOmitFooterFirstPage() {
	return omitFooterFirstPage;
}

/**
 * @param omitFooterFirstPage the omitFooterFirstPage to set
 */
public void setOmitFooterFirstPage(boolean omitFooterFirstPage) {
	this.omitFooterFirstPage = omitFooterFirstPage;
}

/**
 * @return the omitHeaderFirstPage
 */
public boolean isOmitHeaderFirstPage() {
	return omitHeaderFirstPage;
}

/**
 * @param omitHeaderFirstPage the omitHeaderFirstPage to set
 */
public void setOmitHeaderFirstPage(boolean omitHeaderFirstPage) {
	this.omitHeaderFirstPage = omitHeaderFirstPage;
}

	
/**
 * A null reader only prints a message; no field changes. Text values are assigned directly,
 * without the setters' null-to-empty mapping. Names that appear in no line leave their fields
 * unchanged.
 */
public void readHeaderFooter(BufferedReader reader) throws IOException {
	String line;
	String param;
	
	if (reader == null) {
		System.out.println("readReportPageHeaderFooter: null reader!");
		return;
	}		
	
	while ((line = reader.readLine()) != null) {
		String type = RMAIO.getType(line, "=");
		if (REPORT_PAGE_HEADER_FOOTER_END.equalsIgnoreCase(type)) break;
		param = RMAIO.getParam(line, "=");
		
		if ("HeaderLeftText".equalsIgnoreCase(type)) 
			headerLeftText = param;
		else if ("HeaderCenterText".equalsIgnoreCase(type)) 
			headerCenterText = param;
		else if ("HeaderRightText".equalsIgnoreCase(type)) 
			headerRightText = param;
		else if ("OmitHeaderFirstPage".equalsIgnoreCase(type))
			omitHeaderFirstPage = "true".equalsIgnoreCase(param);
		else if ("FooterLeftText".equalsIgnoreCase(type))
			footerLeftText = param;
		else if ("FooterCenterText".equalsIgnoreCase(type)) 
			footerCenterText = param;
		else if ("FooterRightText".equalsIgnoreCase(type))
			footerRightText = param;
		else if ("OmitFooterFirstPage".equalsIgnoreCase(type))
			omitFooterFirstPage = "true".equalsIgnoreCase(param);			
	}
}

/**
 * A null writer prints a message and nothing is written.
 */
public void writeHeaderFooter(BufferedWriter printWriter, int indent) throws IOException {
	
	if (printWriter == null) {
		System.out.println("writeReportColumnSummary: null writer!");
		return;
	}		
	
	String s = RMAIO.fillString(indent, ' ').toString();		
	RMAIO.fout(printWriter, s + REPORT_PAGE_HEADER_FOOTER_BEGIN);
	// Empty text is not written. When the block is read back into an existing object, that field
	// keeps its earlier value instead of being cleared.
	if (headerLeftText.length() > 0) RMAIO.fout(printWriter, s + " HeaderLeftText=" + headerLeftText);
	if (headerCenterText.length() > 0) RMAIO.fout(printWriter, s + " HeaderCenterText=" + headerCenterText);
	if (headerRightText.length() > 0) RMAIO.fout(printWriter, s + " HeaderRightText=" + headerRightText);
	// The omit flags are always written, so reading the block back always restores them.
	RMAIO.fout(printWriter, s + " OmitHeaderFirstPage=" + omitHeaderFirstPage);
	if (footerLeftText.length() > 0) RMAIO.fout(printWriter, s + " FooterLeftText=" + footerLeftText);
	if (footerCenterText.length() > 0) RMAIO.fout(printWriter, s + " FooterCenterText=" + footerCenterText);
	if (footerRightText.length() > 0) RMAIO.fout(printWriter, s + " FooterRightText=" + footerRightText);
	RMAIO.fout(printWriter, s + " OmitFooterFirstPage=" + omitFooterFirstPage);

	RMAIO.fout(printWriter, s + REPORT_PAGE_HEADER_FOOTER_BEGIN);
}


/**
 * A field-level copy; every field is a String or a flag.
 */
@Override
public Object clone() throws CloneNotSupportedException {
	// Every field is a String or a boolean, and Strings cannot be changed, so the copy is fully
	// independent.
	return super.clone();
}
}
