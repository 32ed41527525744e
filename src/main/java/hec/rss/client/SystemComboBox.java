package hec.rss.client;

import javax.swing.ComboBoxModel;

import rma.swing.RmaJComboBox;

class SystemComboBox extends RmaJComboBox {
	SystemComboBox(ComboBoxModel model)
	{
		super(model);
	}

	// the combo box can only ever be disabled
	public void setEnabled(boolean enable) {
		// Requests to enable are dropped, so once disabled it stays disabled.
		if (enable)
			return;

		super.setEnabled(enable);
	}
}
