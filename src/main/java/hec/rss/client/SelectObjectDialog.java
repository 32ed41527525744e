package hec.rss.client;

import hec.client.SelectorObjectModel;
import hec.lang.NamedType;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;

/**
 *
 * Creates a GUI that allows a user to select one Object from a list.
 *
 */
public class SelectObjectDialog<T>
	extends RmaJDialog
{

	/**
	 * Contruct a Select Object GUI
	 */
	public SelectObjectDialog(java.awt.Dialog parent, String title, boolean modal)
	{
		super(parent, title, modal);
		buildControls();
	}

	public SelectObjectDialog(java.awt.Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		buildControls();
	}

	/**
	 * sets up the dialog's layout
	 */
	protected void buildControls()
	{

		m_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		Container contentPane = getContentPane();
		RmaGridBagConstraints rgbc = new RmaGridBagConstraints();
		contentPane.setLayout(new GridBagLayout());

		m_selectObjectTable = new RmaJTable(this)
		{

			// override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize();
				// The visible height is fixed at 200 pixels; the width comes from the superclass.
				d.height = 200;
				return d;
			}

			/**
			 *
			 * With Control + Shift + Alt held down, the tooltip shows the class name and
			 * identity hash code of the row's object, plus the index value for Named Types.
			 */
			public String getToolTipText(MouseEvent event)
			{

				// tooltip is only created if Ctrl, Alt and Shift are pressed
				if (event.isControlDown() && event.isAltDown() && event.isShiftDown())
				{

					// convert the position of the mouse into a row number
					int row = rowAtPoint(event.getPoint());

					// if I have a valid row we can proceed with other tooltip building
					if (row >= 0)
					{
						// This reads m_tableModel, the default model, not whatever model
						// setSelectorObjectTableModel later put on the table.
						T object = (T)m_tableModel.getSelectableObject(row);
						if (object != null)
						{
							StringBuffer tooltipText = new StringBuffer();
							tooltipText.append("<html><b>Object:</b>");
							tooltipText.append(object.getClass().getName()).append(" @");
							// The identity hash tells apart instances whose class and toString are
							// the same.
							tooltipText.append(java.lang.System.identityHashCode(object));

							if (object instanceof NamedType)
							{
								tooltipText.append("<br>Index:");
								tooltipText.append(((NamedType)object).getIndex());
							}

							return tooltipText.toString();
						}
					}
				}
				// Without all three modifiers, or over a row with no object, the normal tooltip is
				// used.
				return super.getToolTipText(event);
			}
		};

		m_tableModel = new DefaultSelectableObjectModel();
		// Each call to setSelectorObjectTableModel adds another selection listener to the table.
		setSelectorObjectTableModel(m_tableModel);

		rgbc.set(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0);
		contentPane.add(new JScrollPane(m_selectObjectTable), rgbc);

		rgbc.set(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0);
		contentPane.add(m_cmdPanel, rgbc);

		// OK stays disabled until a selectable row is chosen
		m_cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, false);

		m_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{

			public void buttonCmdActionPerformed(ActionEvent evt)
			{
				switch (evt.getID())
				{
					case ButtonCmdPanel.CANCEL_BUTTON:
						{
							m_isCanceled = true;
						}
						break;

					case ButtonCmdPanel.OK_BUTTON:
						{
							m_isCanceled = false;
						}
						break;
				}
				// Every button ID hides and disposes the dialog. For IDs other than Cancel and OK,
				// m_isCanceled keeps its previous value, which is false if never set.
				SelectObjectDialog.this.setVisible(false);
				dispose();
			}
		});

		pack();
	}

	/**
	 * Returns TRUE if the user cancel's the dialog.
	 */
	public boolean isCanceled()
	{
		return m_isCanceled;
	}

	/**
	 * sets up the table based on a selector object model
	 */
	public void setSelectorObjectTableModel(SelectorObjectModel<T> model)
	{

		m_selectObjectTable.setModel(model);
		m_selectObjectTable.setCellRenderer();
		m_selectObjectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_selectObjectTable.setColumnSelectionAllowed(false);
		m_selectObjectTable.setCellSelectionEnabled(false);
		m_selectObjectTable.setRowSelectionAllowed(true);
		m_selectObjectTable.setEditable(false);
		m_selectObjectTable.setEnabled(false);
		m_selectObjectTable.setAddRemoveEnabled(false);
		m_selectObjectTable.setMlHeaderRenderer();
		m_selectObjectTable.setProcessKeyEvents(false);

		m_selectObjectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			public void valueChanged(ListSelectionEvent event)
			{
				int selectedRow = m_selectObjectTable.getSelectedRow();
				// A cleared selection returns early, so the OK button keeps whatever state it had.
				if (selectedRow < 0)
				{
					return;
				}
				// This indexes m_unselectableRows by row, so setUnSelectableRows must run after
				// the model's rows are in place, or the array length will not match the row count.
				m_cmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, !m_unselectableRows[selectedRow]);
			}
		});
	}

	/**
	 * Sets the collection of selectable objects and a array of integer
	 * representing the restricted rows.
	 */
	public void setSelectableObjects(java.util.List<T> selectableObjects, int[] disallowedRows)
	{
		// grab the model and set it's lists
		SelectorObjectModel model = (SelectorObjectModel)m_selectObjectTable.getModel();
		model.setSelectableObjects(selectableObjects);
		// The objects are set first because setUnSelectableRows sizes its array from the model's
		// current row count.
		setUnSelectableRows(disallowedRows);
	}

	public void setUnSelectableRows(int[] disallowedRows)
	{

		int rowCount = m_selectObjectTable.getModel().getRowCount();
		// The array is rebuilt on every call. Negative or out-of-range indices are skipped and
		// duplicates are harmless. With 10 rows and {5, 6, 7, 8, 9}, only rows 0 to 4 enable OK.
		// Backgrounds set by earlier calls are not reset here.
		m_unselectableRows = new boolean[rowCount];
		// assume everything can be selected
		Arrays.fill(m_unselectableRows, false);
		if (disallowedRows == null)
		{
			return;
		}

		for (int i = 0; i < disallowedRows.length; ++i)
		{
			if (disallowedRows[i] >= 0 && disallowedRows[i] < rowCount)
			{
				m_unselectableRows[disallowedRows[i]] = true;

				// set background
				m_selectObjectTable.setRowBackground(disallowedRows[i], javax.swing.UIManager.getColor("TextField.disabledBackground"));
			}
		}
	}

	public void setSelectableObjects(java.util.List<T> selectableObjects)
	{
		setSelectableObjects(selectableObjects, null);
	}

	public java.util.List<T> getSelectedObjects()
	{
		int selectedRow = m_selectObjectTable.getSelectedRow();
		java.util.List selectedObject = new java.util.Vector<T>();

		// With no selection the row is -1; the default model returns null for it, so the list
		// comes back empty.
		T obj = (T)((SelectorObjectModel)m_selectObjectTable.getModel()).getSelectableObject(selectedRow);
		if (obj != null)
		{
			selectedObject.add(obj);
		}
		return selectedObject;
	}

	/**
	 * Runs a Demonstration of how this class works
	 */

	public static void runDemo(String[] args)
	{
		java.util.List list = new java.util.Vector();
		int i = 0;
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		list.add(Integer.valueOf(i++));
		SelectObjectDialog dialog = new SelectObjectDialog(new javax.swing.JFrame(), "", true);
		dialog.setLocation(250, 250);
		// Rows 5 to 9, holding values 5 to 9, are greyed out and keep OK disabled.
		int dissallowedRows[] =
			{
				5, 6, 7, 8, 9
			};
		dialog.setSelectableObjects(list, dissallowedRows);
		dialog.setVisible(true);
		if (dialog.isCanceled())
		{
			return;
		}
		java.util.List selectedObjects = dialog.getSelectedObjects();
		javax.swing.JOptionPane.showMessageDialog(new javax.swing.JFrame(),
			((Integer)selectedObjects.get(0)).toString());
	}

	/**
	 * Button Command Button Panel
	 */
	ButtonCmdPanel m_cmdPanel;

	/**
	 * Table Component that holds objects
	 */
	RmaJTable m_selectObjectTable;

	/**
	 * An array of booleans which refer to the unSelctableRows
	 */
	boolean[] m_unselectableRows;

	/**
	 * True if the user canceled the dialog
	 */
	boolean m_isCanceled;

	/**
	 * Table Model used by the m_selectObjectTable
	 */
	DefaultSelectableObjectModel m_tableModel;

	/**
	 * Default selector model, an AbstractRmaTableModel that can be handed to
	 * setSelectorObjectTableModel(SelectorObjectModel model) and shows each
	 * object by its toString value.
	 */
	class DefaultSelectableObjectModel
		extends AbstractRmaTableModel
		implements SelectorObjectModel
	{
		/**
		 * A null list gives zero rows, and every lookup returns null.
		 */
		List m_selectableObjects = null;
		{
			// The instance initializer runs before either constructor body, so the single "Name"
			// column is always set.
			m_columnNames = new String[]
				{
					"Name"
				};
		}

		DefaultSelectableObjectModel()
		{
			super();
		}

		DefaultSelectableObjectModel(java.util.List selectableObjects)
		{
			this();
			m_selectableObjects = selectableObjects;
		}

		public void setSelectableObjects(java.util.List selectableObjects)
		{
			m_selectableObjects = selectableObjects;
		}

		public Object getSelectableObject(int row)
		{
			if (m_selectableObjects == null)
			{
				return null;
			}
			if ((row < 0) || (row >= m_selectableObjects.size()))
			{
				return null;
			}
			return m_selectableObjects.get(row);
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public int getRowCount()
		{
			if (m_selectableObjects != null)
			{
				return m_selectableObjects.size();
			}
			return 0;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (m_selectableObjects == null)
			{
				return null;
			}
			if ((rowIndex < 0) || (rowIndex >= m_selectableObjects.size()))
			{
				return null;
			}
			// The cell shows the object's toString, not the object itself.
			return m_selectableObjects.get(rowIndex).toString();

		}

	}

}
