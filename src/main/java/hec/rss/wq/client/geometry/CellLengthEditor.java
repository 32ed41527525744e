/*
 * Dialog that edits a geometry's reach cell-length limits through a `CellLengthEditorPanel`.
 * `addPanel` creates the panel, so it must run before `fillForm` or `saveForm` use it. `fillForm`
 * loads a geometry. `saveForm` delegates to the panel.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;

import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

/**
 * Editor of the limits on the reach cell lengths of a geometry.
 */
public class CellLengthEditor extends GeoSubEditor {

	private CellLengthEditorPanel _cellLengthPanel;
	private final RmaJDialog _parent;

	public CellLengthEditor(RmaJDialog parent) {
		super(parent);
		_parent = parent;
		setTitle(getEditorTitle());
	}

	@Override
	protected void addPanel() {
		_cellLengthPanel = new CellLengthEditorPanel(this);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		// The panel fills the whole content pane and grows with the dialog.
		getContentPane().add(_cellLengthPanel, gbc);
	}

	/**
	 * The geometry editor is flagged as modified only when the panel saved.
	 */
	@Override
	protected boolean saveForm() {
		boolean saved = _cellLengthPanel.savePanel();
		if (saved) {
			_parent.setModified(true);
		}
		return saved;
	}

	@Override
	public void fillForm(WqGeometry geometry) {
		_cellLengthPanel.fillPanel(geometry);
		// Cleared after loading so that the freshly filled form starts out unchanged.
		setModified(false);
	}

	@Override
	protected String getEditorTitle() {
		return WqI18n.create("Geo.CellLengthEditor.Title").getText();
	}
}
