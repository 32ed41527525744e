/*
 * Report that can also be exported and shown in a print preview.
 */
package hec.rss.client.reports;

import hec.client.Report;

public interface PrintableReport extends Report
{
	public void exportReport();
	
	public void printPreviewReport();

}
