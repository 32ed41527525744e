/*
 * Models a group of reservoir outlets whose first child, at TAILWATER_CHILD_ID, is a Junction
 * element that collects their flow. buildDefaultElements creates that junction and must run before
 * addChildElement, which reads that slot. addChildElement and addNode wire nodes so that outlets
 * draw from the reservoir's storage element and discharge into the tailwater junction. Tailwater
 * elevation queries are passed to the junction, and outputReport writes the group, its nested
 * groups and its outlet functions into a JDOM report tree.
 */
package hec.rss.model;

import hec.model.PairedValuesExt;
import hec.rss.model.reports.AltInputReportEnums;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.util.Vector;

/**
 * Provides gate operations for a reservoir.
 */
public class OutletGroupElement extends Element implements TailElevContainer, AltInputReportInfc
{
	/** Index of the "Tailwater" junction element--always 0 */
	public static final int TAILWATER_CHILD_ID = 0;

    /**
     * Holds the last result of getCompositeRelease; it is rebuilt on every call and dropped by
     * clone.
     */
    private transient PairedValuesExt compositeRelease;

    
    public OutletGroupElement()
    {
    	super();
    } 
	
	public OutletGroupElement(RssSystem system, int _elementID)
	{
		super(system,_elementID);
	}


	/**
	 * Handles important work tasks that are needed before serialization.
	 */
	public void setupForSerialization()
	{
		super.setupForSerialization();
	}

    public PairedValuesExt getCompositeRelease()
    {
        // A new curve is built from this group on each call; the stored field is not read back
        // here.
        compositeRelease = ReservoirUtilities.buildCapacityCurve(this);
        return compositeRelease;
    }

	
	/**
	 * Removes all child elements and creates the tailwater junction element.
	 */
	public void buildDefaultElements()
	{
        // Existing children are removed first, so the tailwater junction ends up at index 0.
        removeAllChildElements();

	    // create the tailwater element 
        Element tailwaterElement = _system.newElement(false);
        tailwaterElement.setName(_system.getKeyStringForObject(this));
        Function tailwaterFunction = FunctionFactory.create(tailwaterElement, "Junction");
        tailwaterElement.setFunction(tailwaterFunction);
        // Added through the superclass method: the override in this class would also give the
        // junction a storage node and a node into the element at index 0, which is the junction
        // itself.
        super.addChildElement(tailwaterElement);

	    return;
	}

	public void addNode(RssNode rn, int nodePos)
	{
        // Duplicate nodes are ignored. As addChildElement uses them, position 1 is an element's
        // upstream side and position 0 its downstream side. Upstream nodes are also given to the
        // parent, and a downstream node is passed to the tailwater junction, so the group's
        // outflow is the junction's outflow.
        if (_nodeVector.contains(rn))
        	return;

        super.addNode(rn, nodePos);
		
		if (_parentElement != null)
		{
			if (nodePos == 1)
				_parentElement.addNode(rn, nodePos);
		}

		// With no children yet (during creation, before buildDefaultElements) there is no junction
		// to receive a position-0 node.
		if (_elemVector.size() <= 0) // this case happens on creation
			return;
		else if (nodePos == 0)
		{
			Element tailwaterElement = _elemVector.elementAt(TAILWATER_CHILD_ID);
			tailwaterElement.addNode(rn, nodePos);
		}
		
	}

	/**
	 * Adds a child element.  A child that is not an outlet group gets a node from the
	 * reservoir's storage element; every child gets a node to the tailwater junction.
	 */
	public void addChildElement(Element newElement)
	{
		if (newElement == null)	return;

		super.addChildElement(newElement);

		// does the new element represent an outlet?
		if (!(newElement instanceof OutletGroupElement))
		{
			// create node between the storage element and the outlet
			RssNode n = _system.newNode();
			// getTopParent must be a ReservoirElement, or the cast throws ClassCastException. The
			// node leaves storage at position 0 and enters both this group and the child at
			// position 1; for a child keyed Gate1 it is named Gate1~IN.
			Element inlet = ((ReservoirElement)getTopParent()).getStorageElement();
			inlet.addNode(n, 0);
			this.addNode(n, 1);
			newElement.addNode(n, 1);
			String outletName = _system.getKeyStringForObject(newElement);
			n.setName(outletName + "~" + "IN");
		}

		// get tailwater element
		Element tailwaterElement = _elemVector.elementAt(TAILWATER_CHILD_ID);

		// connect the child element to the tailwater junction
		RssNode outletToTailwaterNode = _system.newNode();
		newElement.addNode(outletToTailwaterNode, 0);
		tailwaterElement.addNode(outletToTailwaterNode, 1);

	}

	Element getStorageElement()
	{
		// navigate up to the Reservoir
		Element p = this;
		// Walks up to the first ReservoirElement ancestor and returns its storage element, or null
		// when there is none.
		while (p.getParent() != null)
		{
			p = p.getParent();
			if (p instanceof ReservoirElement)
				return ((ReservoirElement)p).getStorageElement();
		}
		return null;
	}
	
	/**
	 * Transient fields are not cloned
	 */
	public synchronized Object clone()
	{
		OutletGroupElement out = (OutletGroupElement)super.clone();
		// compositeRelease is recomputed on demand, so the copy starts without it instead of
		// sharing the original's curve.
		out.compositeRelease = null;
		return out;          
	}

