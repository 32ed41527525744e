/*
 * Adds two filter fields under the dialog's top panel, one over each list of the base mover
 * dialog, and refilters both lists whenever either field's text changes. Objects that fail a
 * filter are moved out of the dialog into a hidden list for their side, so the dialog only ever
 * holds the shown ones. Before each split, the hidden lists are merged back with whatever the
 * lists show at that moment, so an object moved from one list to the other keeps its new side.
 * getSelectedObjectsList reports the full selection.
 */
package hec.clientapp.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import hec.gui.MoverDialog;

/**
 * A mover dialog for objects of one type, with a filter bar over each list: only the objects whose
 * text holds the filter's text (ignoring case) are shown; the hidden ones keep their side.
 */
public class MoverDialog2<T> extends MoverDialog
{
	protected final JTextField _filterAvailableTxt = new JTextField();
	protected final JTextField _filterSelectedTxt = new JTextField();
	private final JPanel _northPanel = new JPanel(new BorderLayout());
	/**
	 * Objects of each side that the last filter pass kept out of the dialog; applyFilters refills
	 * these lists on every pass.
	 */
	private final List<Object> _hiddenAvailable = new ArrayList<>();
	private final List<Object> _hiddenSelected = new ArrayList<>();

	public MoverDialog2(Dialog owner, boolean modal)
	{
		this(owner, modal, "");
	}

	public MoverDialog2(Dialog owner, boolean modal, String title)
	{
		super(owner, modal, title);
		JPanel filters = new JPanel(new GridLayout(1, 2, 5, 0));
		filters.add(_filterAvailableTxt);
		filters.add(_filterSelectedTxt);
		_northPanel.add(filters, BorderLayout.SOUTH);
		getContentPane().add(_northPanel, BorderLayout.NORTH);
		DocumentListener refilter = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { applyFilters(); }
			public void removeUpdate(DocumentEvent e) { applyFilters(); }
			public void changedUpdate(DocumentEvent e) { applyFilters(); }
		};
		_filterAvailableTxt.getDocument().addDocumentListener(refilter);
		_filterSelectedTxt.getDocument().addDocumentListener(refilter);
	}

	/** Adds a panel above the lists. */
	public void addTopPanel(JComponent panel)
	{
		_northPanel.add(panel, BorderLayout.CENTER);
	}

	@Override
	public void setData(Collection<?> available, Collection<?> selected)
	{
		// Hidden objects belong to the previous data, so they are dropped first; applyFilters
		// would otherwise merge them into the new lists.
		_hiddenAvailable.clear();
		_hiddenSelected.clear();
		// The base setData is called directly so the hidden lists, just cleared, are not touched
		// twice; applyFilters then splits the new data by the current filter text.
		super.setData(available, selected);
		applyFilters();
	}

	/** All the selected objects, shown or filtered out. */
	@SuppressWarnings("unchecked")
	public List<T> getSelectedObjectsList()
	{
		// Joins the shown selected objects with the hidden ones, so a filter never drops an object
		// from the result.
		List<Object> list = new ArrayList<>(Arrays.asList(getSelectedObjects()));
		list.addAll(_hiddenSelected);
		return (List<T>) list;
	}

	private void applyFilters()
	{
		// Each side is rebuilt in full (shown plus hidden) before the hidden lists are cleared, so
		// the split below starts from every object of that side.
		List<Object> available = new ArrayList<>(Arrays.asList(getAvailableObjects()));
		available.addAll(_hiddenAvailable);
		List<Object> selected = new ArrayList<>(Arrays.asList(getSelectedObjects()));
		selected.addAll(_hiddenSelected);
		_hiddenAvailable.clear();
		_hiddenSelected.clear();
		List<Object> shownAvailable = split(available, _filterAvailableTxt, _hiddenAvailable);
		List<Object> shownSelected = split(selected, _filterSelectedTxt, _hiddenSelected);
		super.setData(shownAvailable, shownSelected);
	}

	private static List<Object> split(List<Object> objects, JTextField filter, List<Object> hidden)
	{
		// A hidden filter field counts as empty text, and every string contains the empty string,
		// so an empty or hidden filter shows all objects. For example, the filter " Ab " becomes
		// "ab", which shows an object whose text is "Cab" and hides one whose text is "Dog".
		String text = filter.isVisible() ? filter.getText().trim().toLowerCase() : "";
		List<Object> shown = new ArrayList<>();
		for (Object o : objects)
		{
			(String.valueOf(o).toLowerCase().contains(text) ? shown : hidden).add(o);
		}
		return shown;
	}
}
