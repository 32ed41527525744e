package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;
import java.util.Enumeration;

/**
HotstartState specific to an OpController object instance

 */
public class OpControllerHotstartState extends HotstartState implements AsciiSerializable {
    // cache
    private transient OpController controller;

    // values for hotstart
    private int _activeRuleIdState;
    private double _curFlowState;
    private double _curMaxFlowState;
    private double _curMinFlowState;

    private int _curMaxRuleIdState;
    private int _curMinRuleIdState;

    private OpValue _curOpValueState;
    private OpValue _curMinOpValueState;
    private OpValue _curMaxOpValueState;

    private OpValue _largestMinState;
    private OpValue _smallestMaxState;


    /**
    Default constructor
     */
    public OpControllerHotstartState() {
    }


    /**
    Constructor for the state of the given controller
     */
    public OpControllerHotstartState(OpController controller) {
        super(controller.getName(), controller.getClass().getName());
        this.controller = controller;
    }


    /**
    <p>Restores the hotstart state into the controller, its rules and its controllees.</p>

    @return true
     */
    public boolean restoreState() {
        // Keep from restoring if the controller has no state arrays
        if (controller.stateActiveRuleIds == null) {
            // nothing to do
            return true;
        }


        // The state arrays hold the single value to resume from in slot 0. It is filled from the
        // fields that saveState read at the state time step.
        controller.stateActiveRuleIds[0] = _activeRuleIdState;
        controller.stateCurFlows[0] = _curFlowState;
        controller.stateCurMaxFlows[0] = _curMaxFlowState;
        controller.stateCurMinFlows[0] = _curMinFlowState;

        controller.stateCurMaxRuleIds[0] = _curMaxRuleIdState;
        controller.stateCurMinRuleIds[0] = _curMinRuleIdState;
        controller.stateCurOpValues[0] = _curOpValueState;
        controller.stateCurMinOpValues[0] = _curMinOpValueState;
        controller.stateCurMaxOpValues[0] = _curMaxOpValueState;
        controller.stateLargestMins[0] = _largestMinState;
        controller.stateSmallestMaxs[0] = _smallestMaxState;

        // restore OpRules
        if (controller._ruleTable != null) {
            for (Enumeration ruleEnumeration = controller._ruleTable.elements();
                 ruleEnumeration.hasMoreElements(); ) {
                OpRule opRule = (OpRule) ruleEnumeration.nextElement();
                // Each rule restores from this same state object, using what it stored during
                // saveState.
                opRule.restoreHotstartState(this);
            }
        }


        // restore OpController controllees
        for (int i = 0, size = controller._controllableVec.size(); i < size; ++i) {
            final OpControllable controllable = (OpControllable) controller._controllableVec.get(i);
            // Only controllees that are themselves controllers are passed this state; other
            // controllables are skipped.
            if (controllable instanceof OpController) {
                ((OpController) controllable).restoreHotstartState(this);
            }
        }


        // Always true, including when the controller has no state arrays.
        return true;
    }


    /**
    <p>Saves the controller's values at the state time step, then its rules and controllees.</p>

    @param hotstartIndex passed on to the rules and controllees
     */
    public void saveState(int hotstartIndex) {
        // Keep from saving if the controller has no state arrays
        if (controller.stateActiveRuleIds == null) {
            // nothing to do
            return;
        }


        // Every per-step array is read at the system's state step, so all saved values come from
        // that same time step.
        final RunTimeStep rts = controller.getReleaseElement().getSystem().getStateRts();

        _activeRuleIdState = controller.activeRuleIds[rts.step];
        _curFlowState = controller.curFlows[rts.step];
        _curMaxFlowState = controller.curMaxFlows[rts.step];
        _curMinFlowState = controller.curMinFlows[rts.step];

        _curMaxRuleIdState = controller.curMaxRuleIds[rts.step];
        _curMinRuleIdState = controller.curMinRuleIds[rts.step];

        _curOpValueState = controller.curOpValues[rts.step];
        _curMinOpValueState = controller.curMinOpValues[rts.step];
        _curMaxOpValueState = controller.curMaxOpValues[rts.step];

        _largestMinState = controller.largestMins[rts.step];
        _smallestMaxState = controller.smallestMaxs[rts.step];

        // state save OpRules
        if (controller._ruleTable != null) {
            for (final Enumeration ruleEnumeration = controller._ruleTable.elements();
                 ruleEnumeration.hasMoreElements(); ) {
                final OpRule opRule = (OpRule) ruleEnumeration.nextElement();
                opRule.saveHotstartState(this, hotstartIndex);
            }
        }

        // state save OpController controllees
        for (int i = 0, size = controller._controllableVec.size(); i < size; ++i) {
            final OpControllable controllable = (OpControllable) controller._controllableVec.get(i);
            if (controllable instanceof OpController) {
                ((OpController) controllable).saveHotstartState(this, hotstartIndex);
            }
        }
    }


    /**
    <p>Sets the controller this state belongs to</p>

    @param controller the controller
     */
    void setOpController(OpController controller) {
        // The controller is transient, so a state read back from storage has none until this is
        // called. restoreState and saveState use it without a null check.
        this.controller = controller;
    }


    /**
    <p>Gets the field value for another class.  If the value can not be accessed</p>
    the super class is asked instead.

    @param _field the field to be gotten
    @return the value of the field
     */
    public Object getFieldObject(final Field _field) {
        Object obj = null;
        try {
            obj = _field.get(this);
        }
        catch (final IllegalAccessException iae) {
            // A field this reflective read cannot access is looked up through the superclass
            // instead.
            obj = super.getFieldObject(_field);
        }
        return obj;
    }


    /**
    <p>Sets the value for the field, for another class. If unable to set the value</p>
    the super class is asked instead.

    @param _field    the field to put the value
    @param _newValue the value to set
    @return true if the value was set
     */
    public boolean setFieldObject(Field _field, Object _newValue) {
        boolean success = false;
        try {
            _field.set(this, _newValue);
            success = true;
        }
        catch (final IllegalAccessException e) {
            // An access failure and a value of the wrong type are both handed to the superclass,
            // whose answer becomes the result.
            success = super.setFieldObject(_field, _newValue);
        }
        catch (final IllegalArgumentException e) {
            success = super.setFieldObject(_field, _newValue);
        }

        return success;
    }
}
