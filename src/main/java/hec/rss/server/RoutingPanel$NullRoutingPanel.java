/*
 * Stands for the choice of no routing, so there is nothing to edit. fillPanel only keeps the given
 * function, while savePanel and clearPanel change nothing.
 */
package hec.rss.server;

import hec.rss.model.Function;
import hec.rss.model.NullRouting;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 
 * No routing method
 */
class RoutingPanel$NullRoutingPanel extends JPanel implements
		RoutingPanel$IRoutingPanel<NullRouting> {

	NullRouting _function = new NullRouting();
	final RoutingPanel routingPanel;

	public RoutingPanel$NullRoutingPanel(RoutingPanel routingPanel) {
		this.routingPanel = routingPanel;
	}

	@Override
	public boolean canHandleFunction(Function func) {
		return func.getClass().equals(NullRouting.class);
	}

	@Override
	public NullRouting getFunction() {
		return _function;
	}

	@Override
	public void savePanel(NullRouting f) {
	}

	@Override
	public void fillPanel(NullRouting f) {
		// getFunction returns this function until the next fill, or the NullRouting made with the
		// panel if no fill has happened yet.
		_function = f;
	}

	@Override
	public void clearPanel() {

	}

	@Override
	public JComponent getComponent() {
		return this;
	}
}
