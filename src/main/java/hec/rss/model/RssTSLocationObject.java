/*
 * Keeps a location's list of TSRecordProxy objects and offers lookups, additions, removals and
 * array or container retrieval by parameter name, record name, input flag or model variable id.
 * The list is transient, so it is not serialized and can be null after deserialization; for that
 * reason most methods recreate it before use. New proxies come from factories on the owning
 * system, which subclasses supply through getSystem. Cloning and copyInto copy each proxy and
 * point the copies at their new parent location, so two locations never share a proxy.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.NamedType;

import java.lang.reflect.Field;
import java.util.Vector;

/** Implementation of a common timeseries location object. */
public abstract class RssTSLocationObject extends NamedType implements RssModelVariableConstants, RssReturnStatusConstants, RssTSLocation {
    static final long serialVersionUID = -2843286398973182434L;
    /**
     * Proxies owned by this location, usually with their parent set to this object. Because the
     * field is transient, code must not assume it is non-null; each accessor rebuilds an empty
     * Vector when it is missing.
     */
    transient Vector _tsrecordVector = new Vector();

    //constructors
    public RssTSLocationObject() {
    }

    public RssTSLocationObject(String name) {
        super(name);
    }

    /**
     * Owning system used by the add methods and by getTSDataSet. getTSDataSet tolerates null, but
     * addTSRecord calls straight into the result, so it must be non-null there.
     */
    public abstract RssSystem getSystem();

    /** Return vec, creating it if null.  Subclasses may add computed tsrecords to it. */
    public Vector getComputedTSRecordProxies(Vector vec) {
        if (vec == null) {
            vec = new Vector();
        }
        return vec;
    }

    /**
     * Copies name, description and index, then appends copies of the source's proxies. The
     * existing proxies of this object are kept, so calling it twice with the same source gives two
     * copies of each proxy. Only this object's monitor is held, not the source's.
     */
    public synchronized void copyInto(RssTSLocationObject tsloc) {
        if (tsloc == null) {
            return;
        }
        this.setName(tsloc.getName());
        this.setDescription(tsloc.getDescription());
        this.setIndex(tsloc.getIndex());

        // A source with no proxy list copies the identity fields only and leaves this object's
        // list untouched.
        if (tsloc._tsrecordVector == null) {
            return;
        }
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrp, newtsrp;
        for (int i = 0; i < tsloc._tsrecordVector.size(); i++) {
            tsrp = (TSRecordProxy) tsloc._tsrecordVector.elementAt(i);
            // Each proxy is cloned and re-parented so that later edits to one location's records
            // never show up in the other.
            newtsrp = (TSRecordProxy) tsrp.clone();
            newtsrp.setParent(this);
            this._tsrecordVector.addElement(newtsrp);
        }
    }

    @Override
    public synchronized Object clone() {
        // Making sure the list is non-null before copying also changes this object, not just the
        // clone.
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        try {
            RssTSLocationObject c = (RssTSLocationObject) super.clone();

            // super.clone is a field-by-field copy, so without a fresh Vector the clone would
            // share this object's list.
            c._tsrecordVector = new Vector();
            TSRecordProxy tsrp, newtsrp;
            for (int i = 0; i < _tsrecordVector.size(); i++) {
                tsrp = (TSRecordProxy) _tsrecordVector.elementAt(i);
                newtsrp = (TSRecordProxy) tsrp.clone();

                newtsrp.setParent(c);
                c._tsrecordVector.addElement(newtsrp);

            }
            return c;
        } catch (CloneNotSupportedException e) {
            // Returns null if cloning is refused, so callers must check for null.
            return null;
        }
    }

    /**
     * Clear the list of TSRecordProxies associated with this object.
     */
    public void clearTSProxyList() {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        _tsrecordVector.clear();
    }

    /** Update the list of TSRecordProxies associated with this object. */
    public abstract void updateTSProxyList();

    /** Get the list of TSRecordProxies, creating an empty one if needed. */
    public Vector getTSRecordProxies() {
        // Returns the live list rather than a copy, so callers that add or remove elements change
        // this location directly.
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        return _tsrecordVector;
    }

