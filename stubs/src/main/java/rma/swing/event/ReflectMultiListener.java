// Stand-in for the maker's UI library: one listener for many components, each event calling a method,
// given by name, on a target (with the event as its argument when the method takes one).
package rma.swing.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JComboBox;

public class ReflectMultiListener implements ActionListener, ItemListener {
    private final Map<Object, Object[]> _targets = new IdentityHashMap<>();

    /** Calls target.methodName() when source fires; returns this listener to register on source. */
    public ReflectMultiListener add(Object target, Object source, String methodName) {
        _targets.put(source, new Object[] {target, methodName});
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dispatch(e);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof JComboBox && e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        dispatch(e);
    }

    private void dispatch(EventObject e) {
        Object[] t = _targets.get(e.getSource());
        if (t == null) {
            return;
        }
        Object target = t[0];
        String name = (String) t[1];
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name)) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                Object[] args;
                if (p.length == 0) {
                    args = new Object[0];
                } else if (p.length == 1 && p[0].isInstance(e)) {
                    args = new Object[] {e};
                } else {
                    continue;
                }
                try {
                    m.setAccessible(true);
                    m.invoke(target, args);
                } catch (InvocationTargetException ex) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
                return;
            }
        }
        throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
    }
}
