/*
 * Computes a forebay head loss for an element from a rating whose independent variable defaults to
 * the flow at the element's downstream node, and reports it in the element's unit system under the
 * elevation parameter id. The element reference, the rating and two output records (forebay
 * elevation and forebay head loss, named from the element's full name list plus FOREBAY) are the
 * shared state. updateTSProxyList adds those records, getActiveTSProxies reports them as outputs,
 * and initialize resets per-run state and looks up their containers. Clones get their own copy of
 * the rating, pointed at the clone's element.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.doubleArrayContainer;
import hec.io.AsciiSerializable;
import hec.model.ModelVariable;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class ForebayHeadLoss extends RssTSLocationObject
  implements AsciiSerializable, RssModelVariableConstants, AltInputReportInfc, 
             Serializable, Cloneable
{
    /**
     * Name given to each rating built by getRatingObject, and set again on the rating before
     * serialization.
     */
    public static final String RATING_NAME = "Head Loss Rating";
    
    Element _element;              // the element to which this head loss is attached
    RssRatingObject _ratingObject; // computes head loss from rating
    private transient RunTimeStep prevStepCopy = null; // helper used for computations
    transient doubleArrayContainer primaryTSContainer; // These are initialized in initialize()
    transient doubleArrayContainer secondaryTSContainer; // These are initialized in initialize()

    public ForebayHeadLoss()
    { }

    /**
     * An object built with an element starts with a default rating, while the no-arg constructor
     * leaves the rating null until getRatingObject is called; element must be non-null here
     * because the default independent variable reads its top parent and downstream node.
     */
    public ForebayHeadLoss(Element element) 
    {
        this._element = element;
        _ratingObject = getRatingObject();
    }
    
    public void setElement(Element element)
    {
        _element = element;
        // Keeps the rating pointed at the same element, so its lookups follow a re-parented head
        // loss.
        if ( _ratingObject != null)
            _ratingObject.setElement(element);
    }
    
    public synchronized Object clone()
    {   
        // The rating is cloned separately and re-pointed at the clone's element, so the clone and
        // this object do not share rating state.
        ForebayHeadLoss obj = (ForebayHeadLoss)super.clone();
        if (_ratingObject != null)
        {
            obj._ratingObject = (RssRatingObject)_ratingObject.clone();
            obj._ratingObject.setElement(obj._element);
        }
        return obj;
    }
    
    public void initialize()
    {
        TSRecordProxy tsp;
        // Null entries in the record list are skipped.
        for ( int i=0; i<_tsrecordVector.size(); ++i)
        {
            if ( (tsp = (TSRecordProxy)_tsrecordVector.elementAt(i)) != null)
                tsp.initialize();
        }
        if (_ratingObject!=null)
            _ratingObject.initialize();
        // Clearing the cached previous-step copy makes the next getPrevHeadLoss call copy a step
        // from the new run.
        prevStepCopy = null;
        // Record types VID_FOREBAY_ELEV and VID_FOREBAY_HEADLOSS under the FOREBAY path part must match the ones added in
        // updateTSProxyList and listed in getActiveTSProxies.
        primaryTSContainer = getTSContainer(getOutputBPart(), VID_FOREBAY_ELEV);
        secondaryTSContainer = getTSContainer(getOutputBPart(), VID_FOREBAY_HEADLOSS);
    }
    
    /**
     * Post-processing re-initializes only the rating and the previous-step cache; records and
     * output containers are left as they are.
     */
    public void initForPostProcessing()
    {
        if (_ratingObject!=null)
            _ratingObject.initialize();
        prevStepCopy = null;
    }
    
    /**
     * Only a rating driven by an independent variable is evaluated; its elevation result, called
     * with 0 as the second argument, is used as the head loss.
     */
    public double getHeadLoss(RunTimeStep step)
    {
        double val = 0; // zero when there is no rating or the rating gives an invalid value
        if (_ratingObject != null && _ratingObject.usesIndependentVariable() )
        {
            val = _ratingObject.getElevation(step, val);
            if (!RMAConst.isValidValue( val ) )
                val = 0.;
        }
        return val;
    }

    public double getPrevHeadLoss(RunTimeStep step)
    {
        double val = 0; // zero when there is no rating or the rating gives an invalid value
        if (_ratingObject != null && _ratingObject.usesIndependentVariable() )
        {
            // The helper is copied from the first step passed in and then reused: each call only
            // overwrites its step index with the previous index, so its other fields keep the
            // copied values until initialize or initForPostProcessing clears it.
            if ( prevStepCopy == null)
                prevStepCopy = new RunTimeStep( step);
            prevStepCopy.step = step.getPrevStep();
            val = _ratingObject.getElevation(prevStepCopy, val);
            if (!RMAConst.isValidValue( val ) )
                val = 0.;
        }
        return val;
    }
    
    /**
     * Fills param with the head loss in the element's unit system, tagged as an elevation;
     * _element must be non-null.
     */
    public void getHeadLoss(RunTimeStep step, ParamDouble param)
    {
        param.setValue(getHeadLoss(step));
        param.setUnitSystem(_element.getUnitSystem());
        param.setParameterId(Parameter.PARAMID_ELEV);
    }
    
    /**
     * Same as the two-argument getHeadLoss, but evaluated at the previous step.
     */
    public void getPrevHeadLoss(RunTimeStep step, ParamDouble param)
    {
        param.setValue(getPrevHeadLoss(step));
        param.setUnitSystem(_element.getUnitSystem());
        param.setParameterId(Parameter.PARAMID_ELEV);
    }

    /**
     * Lazily builds the default rating: driven by an independent variable rather than a
     * rating-curve elevation, using getDefaultIndependentVariable, and named RATING_NAME; later
     * calls return the same object.
     */
    public RssRatingObject getRatingObject()
    {
        if ( _ratingObject == null)
        {
            _ratingObject = new RssRatingObject( _element);
            _ratingObject.setUsesIndependentVariable( true);
            _ratingObject.setUsesRatingCurveElev( false);
            
            IndependentVariable iVar = getDefaultIndependentVariable();
            _ratingObject.setIndependentVariable(iVar);
            _ratingObject.setRatingName(RATING_NAME);
        }
        return _ratingObject;
    }
    
    /** this defaults to the downstream node's flow */
    public IndependentVariable getDefaultIndependentVariable()
    {
        IndependentVariable iVar = new IndependentVariable( 2);
        
        Element element = getElement(), topParent = element.getTopParent();
        RssNode dstream = element.getDownstreamNode();
        element.getUpstreamNode();
        RssNode node=null;
        TSRecordProxy proxy = null;
        // Without a downstream node the variable is still described as node flow, but with a null
        // record proxy.
        if ( dstream != null)
        {
            node = dstream;
            proxy = node.getTSRecordProxy(VID_NODE_FLOW);
        }
        ModelVariable modVar = 
         new ModelVariable("Node", "Flow", 0, Parameter.PARAMID_FLOW);
         
        iVar.setModalVariableInfo( proxy, topParent, modVar);
        
        return iVar;
    }
    
    public Element getElement() { return _element; }
    
    /**
     * Returns null instead of failing when no element is attached.
     */
    public RssSystem getSystem()
    {
        if ( _element == null)
            return null;
        else
            return _element.getSystem();
    }
    
    /**
     * Stores the rating as given; unlike setElement, this does not re-point the rating's element.
     */
    public void setRatingObject(RssRatingObject object) { _ratingObject = object; }
    
    /**
     * The head loss adds no state variables of its own; only those referenced by the rating are
     * appended to info.
     */
    public void getReferencedStateVariables (List info)
    {
        if (_ratingObject != null)
            _ratingObject.getReferencedStateVariables(info);
    }
    
    /**
     * Builds the path part for the output records from the element's full name list with FOREBAY
     * appended. For example, a list [Res1, Outlet] becomes [Res1, Outlet, FOREBAY], which the
     * system joins with a hyphen into a unique part. Requires an element with a system.
     */
    protected String getOutputBPart() 
    { 
        List nameList = getElement().getFullNameList();

        if ( nameList == null )
            nameList = new ArrayList();
        nameList.add("FOREBAY");

        return getElement().getSystem().generateUniquePathPart(nameList, "-");
    }
    
    public Vector getActiveTSProxies(Vector list, int effect)
    {
        if ( list == null)
            list = new Vector();
            
        // effect 1 selects input records; any other value selects records that are not inputs.
        boolean isInput = false;
        if ( effect == 1)
            isInput = true;
        
        int size = _tsrecordVector.size();
        TSRecordProxy proxy;
        for ( int i=0; i<size; ++i)
        {
            proxy = (TSRecordProxy)_tsrecordVector.elementAt(i);
            if ( proxy.isInput() == isInput)
                list.add(proxy);
        }
        
        // The rating's records are appended after this object's own records.
        if (_ratingObject != null)
            _ratingObject.getActiveTSProxies(list, effect);
        
        // For effect 0, the two output records are also appended, found by the same path part and
        // types that updateTSProxyList adds.
        if ( effect == 0)
        {
            list.add(getTSRecordProxy(getOutputBPart(), VID_FOREBAY_ELEV));
            list.add(getTSRecordProxy(getOutputBPart(), VID_FOREBAY_HEADLOSS));
        }
            
        return list;
    }
    
    public void updateTSProxyList() 
    { 
        // Without an element there is no name to build records from, so nothing is added.
        if ( _element == null)
            return;
            
        // make sure the element's function has its record
        if ( _element.getFunction() != null)
        {
            // Assumes the element's function is an RssTSLocationObject; record type VID_TAIL_ELEV is added
            // only when missing.
            TSRecordProxy tsp = ((RssTSLocationObject)_element.getFunction()).getTSRecordProxy(VID_TAIL_ELEV);
            if ( tsp == null)
                ((RssTSLocationObject)_element.getFunction()).addTSRecordProxy(VID_TAIL_ELEV);
        }
        
        if ( _ratingObject != null)
            _ratingObject.updateTSProxyList();
        
        // Output records are added only when they are missing, so repeated calls do not create
        // duplicates.
        TSRecordProxy proxy = getTSRecordProxy(getOutputBPart(), VID_FOREBAY_ELEV);
        if ( proxy == null)
            addTSRecordProxy(getOutputBPart(), VID_FOREBAY_ELEV);
        
        proxy = getTSRecordProxy(getOutputBPart(), VID_FOREBAY_HEADLOSS);
        if ( proxy == null)
            addTSRecordProxy(getOutputBPart(), VID_FOREBAY_HEADLOSS);
    }
    
    /**
     * Resets the rating's name to RATING_NAME before the rating prepares itself, so the stored
     * rating carries that name.
     */
    public void setupForSerialization()
    { 
        if ( _ratingObject != null)
        {
            _ratingObject.setRatingName(RATING_NAME);
            _ratingObject.setupForSerialization();
        }
    }
    
    /**
     * Reads a field of this object reflectively; an inaccessible field yields null.
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this); 
        }
        catch (IllegalAccessException iae)
        {
            return null;
        }
    }
    
    /**
     * Sets a field reflectively and returns false, instead of throwing, when the field is
     * inaccessible or the value does not fit its type.
     */
    public boolean setFieldObject(Field field, Object values)
    {
        try
        {
            field.set(this, values); 
            return true;
        }
        catch (IllegalAccessException iae)
        {
            return false;
        }
        catch (IllegalArgumentException iae)
        {
            return false;
        }
    }
    /**
     * Writes the display name as the Name attribute, then nests a Rating_Curve element for the
     * rating to fill; the rating must be non-null.
     */
    public void outputReport( AlternativeInputReport report, org.jdom.Element parentElem)
    {
        parentElem.setAttribute("Name", getDisplayName());
        
        org.jdom.Element rating = new org.jdom.Element("Rating_Curve");
        parentElem.addContent(rating);
        
        _ratingObject.outputReport(report, rating);
    }
}