    /** Get the first TSRecordProxy with this parameter name, or null without a match. */
    public TSRecordProxy getTSRecordProxy(String proxyName) {
        // With no list there can be no match, so the method returns null straight after recreating
        // the list. The match on parameter name ignores case, and null entries are skipped. A null
        // proxyName throws a NullPointerException once any non-null entry is reached.
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
            return null;
        }
        int len = _tsrecordVector.size();
        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < len; i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (proxyName.equalsIgnoreCase(tsrecordproxy.getParamName()))) {
                return tsrecordproxy;
            }
        }
        return null;
    }

    /** Get the first TSRecordProxy with this parameter name and input setting. */
    public TSRecordProxy getTSRecordProxy(String proxyName, boolean isInput) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            // Both the parameter name (ignoring case) and the input flag must match. For example,
            // an output proxy with parameter "flow" is skipped when isInput is true.
            if ((tsrecordproxy != null) && (proxyName.equalsIgnoreCase(tsrecordproxy.getParamName())) &&
                    ((tsrecordproxy.isInput()) == isInput)) {
                return tsrecordproxy;
            }
        }
        return null;
    }

    /** Get the first TSRecordProxy with this name, parameter, and input setting. */
    public TSRecordProxy getTSRecordProxy(String proxyName, String paramName, boolean isInput) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            // Matches the proxy name and the parameter name, both ignoring case, as well as the
            // input flag.
            if ((tsrecordproxy != null) && (proxyName.equalsIgnoreCase(tsrecordproxy.getName())) &&
                    (paramName.equalsIgnoreCase(tsrecordproxy.getParamName())) &&
                    ((tsrecordproxy.isInput()) == isInput)) {
                return tsrecordproxy;
            }
        }
        return null;
    }

    /** Get the first TSRecordProxy with this Id. */
    @Override
    public TSRecordProxy getTSRecordProxy(int id) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            // Returns only the first proxy with this variable id. getTSRecordProxyVec collects all
            // of them.
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == id)) {
                return tsrecordproxy;
            }
        }
        return null;
    }

    /** Get the TSRecordProxy's with this Id and Add them to the Vector. */
    public Vector getTSRecordProxyVec(int id, Vector vector) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        // Matches are appended to the caller's vector and its existing entries are kept. For
        // example, a vector holding one item plus two proxies with this id gives a vector of
        // three.
        if (vector == null)
            vector = new Vector();

        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == id)) {
                vector.add(tsrecordproxy);
            }
        }
        return vector;
    }

    /** Get the first TSRecordProxy with this name and Id. */
    public TSRecordProxy getTSRecordProxy(String name, int modelVarId) {
        // A null name returns null up front. Here the name match uses equals and is
        // case-sensitive, unlike the parameter-name lookups.
        if (name == null) {
            return null;
        }
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == modelVarId) &&
                    (tsrecordproxy.getName().equals(name))) {
                return tsrecordproxy;
            }
        }
        return null;
    }

    /** Return the list, creating it if null.  Nothing is added here. */
    public Vector getActiveTSRecordProxies(Vector list, int paramId) {
        // The base version ignores paramId and adds nothing; it only guarantees a non-null list is
        // returned.
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        if (list == null) {
            list = new Vector();
        }

        return list;
    }

    public TSRecordProxy addTSRecordProxy(int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        // The proxy is built from the system, this location and the model variable id. A null
        // result is not added to the list and is returned as null.
        TSRecordProxy tsrecordproxy = RssModelVariableSet.newTSRecordProxy(getSystem(), this, modelVarId);
        if (tsrecordproxy != null) {
            _tsrecordVector.addElement(tsrecordproxy);
        }
        return tsrecordproxy;
    }

    public TSRecordProxy addTSRecordProxy(String name, int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = RssModelVariableSet.newTSRecordProxy(getSystem(), this, modelVarId);
        if (tsrecordproxy != null) {
            // The name is set before the proxy is added, so it is never in the list under the
            // factory's default name.
            tsrecordproxy.setName(name);
            _tsrecordVector.addElement(tsrecordproxy);
        }
        return tsrecordproxy;
    }

    public TSRecordProxy addTSRecordProxy(String name, String parameter, int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = RssModelVariableSet.newTSRecordProxy(getSystem(), this, modelVarId);
        if (tsrecordproxy != null) {
            tsrecordproxy.setName(name);
            tsrecordproxy.setParamName(parameter);
            _tsrecordVector.addElement(tsrecordproxy);
        }
        return tsrecordproxy;
    }

    public TSRecordProxy addTSRecord(String name, String parameter, boolean isInput) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        // Null name or parameter returns null before getSystem is called, and nothing is added.
        if ((name == null) || (parameter == null))
        {
            return null;
        }

        // This path uses the system's own factory and sets the name, parameter and input flag
        // itself. Unlike the addTSRecordProxy methods, it does not check the result for null.
        TSRecordProxy tsrp = getSystem().newTSRecordProxy(this);

        tsrp.setName(name);
        tsrp.setParamName(parameter);
        tsrp.setInput(isInput);
        _tsrecordVector.addElement(tsrp);
        return tsrp;
    }

    public boolean removeTSRecordProxy(String name, int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        // Loops from the end so that removing element i does not shift entries that have not been
        // checked yet. Every matching proxy is removed, not just the first.
        for (int i = _tsrecordVector.size() - 1; i >= 0; i--) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == modelVarId) &&
                    (tsrecordproxy.getName().equals(name))) {
                _tsrecordVector.removeElementAt(i);
            }
        }
        return false;
    }

    public boolean removeTSRecordProxy(int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        TSRecordProxy tsrecordproxy = null;
        for (int i = _tsrecordVector.size() - 1; i >= 0; i--) {
            tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == modelVarId)) {
                _tsrecordVector.removeElementAt(i);
            }
        }
        return false;
    }

    public boolean removeTSRecord(String name) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        // Loops forward but stops after the first removal. The name match ignores case, the
        // removal is printed to standard output, and true is returned.
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            TSRecordProxy tsrp = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrp != null) && (name.equalsIgnoreCase(tsrp.getName()))) {
                _tsrecordVector.removeElementAt(i);
                System.out.println("Removed TS proxy " + name);
                return true;
            }
        }
        return false;
    }

    public doubleArrayContainer getTSContainer(int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        TSRecordProxy tsrp = null;
        int len = _tsrecordVector.size();
        for (int i = 0; i < len; i++) {
            tsrp = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrp != null) && (tsrp.getVariableId() == modelVarId)) {
                // Gives the container of the first proxy with this variable id, or null if none
                // has it.
                return tsrp.getTSContainer();
            }
        }
        return null;
    }

    public doubleArrayContainer getTSContainer(String name, int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        TSRecordProxy tsrp = null;
        int len = _tsrecordVector.size();
        for (int i = 0; i < len; i++) {
            tsrp = (TSRecordProxy) _tsrecordVector.elementAt(i);
            // Both the variable id and the exact, case-sensitive name must match.
            if ((tsrp != null) && (tsrp.getVariableId() == modelVarId) && (tsrp.getName().equals(name))) {
                return tsrp.getTSContainer();
            }
        }
        return null;
    }

    public double[] getTSArray(int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        for (int i = 0; i < _tsrecordVector.size(); i++) {
            TSRecordProxy tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == modelVarId)) {
                // Gives the array of the first proxy with this variable id.
                return tsrecordproxy.getTSArray();
            }
        }
        return null;
    }

    public double[] getTSArray(String name, int modelVarId) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }

        for (int i = 0; i < _tsrecordVector.size(); i++) {
            TSRecordProxy tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (tsrecordproxy.getVariableId() == modelVarId) &&
                    (tsrecordproxy.getName().equals(name))) {
                return tsrecordproxy.getTSArray();
            }
        }
        return null;
    }

    public double[] getTSArray(String parameter) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        // Scans all proxies matching the parameter and keeps overwriting the array until an output
        // proxy is found. For example, with proxies input A, output B and input C, B's array is
        // returned. With input A and input C only, C's array is returned.
        double[] array = null;
        for (int i = 0; i < _tsrecordVector.size(); i++) {
            TSRecordProxy tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            if ((tsrecordproxy != null) && (parameter.equalsIgnoreCase(tsrecordproxy.getParamName()))) {
                array = tsrecordproxy.getTSArray();
                if (tsrecordproxy.isInput() == false) {
                    break;
                }
            }
        }
        return array;
    }

    public double[] getTSArray(String parameter, boolean isInput) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        double[] array = null;

        for (int i = 0; i < _tsrecordVector.size(); i++) {
            TSRecordProxy tsrecordproxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
            // Returns the first proxy whose input flag and parameter (ignoring case) both match;
            // there is no preference between input and output here.
            if ((tsrecordproxy != null) && (tsrecordproxy.isInput() == isInput) &&
                    (parameter.equalsIgnoreCase(tsrecordproxy.getParamName()))) {
                array = tsrecordproxy.getTSArray();
                break;
            }
        }
        return array;
    }

    @Override
    public TSDataSet getTSDataSet(boolean isInput) {
        if (_tsrecordVector == null) {
            _tsrecordVector = new Vector();
        }
        // The data set comes from the system, not from this location's proxies. With no system the
        // result is null.
        RssSystem rsys = getSystem();
        if (rsys == null) {
            return null;
        }

        if (isInput) {
            return rsys.getInputTSDataSet();
        } else {
            return rsys.getOutputTSDataSet();
        }
    }

    @Override
    public Object getFieldObject(Field field){
        try
        {
            // Reads the field on this object by reflection. If access is refused, the superclass's
            // handling is used.
            return field.get(this);
        }
        catch (java.lang.IllegalAccessException iae)
        {
            return super.getFieldObject(field);
        }
    }

    @Override
    public boolean setFieldObject(Field field, Object value){
        try
        {
            // A failed write because of access rules or a value of the wrong type falls back to
            // the superclass setter, whose result is returned.
            field.set(this, value);
            return true;
        }
        catch (java.lang.IllegalAccessException iae)
        {
            return super.setFieldObject(field, value);
        }
        catch (java.lang.IllegalArgumentException iare)
        {
            return super.setFieldObject(field, value);
        }
    }
}
