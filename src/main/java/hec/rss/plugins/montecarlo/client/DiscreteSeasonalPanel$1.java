/*
 * Table model listener whose handler is empty, so changes to the model cause no work.
 */
package hec.rss.plugins.montecarlo.client;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class DiscreteSeasonalPanel$1 implements TableModelListener {

	public void tableChanged(TableModelEvent e) {
	}
}
