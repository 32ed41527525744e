/*
 * Swing panel with absolute layout. It holds a tree on the left and, on the right, a five-by-two
 * grid of labelled text fields for flow limits and rates of change, plus an outlet capacity table.
 * The table shows a two-column, ten-row editable model through a sorter. Everything is built in
 * the constructor; there are no other methods.
 */
package hec.rss.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;

import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableSorter;

public class tempPanel extends JPanel
	{
	String[] namesSelect;
	boolean[] editableSelect;
	int numRows = 10;
	RmaTableModel dataModelSelect;
	RmaTableSorter sorterSelect;
	JTree jTree_ResOutlets;
	JPanel compositePanel;
	Label label4;
	TextField textField3;
	Label label5;
	TextField textField4;
	Label label6;
	TextField textField5;
	Label label7;
	TextField textField6;
	Label label3;
	JTable _compositeTable;

	public tempPanel()
		{
		setRequestFocusEnabled(true);
		setAlignmentY(0.5F);
		setAlignmentX(0.5F);
		setOpaque(true);
		setDoubleBuffered(true);
		// With a null layout, every direct child needs explicit bounds, which is why the tree and
		// the grid panel are placed with setBounds.
		setLayout(null);
		setSize(430, 270);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setForeground(new Color(0));
		setBackground(new Color(-3355444));
		jTree_ResOutlets = new JTree();
		jTree_ResOutlets.setBounds(0, 12, 228, 204);
		jTree_ResOutlets.setBackground(new Color(16777215));
		add(jTree_ResOutlets);
		compositePanel = new JPanel();
		// GridLayout sets the size and place of each cell itself, so the setBounds calls on the
		// labels, fields and table below have no lasting effect. Cells fill row by row, so each
		// label ends up to the left of its input.
		compositePanel.setLayout(new GridLayout(5, 2, 0, 0));
		compositePanel.setBounds(240, 12, 278, 204);
		compositePanel.setFont(new Font("Dialog", Font.PLAIN, 12));
		compositePanel.setForeground(new Color(0));
		compositePanel.setBackground(new Color(12632256));
		add(compositePanel);
		label4 = new Label("Minimum Flow");
		label4.setBounds(0, 0, 139, 40);
		compositePanel.add(label4);
		textField3 = new TextField();
		textField3.setBounds(139, 0, 139, 40);
		compositePanel.add(textField3);
		label5 = new Label("Maximum Flow");
		label5.setBounds(0, 40, 139, 40);
		compositePanel.add(label5);
		textField4 = new TextField();
		textField4.setBounds(139, 40, 139, 40);
		compositePanel.add(textField4);
		label6 = new Label("Max Rate of Increase");
		label6.setBounds(0, 80, 139, 40);
		compositePanel.add(label6);
		textField5 = new TextField();
		textField5.setBounds(139, 80, 139, 40);
		compositePanel.add(textField5);
		label7 = new Label("Max Rate of Decrease");
		label7.setBounds(0, 120, 139, 40);
		compositePanel.add(label7);
		textField6 = new TextField();
		textField6.setBounds(139, 120, 139, 40);
		compositePanel.add(textField6);
		label3 = new Label("Outlet Capacity Table");
		label3.setBounds(0, 160, 139, 40);
		compositePanel.add(label3);
		_compositeTable = new JTable();
		_compositeTable.setBounds(139, 160, 139, 40);
		_compositeTable.setFont(new Font("Dialog", Font.PLAIN, 12));
		_compositeTable.setForeground(new Color(0));
		_compositeTable.setBackground(new Color(16777215));
		compositePanel.add(_compositeTable);
		// Column names and editable flags are parallel arrays: index 0 is Elevation, index 1 is
		// Max Release, and both columns are editable.
		namesSelect = new String[2];
		editableSelect = new boolean[2];
		namesSelect[0] = "Elevation";
		namesSelect[1] = "Max Release";
		editableSelect[0] = true;
		editableSelect[1] = true;
		numRows = 10;
		dataModelSelect = new RmaTableModel(namesSelect, numRows, editableSelect, "");
		sorterSelect = new RmaTableSorter(dataModelSelect);
		// The sorter wraps the model and becomes the table's model, so the table reads and edits
		// its cells through the sorter.
		_compositeTable.setModel(sorterSelect);
		// Wrapping the table in a scroll pane moves it out of compositePanel into the viewport,
		// because a Swing component has only one parent. The grid therefore still holds ten cells,
		// with the scroll pane in the table's place beside its label.
		compositePanel.add(JTable.createScrollPaneForTable(_compositeTable));
		_compositeTable.repaint();
		}
	}
