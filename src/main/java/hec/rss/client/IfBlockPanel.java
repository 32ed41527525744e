/*
 * Shows a conditional block: a name and description panel on top, where the name is read-only, and
 * a read-only table listing each conditional's clause type, name and description.
 * setConditionalBlock first saves pending edits to the block it held, then fillPanel loads the new
 * one; a null block clears every form component instead. savePanel writes the name and description
 * back into the current block. setConditionalDisabled turns the title red and shows a DISABLED
 * tag.
 */
package hec.rss.client;

import hec.gui.NameDescriptionPanel;
import hec.model.Conditional;
import hec.model.ConditionalBlock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import rma.swing.DefaultJPanel;
import rma.swing.FormManagementListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;

public class IfBlockPanel extends DefaultJPanel{

	private NameDescriptionPanel _nameDescPanel;
	private RmaJTable _conditionalTable;
	private ConditionalBlock _currentBlock;
	private DefaultJPanel _parent;
	private JLabel _titleLabel;
	/**
	 * Visible only while setConditionalDisabled(true) is in effect.
	 */
	private JLabel _disabledLabel;
	
	public IfBlockPanel(){
		super();
		buildControls();
	}
	
	protected void buildControls(){
		setLayout(new GridBagLayout());
		
		JPanel titlePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS0000;
		add(titlePanel, gbc);
		
		_titleLabel = new JLabel("IF_Block");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		titlePanel.add(_titleLabel, gbc);
		
		_disabledLabel = new JLabel("DISABLED");
		_disabledLabel.setForeground(Color.red.darker());
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// The title has weight 0 and this cell 0.001, so all spare width goes to this cell, and
		// WEST anchoring keeps the tag right beside the title.
		gbc.weightx = .001;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		titlePanel.add(_disabledLabel, gbc);
		_disabledLabel.setVisible(false);
		
		_nameDescPanel = new NameDescriptionPanel(1L);
		// The name is shown but can't be edited here; only the description can change.
		_nameDescPanel.setNameEditable(false);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = RmaInsets.insets(5, 5, 0, 5);
		add(_nameDescPanel, gbc);
		
		// The table is read-only with add and remove disabled, so its rows come only from
		// fillPanel.
		_conditionalTable = new RmaJTable(this, new String[] {
			"Clause",
			"Name",
			"Description"
		});
		_conditionalTable.setEditable(false);
		_conditionalTable.setHorizontalAlignment(0, 0);
		_conditionalTable.setColumnWidths(new int[] { 85, 167, 268 });
		_conditionalTable.setAddRemoveEnabled(false);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		// The table is the only component with vertical weight, so it takes all of the panel's
		// extra height.
		gbc.weighty = 1.;
		gbc.insets = RmaInsets.insets(5, 10, 0, 5);
		add(_conditionalTable.getScrollPane(), gbc);
	}
	
	/**
	 * Saves only when edits are pending, so moving away from the panel keeps the user's changes.
	 */
	public void deselectPanel() {
		if(isModified()){
			savePanel();
		}
	}

	/**
	 * With no current block there is nothing to write, and the method still reports success.
	 */
	public boolean savePanel() {
		if(_currentBlock == null){
			return true;
		}
		
		_currentBlock.setName(_nameDescPanel.getName());
		_currentBlock.setDescription(_nameDescPanel.getDescription());
		
		setModified(false);		
		return true;
	}

	/**
	 * Pending edits are saved into the block still held before it is replaced, so they are not
	 * lost on a switch.
	 */
	public void setConditionalBlock(ConditionalBlock block) {
		if(block==null){
			if(isModified()){
				savePanel();
			}
			clearPanel();
			setModified(false);
			return;
		}
		
		if(isModified()){
			savePanel();
		}
		
		_currentBlock = block;
		fillPanel();
	}

	public void clearPanel() {
		clearPanel( this );
	}
	
	/**
	 * Walks the component tree depth first: each child container's descendants are cleared before
	 * clearPerformed is called on the child itself, if it is a FormManagementListener.
	 */
	private void clearPanel( Container container )
	{
		if(container == null) return;
		
		Component [] comps = container.getComponents();
   		for( int i = 0; i < comps.length; i++ )
   		{
   			if( comps[ i ] instanceof Container ) {
   				clearPanel( (Container) comps[ i ] );
   			}
   			
   			if( comps[ i ] instanceof FormManagementListener ) {
   				((FormManagementListener)comps[ i ]).clearPerformed();
   			}
		}
	}

	public void fillPanel() {
		
		if(_currentBlock == null){
			return;
		}
	
		fillNameDescription(_currentBlock.getName(), _currentBlock.getDescription());
		
		// Old rows are removed first so that repeated fills don't stack rows.
		_conditionalTable.deleteCells();
		List conditionals = _currentBlock.getConditionals();
		for (int i = 0; i < conditionals.size(); i++) {
			Conditional ifBlock = (Conditional)conditionals.get(i);
			Vector<String> row = new Vector<String>(3);
			row.add(ifBlock.getConditionalTypeString());
			row.add(ifBlock.getName());
			row.add(ifBlock.getDescription());
			
			_conditionalTable.appendRow(row);
		}

		setModified(false);	
	}
	
	
	/**
	 * Throws ClassCastException if the parent is not a DefaultJPanel.
	 */
	public void setParent(JPanel parent) {
		_parent = (DefaultJPanel)parent;
	}
	
	/**
	 * Reads the name and description from _currentBlock, which must be non-null when this is
	 * called.
	 */
	public void fillNameDescription(String name, String description){
		_nameDescPanel.setName(_currentBlock.getName());
		_nameDescPanel.setDescription(_currentBlock.getDescription());
	}

	public void setConditionalDisabled(boolean disabled) {
		if(disabled){
			_titleLabel.setForeground(Color.red.darker());
		}else{
			_titleLabel.setForeground(UIManager.getColor("Label.foreground"));	
		}
		
		_disabledLabel.setVisible(disabled);
	}

	/**
	 * @return the currentBlock
	 */
	public ConditionalBlock getConditionalBlock() {
		return _currentBlock;
	}
}
