package hec.rss.client;

import hec.rss.model.ReservoirElement;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.util.RMAUtil;

/**
 * Holds the spillway panel as a card. Its controls are built lazily, the first time the panel is
 * shown.
 */
public class JSpillCardPanel
		extends DefaultJPanel
{
	JDialog _parent = null;
	JSpillwayPanel jSpillwayPanel;
	
	private static String spillwayCardName = new String("SPILLWAYPANEL");
	
	DefaultMutableTreeNode _root = new DefaultMutableTreeNode();
	ReservoirElement _reservoir = null;
	JTree controllerTree;
	JPanel cardPanel;
	JScrollPane scrollPane;
	JSplitPane splitPane;
	boolean _controlsCreated = false;
	
	/**
	 * Constructor
	 */
	public JSpillCardPanel()
	{
	}// end of constructor
	
	/**
	 * Determines whether the controls have been created on the window yet or not.
	 * @return Returns true if the controls have been created, false otherwise.
	 */
	public boolean areControlsCreated()
	{
		return _controlsCreated;
	}// end of areControlsCreated()
	
	/**
	 * Method will create the controls and place them on the window. 
	 */
	public void createControls()
	{
		// The guard keeps repeat calls from adding a second "Spillway" node or building a second
		// spillway panel.
		if (areControlsCreated())
		{
			return;
		}
		jSpillwayPanel = new JSpillwayPanel();
		
		setLayout(new GridBagLayout());

		_root.add(new DefaultMutableTreeNode("Spillway"));
		controllerTree = new JTree(_root);

		cardPanel = new JPanel();
		
		scrollPane = new JScrollPane(controllerTree);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, cardPanel);
		
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// With the root hidden and no root handles, the "Spillway" node appears as the tree's only
		// top-level entry.
		controllerTree.setShowsRootHandles(false);
		controllerTree.setRootVisible(false);
		
		// register the spillway panel as a card and show it
		cardPanel.setLayout(new CardLayout());
		cardPanel.add(spillwayCardName, jSpillwayPanel);
		((CardLayout) cardPanel.getLayout()).show(cardPanel, spillwayCardName);
		
		this.add(cardPanel, 
				new RmaGridBagConstraints(
					0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 
					0, 0)
		);
		_controlsCreated = true;
		setModified(false);
	}// end of createControls()

	/* (non-Javadoc)
	 * @see java.awt.Component#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean flag)
	{
		super.setVisible(flag);
		if (flag == true)
		{
			if (!areControlsCreated())
			{
				// Controls are created on the first show; super.setVisible runs before they exist.
				createControls();
			}
			
			splitPane.setDividerLocation(150);
		}
	}//end of setVisible(boolean flag)

	public void setData(ReservoirElement reservoir)
	{
		_reservoir = reservoir;
	}// end of setData(ReservoirElement reservoir)

	public void refresh()
	{
	}// end of refresh()

	public void clearPanel()
	{
	}// end of clearPanel()

	@Override
	public boolean savePanel()
	{
		if (!areControlsCreated())
		{
			// Before the controls exist nothing can have been edited, so the save counts as a
			// success.
			return true;
		}

		boolean success = true;

		success = jSpillwayPanel.savePanel();

		return success;
	}// end of savePanel()

	public void setParent(JDialog parent)
	{
		_parent = parent;
	}// end of setParent(JDialog parent)
	
	/** 
	 *  Override this method to determine whether the dialog/frame 
	 *  has been modified or not.
	 */
	@Override
	public boolean isModified()
	{
		return _modified;
	}// end of isModified()

	/** 
	 *  Override this method to set the state of _modifed
	 */
	@Override
	public void setModified(boolean modified)
	{
		_modified = modified;
		// Clearing the flag also clears the modified state of every child component.
		if (!_modified)
			RMAUtil.setChildrenUnmodified(this);
	}// end of setModified(boolean modified)

}// end of class JSpillCardPanel
