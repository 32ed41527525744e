/*
 * Shows the progress of a remote run, either in a non-modal dialog when a parent frame is given or
 * in a file-backed display when it is not. It forwards each progress, message and table call from
 * the remote side to that one display, `_pd`. A caller first hands the display a call
 * (`openWorkspace`, `setConversion` or `setCompute`), then starts it with `makeCall`. On
 * `runComplete` the display is marked finished, then each registered `RunObserver` is told.
 */
package hec.clientapp.client;

import hec.client.RunObserver;
import hec.clientapp.rmi.csinterface.RmiApp;
import hec.io.Identifier;
import hec.lang.ClientAppCheck;
import hec.lang.HtmlAttributes;
import hec.properties.HECProperties;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.client.RMIProgressDisplay;
import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.server.PortableRmiObject;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * Every delegating method below dereferences `_pd` without a check, so the display must still be
 * present when the remote side calls in.
 */
public class RmiProgressImpl extends PortableRmiObject implements RmiProgress {
    protected Frame _parent = null;
    protected RMIProgressDisplay _pd = null;
    protected Vector _ro = new Vector();
    private RemoteWrapper _wrapper;

    /**
     * The display is created before the colours are applied, so it exists even when there is no
     * client app or no properties. In those cases it keeps its own default colours.
     */
    public RmiProgressImpl(Frame parent) throws RemoteException {
        super();
        _parent = parent;
        createProgressDisplay();
        if (ClientAppCheck.haveClientApp()) {
            HECProperties prop = ClientApp.app().getProperties();
            if (prop == null) {
                return;
            }
            // Each colour falls back to the given default when its property is unset, e.g. a
            // missing `client.compute.errorColor` gives "red".
            _pd.setBackground(prop.getProp("client.html.background", "gray"));
            _pd.setWarningColor(prop.getProp("client.compute.warningColor", "yellow"));
            _pd.setErrorColor(prop.getProp("client.compute.errorColor", "red"));
            _pd.setTextColor(prop.getProp("client.compute.textColor", "black"));
        }
    }

    /**
     * A null parent selects the file display, which suits runs that have no window to own a
     * dialog.
     */
    private void createProgressDisplay() {
        if (_parent != null) {
            _pd = createProgressDialog();
        } else {
            _pd = createProgressFile();
        }
    }

    protected RMIProgressDisplay createProgressFile() {
        return new RMIProgressFile();
    }

    protected RMIProgressDisplay createProgressDialog() {
        // The anonymous subclass lets the dialog clear the outer `_pd` reference from inside its
        // own `setVisible`.
        return new RMIProgressDialog(_parent, false) {
            public void setVisible(boolean b) {
                super.setVisible(b);
                // The reference is dropped only when a hide request leaves the dialog still
                // reporting itself visible.
                if (!b && isVisible()) {
                    RmiProgressImpl.this._pd = null;
                }
            }
        };
    }

    public void openWorkspace(Identifier id, String chosenBindingSite, boolean local, RmiApp server, RemoteWrapper wrapper) {
        // The call is built with this object, and the Close/Save button is hidden because opening
        // a workspace has nothing to save.
        RmiCall call = new RmiCall(this);
        call.setOpenWorkspace(id, chosenBindingSite, local, server, wrapper);
        _pd.setRmiCall(call);
        if (_pd instanceof RMIProgressDialog) {
            ((RMIProgressDialog)_pd).buttonIsVisible(false);
        }
    }

    /** The wrapper this display is handed on in; it is then its remote reference. */
    public void addRemoteWrapper(RemoteWrapper wrapper) {
        _wrapper = wrapper;
    }

    @Override
    public RemoteWrapper getRemoteReference() {
        // Falls back to the inherited remote reference until `addRemoteWrapper` has supplied one.
        return _wrapper != null ? _wrapper : super.getRemoteReference();
    }

