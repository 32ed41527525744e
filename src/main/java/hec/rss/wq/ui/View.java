/*
 * Contract for a component that shows DataSource items, reports the current selection and notifies
 * selection and tree-expansion listeners; ViewPanel hosts one.
 */
package hec.rss.wq.ui;

import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.event.TreeExpansionListener;

// View Interface Definition

public interface View<T extends DataSource, C extends JComponent> {

  C getComponent();

  void addSelectionListener(SelectionListener<T> listener);

  T getSelectedObject();

  void addExpansionListener(TreeExpansionListener listener);

  interface SelectionListener<T extends DataSource> extends EventListener {
	  void valueChanged(SelectionEvent<T> event);
  }
}
