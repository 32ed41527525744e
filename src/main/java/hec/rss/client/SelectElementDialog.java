/*
 * A modal dialog in which the user picks exactly one network element from a list. The caller
 * supplies the list with setElements, shows the dialog, and then reads isCanceled and
 * getSelectedElement. OK closes the dialog only when a list item is selected, and Cancel always
 * closes it. Both buttons set the canceled flag before hiding the dialog.
 */
package hec.rss.client;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJList;
import rma.swing.list.RmaListModel;

/**
 * Dialog for selecting a Network Element.
 */
public class SelectElementDialog extends RmaJDialog 
{
    RmaJList _elementList;
    private ButtonCmdPanel _cmdPanel;
    /**
     * False by default; only the two buttons change it, so closing the window another way leaves
     * it at its last value.
     */
    boolean _canceled;
    
    public SelectElementDialog(Dialog parent)
    {
        super(parent, true);
        buildControls();
        pack();
        Dimension dim = getSize();
        // Adds 100 pixels to the packed height so the list shows more rows.
        dim.height += 100;
        setSize(dim);
        setLocationRelativeTo(getParent());
    }
    
    protected void buildControls()
    {
        this.getContentPane().setLayout(new GridBagLayout());
        setTitle("Select Network Element");
        
        _elementList = new RmaJList();
        // One element at a time, matching the single value getSelectedElement returns.
        _elementList.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION); 
        
        GridBagConstraints gridCons = new GridBagConstraints();
        gridCons.gridx = 0;
        gridCons.gridy = 0;
        gridCons.weightx = 1.;
        gridCons.weighty = 1.;
        gridCons.anchor = GridBagConstraints.NORTHWEST;
        gridCons.fill = GridBagConstraints.BOTH;
        gridCons.insets = RmaInsets.INSETS5505;
        // The list's scroll pane takes all the extra space; the button row below keeps its height.
        this.getContentPane().add(new JScrollPane(_elementList), gridCons);
        
        // cmd panel with OK and Cancel buttons
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        gridCons = new GridBagConstraints();
        gridCons.gridx = 0;
        gridCons.gridy = 1;
        gridCons.weightx = 1.0;
        gridCons.weighty = 0.0;
        gridCons.anchor = GridBagConstraints.NORTHWEST;
        gridCons.fill = GridBagConstraints.HORIZONTAL;
        gridCons.insets = RmaInsets.INSETS5505;
        this.getContentPane().add(_cmdPanel, gridCons);
        
        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			public void buttonCmdActionPerformed(ActionEvent evt)
			{
				switch( evt.getID() )
				{
					case ButtonCmdPanel.CANCEL_BUTTON:
                        _canceled = true;
                        setVisible(false);
						break;
					case ButtonCmdPanel.OK_BUTTON:
                        // must select a network element
                        if (_elementList.getSelectedIndex() == -1)
                        {
                            // With nothing selected, OK is ignored and the dialog stays open.
                            return;
                        }
                        _canceled = false;
                        setVisible(false);
                        break;
                    default:
                        break;
				}
			}
		});
    }
    
    public Object getSelectedElement()
    {
        // Null when nothing is selected, for example after Cancel.
        return _elementList.getSelectedValue();
    }
    
    public boolean isCanceled()
    {
        return _canceled;
    }
    
    public void setElements(List elements)
    {
        // Replaces the whole model, so any earlier selection is lost.
        _elementList.setModel(new RmaListModel(true, elements));
    }
   
}
