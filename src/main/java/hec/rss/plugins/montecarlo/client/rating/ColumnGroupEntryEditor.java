/*
 * A table cell editor that edits ColumnGroupEntry headers through a decimal field and starts on a
 * double click. setValue shows a ParamDouble directly, or parses any other value to a number and
 * leaves the field blank when RMAConst rejects it. getCellEditorValue stores the field text as the
 * remembered entry's new value, so the ColumnGroup header itself is not changed here.
 */
package hec.rss.plugins.montecarlo.client.rating;

import hec.data.ParamDouble;

import rma.swing.RmaJDecimalField;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaCellEditor;
import rma.util.RMAConst;
import rma.util.RMAIO;

class ColumnGroupEntryEditor extends RmaCellEditor
{
	public ColumnGroupEntryEditor()
	{
		this(new RmaJDecimalField(0,5));
		((RmaJDecimalField)editorComponent).setHorizontalAlignment( RmaJTextField.RIGHT );
	}
	
	public ColumnGroupEntryEditor(final RmaJDecimalField editorComponent)
	{
		this.editorComponent = editorComponent;
		clickCountToStart = 2;
		
		delegate = new EditorDelegate()
		{
			// The object last passed to setValue; getCellEditorValue needs it to write the text
			// back onto the same entry.
			Object lastValue;
			
			public void setValue(Object value)
			{
				this.lastValue = value;
				if (value instanceof ParamDouble)
				{
					editorComponent.setValue((ParamDouble)value);
					// A ParamDouble returns here, so the Double casts below only ever see parsed
					// numbers.
					return;
				}
				else if (value instanceof ColumnGroupEntry)
				{
					ColumnGroupEntry cge = (ColumnGroupEntry)value;
					String cgeValue = cge.getValue();
					double d = RMAIO.parseDouble(cgeValue);
					value = d;
				}
				else
				{
					double d = RMAIO.parseDouble(value);
					value = d;
				}
				
				if(RMAConst.isValidValue(((Double)value).doubleValue()))
				{
					editorComponent.setValue(((Double)value).doubleValue());
				}
				else
				{
					// With the text cleared, a commit yields an empty string as the new value.
					editorComponent.setText("");
				}
			}
			
			public Object getCellEditorValue()
			{
				String s = editorComponent.getText();
				if(lastValue instanceof ColumnGroupEntry)
				{
					ColumnGroupEntry entry = (ColumnGroupEntry)lastValue;
					entry.setNewValue(s);
					return entry;
				}
				else
				{
					// For anything other than an entry, the result is a detached entry with no
					// ColumnGroup, carrying only the text.
					return new ColumnGroupEntry(null, s);
				}
			}
		};
		editorComponent.addActionListener(delegate);
	}
}
