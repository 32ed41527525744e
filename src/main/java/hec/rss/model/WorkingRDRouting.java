/*
 * Routing that inherits all behavior from the lossy Puls channel routing, changing only its
 * report, which also records the Muskingum X value.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.rss.model.reports.AlternativeInputReport;

public class WorkingRDRouting extends PulsChannelRoutingWithLosses implements AsciiSerializable {

  public WorkingRDRouting()
  {
    super();
  }
  
  public WorkingRDRouting(Element element)
  {
    super(element);
  }

  @Override
  public void outputReport(AlternativeInputReport alternativeInputReport, org.jdom.Element algElement)
  {
      // The inherited Muskingum X is written as a text attribute before the parent fills in the
      // rest of the element.
      algElement.setAttribute("MuskingumX", Double.toString(getMuskingumX()));
      super.outputReport(alternativeInputReport, algElement);
  }
  
}
