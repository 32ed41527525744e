/*
 * Adds a pump tab to the power plant card. fillPanel loads the pump of the node's AdjustableFlow
 * function with the element's top-level reservoir, and savePanel combines both saves.
 */
package hec.rss.client;

import hec.rss.model.AdjustableFlow;
import hec.rss.model.Element;
import hec.rss.model.Pump;
import hec.rss.model.ReservoirElement;

public class JReversiblePlantCardPanel extends JPowerPlantCardPanel {
	JPumpCardPanel m_pumpPanel;
	
	@Override
	void buildComponents() {
		super.buildComponents();
		m_pumpPanel = new JPumpCardPanel();
		_tabbedPane.addTab(m_pumpPanel.getTabname(), m_pumpPanel);
	}
	
	@Override
	public boolean savePanel() {
		boolean saved = super.savePanel();
		// The non-short-circuit & makes the pump panel save even when the plant save fails.
		saved = saved & m_pumpPanel.savePanel();
		return saved; 
	}
	
	@Override
	public void fillPanel(ReservoirElement res, RSimTreeNode currentTreeNode) {
		super.fillPanel(res, currentTreeNode);
        Element element = currentTreeNode.getElement();
        AdjustableFlow af = (AdjustableFlow)element.getFunction();
        ReservoirElement resElevatorElement = (ReservoirElement)element.getTopParent();
        Pump pump = af.getPump();
        m_pumpPanel.fillPanel ( pump, resElevatorElement);
	}
}