    public void setConversion(Runnable run) {
        _pd.setRmiCall(run);
        // Only the dialog form has a title and buttons; the file display just receives the
        // runnable.
        if (_pd instanceof RMIProgressDialog) {
            ((RMIProgressDialog) _pd).buttonIsVisible(true);
            ((RMIProgressDialog) _pd).setTitle("Conversion");
            ((RMIProgressDialog) _pd).setButton2Label("Save Conversion Messages");
        }
    }

    public void setCompute(Runnable run) {
        _pd.setRmiCall(run);
        if (_pd instanceof RMIProgressDialog) {
            ((RMIProgressDialog) _pd).buttonIsVisible(true);
            ((RMIProgressDialog) _pd).setTitle("Compute");
        }
    }

    public void setCompute(Runnable run, String title) {
        _pd.setRmiCall(run);
        if (_pd instanceof RMIProgressDialog) {
            ((RMIProgressDialog) _pd).buttonIsVisible(true);
            ((RMIProgressDialog) _pd).setTitle(title);
        }
    }

    public RMIProgressDialog getDialog() {
        if (_pd instanceof RMIProgressDialog) {
            return (RMIProgressDialog) _pd;
        }
        return null;
    }

    public RMIProgressDisplay getDisplay() {
        return _pd;
    }

    public void makeCall() {
        makeCall(false);
    }

    public void makeCall(boolean waitForComplete) {
        // Starts whatever call was last handed to the display, so one of the set-up methods must
        // run first.
        _pd.startRun(true);
    }

    public void setProgress(int i) throws RemoteException {
        _pd.setProgress(i);
    }

    public void printMessage(String s) throws RemoteException {
        _pd.printMessage(s);
    }

    public void printLogMessage(String s) throws RemoteException {
        _pd.printLogMessage(s);
    }

    public void setProgressFactor(int i) throws RemoteException {
        _pd.setProgressFactor(i);
    }

    public void setNumberTasks(int numberTasks) throws RemoteException {
        _pd.setNumberTasks(numberTasks);
    }

    public void setTaskNumber(int taskNumber) throws RemoteException {
        _pd.setTaskNumber(taskNumber);
    }

    public void printStatus(String s) throws RemoteException {
        _pd.printStatus(s);
    }

    public void printErrorMessage(String s) throws RemoteException {
        _pd.printErrorMessage(s);
    }

    public void printWarningMessage(String s) throws RemoteException {
        _pd.printWarningMessage(s);
    }

    public void setRunObserver(RunObserver ro) {
        addRunObserver(ro);
    }

    public void addRunObserver(RunObserver ro) {
        // Null observers are ignored. Adding the same observer twice registers it twice, and
        // `removeRunObserver` drops one occurrence.
        if (ro == null) {
            return;
        }
        _ro.add(ro);
    }

    public void removeRunObserver(RunObserver ro) {
        if (ro == null) {
            return;
        }
        _ro.remove(ro);
    }

    public void runComplete(Object obj) throws java.rmi.RemoteException {
        // The display is marked complete before any observer runs, so observers see a finished
        // display.
        _pd.workComplete();

        // Walks from the end, so observers hear in reverse order of registration. An observer that
        // removes itself during its callback does not shift the ones not yet called.
        for (int i = _ro.size() - 1; i >= 0; i--) {
            ((RunObserver)_ro.get(i)).runComplete(obj);
        }
    }

    public void setLineAttributes(HtmlAttributes a) throws java.rmi.RemoteException {
        _pd.setLineAttributes(a);
    }

    public void printTableRow(boolean isHeader, String tableRow) throws java.rmi.RemoteException {
        _pd.printTableRow(isHeader, tableRow);
    }

    public void printSeparator() throws java.rmi.RemoteException {
        _pd.printSeparator();
    }

    public void setComputeCanceledCallback(RMIComputeCanceledCallback callback) {
        _pd.setComputeCanceledCallback(callback);
    }

    public void setCanceledComputeFinished(boolean isWorkNotCompleted) {
        _pd.setCanceledComputeFinished(isWorkNotCompleted);
    }
}
