/*
 * Edits routing and losses for a diverted outlet in two tabs and supplies add, copy and delete
 * routing menu items. fillPanel passes the outlet's reach to the routing tab and the outlet itself
 * to the losses tab. savePanel writes both tabs back to the outlet remembered from the last fill.
 */
package hec.rss.client;

import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.TimeStepRoutingElement;
import hec.rss.server.LossesPanel;
import hec.rss.server.RoutingPanel;
import hec.rss.server.routing.RoutingMenuFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import rma.swing.RmaGridBagConstraints;

public class JRoutingCardPanel extends PhysicalTreeCardPanel {

    private Vector<JMenuItem> _routingMenus;
    
    RoutingPanel _routingPanel; 
    LossesPanel _lossesPanel; 
    
    DivertedOutletElement _divout;

    public JRoutingCardPanel()

    {
        super();
        // buildComponents must run before buildMenus because the menu factory receives
        // _routingPanel, which stays null until buildComponents creates it.
        buildComponents();
        buildMenus();
    }

    private void buildMenus()
    {
               
        _routingMenus = new Vector<JMenuItem>( 3);
        JMenuItem item = RoutingMenuFactory.createAddRoutingMenuItem(this, _routingPanel);
        JMenuItem item2 = RoutingMenuFactory.createCopyRoutingMenuItem(this, _routingPanel);
        JMenuItem item3 = RoutingMenuFactory.createDeleteRoutingMenuItem(this, _routingPanel);
        
        _routingMenus.add(item);
        _routingMenus.add(item2);
        _routingMenus.add(item3);
    }

    public Vector getPanelMenus()
    {
        return _routingMenus;
    }
    @Override
    public void fillPanel(ReservoirElement root, RSimTreeNode divoutNode )
    {
        super.fillPanel(root, divoutNode);

        if(_controlsCreated == false)
        {
            createControls();
        }

        // The node's element must be a DivertedOutletElement and its reach a
        // TimeStepRoutingElement; otherwise these casts throw ClassCastException.
        _divout = (DivertedOutletElement)divoutNode.getElement();
        Element reach = _divout.getReachElement();
        
        _routingPanel.fillPanel((TimeStepRoutingElement)reach);
        _lossesPanel.fillPanel(_divout);
    }
    
    @Override
    public boolean savePanel()
    {
        if(areControlsCreated() == false) // the gui is not created so there is nothing to save
            return true;
        
        // Returns false when no outlet has been filled yet. Otherwise the reach is looked up again
        // from the outlet at save time.
        if(_divout == null)
            return false;
        
        Element reach = _divout.getReachElement();
        _routingPanel.savePanel(reach);
        _lossesPanel.savePanel(_divout);
        
        return true;
    }

    void buildComponents()
    {
        setLayout(new GridBagLayout());
    
        _routingPanel = new RoutingPanel();
        _lossesPanel = new LossesPanel();
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add(_routingPanel.getTabname(), _routingPanel);
        tabbedPane.add(_lossesPanel.getTabname(), _lossesPanel);
        
        add(tabbedPane, new RmaGridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5555, 0, 0)); 
       
        // Setting the flag here means the createControls branch in fillPanel is skipped after
        // construction.
        _controlsCreated = true;
        setModified(false);
    }
    public void setAlternative(RssAlt alt)
    {
        _routingPanel.setAlternative(alt);
    }
}
