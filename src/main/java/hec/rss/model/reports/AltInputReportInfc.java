package hec.rss.model.reports;

import org.jdom.Element;

/**
 * Implemented by model objects that write their own attributes onto the element the report gives
 * them.
 */
public interface AltInputReportInfc {
    
    /**
     * Passes the AlternativeInputReport so that each related {@link AltInputReportInfc} object
     * can access any potential properties that are shared between all destinations
     * @param report the AlternativeInputReport that this is a part of
     * @param graphElement the Element that  this {@link AltInputReportInfc} needs to add data to
     */
    public void outputReport(AlternativeInputReport report, Element graphElement);
}