	public Junction getTailwaterFunction()
	{
		// Returns null when there are no children or when child 0's function is not a Junction.
		// The tailwater methods below treat that as no tailwater: they return null or false, or do
		// nothing.
		if (_elemVector.size() <= 0)
			return null;

		Element tailwaterElement;

		if ((tailwaterElement = _elemVector.elementAt(TAILWATER_CHILD_ID)) != null)
		{
			if (tailwaterElement.getFunction() instanceof Junction)
				return (Junction)tailwaterElement.getFunction();
		}

		return null;
	}
	
	/**
	 * Returns the junction element  (child of the Outlet Group).
	 * Convenience method that returns the element at the index TAILWATER_CHILD_ID
	 */
	public Element getTailwaterElement()
	{
		if (_elemVector.size() <= 0)
			return null;

		return _elemVector.elementAt(TAILWATER_CHILD_ID);		
	}

	public TailwaterElevation getTailwaterElevation()
	{
		Junction junction;
		if ((junction = getTailwaterFunction()) == null)
			return null;


		return junction.getTailwaterElevation();
	}

	public void setHasTailElev(boolean b)
	{
		Junction junction;
		if ((junction = getTailwaterFunction()) == null)
			return ;

		junction.setHasTailElev(b);
	}

	public boolean hasTailElev()
	{
		Junction junction;
		if ((junction = getTailwaterFunction()) == null)
			return false;

		return  junction.hasTailElev();
	}

	public boolean hasPowerPlant()
	{
		Element el;
		AdjustableFlow function;
		Vector adjVector;

		// Returns true at the first AdjustableFlow element whose function reports a power plant.
		adjVector = getElementsByClass(AdjustableFlow.class, null);

		for (int i=0; i<adjVector.size(); i++)
		{
			el = (Element)adjVector.elementAt(i);
			function = (AdjustableFlow)el.getFunction();
			if (function.hasPowerPlant())
				return true;
		}

		return false;
	}

	public void outputReport(AlternativeInputReport report, org.jdom.Element outletNode)
	{
		outletNode.setAttribute("Name", getDisplayName());
		outletNode.setAttribute("Description", getDescription());
		
		// Tailwater and forebay head loss are written only when their report options are enabled
		// and the data exists.
		if(report.getTreeItems().get(AltInputReportEnums.RES_TAILWATER).isEnabled())
		{
			TailwaterElevation tw = getTailwaterElevation();
			if(tw != null)
			{
				org.jdom.Element tailWaterNode = new org.jdom.Element("Tailwater");
				outletNode.addContent(tailWaterNode);
				tw.outputReport(report, tailWaterNode);
			}
		}
		if(report.getTreeItems().get(AltInputReportEnums.RES_FOREBAY_HEADLOSS).isEnabled())
		{
			if(hasForebayHeadLoss())
			{
				ForebayHeadLoss fhl = getForebayHeadLoss();
				if(fhl != null)
				{
					org.jdom.Element fbNode = new org.jdom.Element("ForebayHeadLoss");
					outletNode.addContent(fbNode);
					fhl.outputReport(report,fbNode );
				}		
			}
		}
		Vector vec = getElementVector();
		for(int x = 0; x < vec.size(); x++)
		{
			Element currentElem = (Element)vec.get(x);
			
			// Nested outlet groups are written recursively under their own OutletGroup node.
			if(currentElem instanceof OutletGroupElement)
			{
				org.jdom.Element outletNodes = new org.jdom.Element("OutletGroup");
				outletNode.addContent(outletNodes);
				((OutletGroupElement)currentElem).outputReport(report, outletNodes);
			}
			currentElem.getFunction();
			
			// At most one function node is written per child. Each test also checks its report
			// option, so a function whose option is off is tried against the later branches; the
			// general AdjustableFlow test comes last.
			if(currentElem.getFunction() instanceof PowerPlantFlow && report.getTreeItems().get(AltInputReportEnums.RES_POWER_PLANT).isEnabled())
			{
				org.jdom.Element powerNode = new org.jdom.Element("Power_Plant");
				outletNode.addContent(powerNode);
				((AdjustableFlow)currentElem.getFunction()).outputReport(report, powerNode);
			}
			else if(currentElem.getFunction() instanceof PumpFlow && report.getTreeItems().get(AltInputReportEnums.RES_PUMP).isEnabled())
			{
				org.jdom.Element pumpNode = new org.jdom.Element("Pump");
				outletNode.addContent(pumpNode);
				((AdjustableFlow)currentElem.getFunction()).outputReport(report, pumpNode);			
			}
			else if(currentElem.getFunction() instanceof Spillway && report.getTreeItems().get(AltInputReportEnums.RES_UNCONTROLLED_OUTLET).isEnabled())
			{
				org.jdom.Element spillNode = new org.jdom.Element("Spillway");
				outletNode.addContent(spillNode);
				((Spillway)currentElem.getFunction()).outputReport(report, spillNode);
			}
			else if(currentElem.getFunction() instanceof AdjustableFlow && report.getTreeItems().get(AltInputReportEnums.RES_CONTROLLED_OUTLET).isEnabled())
			{
				org.jdom.Element outNode = new org.jdom.Element("Controlled_Outlet");
				outletNode.addContent(outNode);
				((AdjustableFlow)currentElem.getFunction()).outputReport(report, outNode);
			}
			// A child's forebay head loss is written whenever it is set, with no report option
			// checked.
			if(currentElem._forebayHeadLoss != null)
			{
				org.jdom.Element foreb = new org.jdom.Element("Forebay");
				outletNode.addContent(foreb);
				currentElem._forebayHeadLoss.outputReport(report, foreb);
			}
		}
	}

}
