/*
 * Builds the alternative editor's variant menu items: a submenu with one checkbox item per input
 * time-series variant of the selected alternative, and a Delete Variant item. Toggling a checkbox
 * adds the variant's tab or removes it. The items are cached in static state shared by every
 * editor. The submenu is rebuilt only when the selected alternative differs from the one seen at
 * the last opening, and deleting a variant also drops its cached item. reset empties the cache, so
 * the next opening rebuilds the items.
 */
package hec.rss.client;

import hec.clientapp.client.ObjectChooser;
import hec.gui.AbstractEditorPanel;
import hec.rss.model.RssAlt;
import hec.rss.model.TsVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import rma.swing.RmaJObjectCheckBoxMenuItem;
import rma.util.RMASort;

public class AltEditorVariantMenuBuilder
{
	/**
	 * Compared by reference each time the menu opens, to decide whether the cached items can be
	 * reused.
	 */
	static RssAlt lastAlternative;
	/**
	 * Holds the items built for lastAlternative in sorted order; deleteVariants removes entries
	 * from it by label.
	 */
	static List<RmaJObjectCheckBoxMenuItem> variantMenuItems = new ArrayList<RmaJObjectCheckBoxMenuItem>();

	private AltEditorVariantMenuBuilder()
	{
	}

	public static Vector<javax.swing.JMenuItem> createVariantMenu(final AlternativeEditor editor)
	{
		Vector<javax.swing.JMenuItem> items = new Vector<javax.swing.JMenuItem>();
		final JMenu menu = new JMenu("Select Variants to View");
		items.add(menu);

		// Items are filled in each time the submenu opens, so they follow whichever alternative is
		// selected at that moment.
		menu.addMenuListener(new MenuListener()
		{
			public void menuSelected(MenuEvent e)
			{
				RssAlt currentAlternative =  editor.getSelectedAlternative();
			 	if( currentAlternative != lastAlternative )
             	{
             		// When the alternative has changed, all items are discarded and one checkbox
             		// item is made per sorted variant; each item's action passes the item itself
             		// as source to onVariantItemToggled.
             		menu.removeAll();
             		variantMenuItems.clear();
             		List<TsVariant>variantList = currentAlternative.getInputTSVariants();
             		List<TsVariant>copyOfVariantList = new ArrayList<TsVariant>(variantList);
             		RMASort.quickSort(copyOfVariantList);  // copy and sort the list to retain original list
             		for(int i = 0; i < copyOfVariantList.size(); ++i)
             		{
                 		RmaJObjectCheckBoxMenuItem item = new RmaJObjectCheckBoxMenuItem(copyOfVariantList.get(i));
                 		variantMenuItems.add(item);
                 		menu.add(item);
                 		item.addActionListener(
                    		itemEvent -> AltEditorVariantMenuBuilder.onVariantItemToggled(itemEvent.getSource(), editor));
             		}
             	}
			 	else
			 	{
					 // For the same alternative the cached items are added back; Container.add
					 // first detaches a component from its current parent, so items already in the
					 // menu are not duplicated.
					 for(int i = 0; i < variantMenuItems.size(); ++i)
					 {
						 menu.add(variantMenuItems.get(i));
					 }
			 	}
             	
			 	lastAlternative = currentAlternative;
			}

			public void menuDeselected(MenuEvent e)
			{}

			public void menuCanceled(MenuEvent e)
			{}
		});
		

		return items;
	}

	public static JMenuItem createDeleteVariantItem(final AlternativeEditor editor)
	{
		JMenuItem item = new JMenuItem("Delete Variant...");
		item.addActionListener(
				e -> AltEditorVariantMenuBuilder.deleteVariants(editor));
		return item;
	}

	public static void deleteVariants(AlternativeEditor editor)
	{
		RssAlt selectedAlternative = editor.getSelectedAlternative();
		if (selectedAlternative == null)
		{
			return;
		}

		ObjectChooser chooser = new ObjectChooser(editor, true)
		{
		    public long getNamePanelFlags()
		    {
		        return 0L;
		    }
		};
		
		chooser.setMode(ObjectChooser.DELETE);
		chooser.setTitleLabel("Existing Variants");
		chooser.setTitle("Delete Variants");

		// copy the variants so they can be removed from the chooser
		Vector<TsVariant> v = new Vector<TsVariant>(selectedAlternative.getInputTSVariants());

		chooser.setMultipleSelectionsAllowed(true);
		chooser.setObjectList(v);
		chooser.setVisible(true);
		
		// Cancelling the dialog returns without deleting anything or marking the editor modified.
		if (!chooser.ok())
		{
			return;
		}

		// get the selected objects, the list may be null.
		List<TsVariant> selectedObjects = chooser.getSelectedObjects();
		// A confirmed dialog that returns no selection list still marks the editor modified.
		if (selectedObjects == null)
        {
        	((AbstractAlternativeEditor)editor).setModified(true);
        	return;		
        }

		for (int index = 0; index < selectedObjects.size(); ++index)
		{
			TsVariant tsVariant = selectedObjects.get(index);
			DeleteVariantAction action = new DeleteVariantAction(selectedAlternative, tsVariant);
			// confirmAndDelete reports whether the variant was actually removed; its tab and
			// cached menu item are removed only in that case.
			boolean variantRemovedFromAlternative = action.confirmAndDelete(editor, false);
			if(variantRemovedFromAlternative)
			{
				editor.removeVariantTab(tsVariant);
				
				RmaJObjectCheckBoxMenuItem menuItem = null;
				if( tsVariant != null)
				{
					String tsVariantName = tsVariant.getName();
					// The cached item is found by comparing its label text with the variant name;
					// the first match is taken.
					for(int ix = 0; ix < variantMenuItems.size(); ++ix)
					{
						if( variantMenuItems.get(ix) instanceof RmaJObjectCheckBoxMenuItem)
						{
							RmaJObjectCheckBoxMenuItem checkbox = variantMenuItems.get(ix);
							String checkBoxLabel = checkbox.getText();
							
							if(tsVariantName.equals(checkBoxLabel))
							{
								menuItem = checkbox;
								break;
							}
						}
					}
				}
					
				if( menuItem != null )
				{
					variantMenuItems.remove(menuItem); // remove from the list of possible checkbox items for use when creating menu
					// The menus of the currently selected tab, if there is one, are refreshed once
					// the cache has changed.
					AbstractEditorPanel editorPanel = editor.getSelectedTab();
					if( editorPanel != null)
					{
						editor.updatePanelMenus(editorPanel);
					}
				}
			}				
		}
		
		((AbstractAlternativeEditor)editor).setModified(true);
	}
	

	/**
	 * The source is the clicked menu item, and its attached object is cast to TsVariant; a checked
	 * item adds the variant through the editor, and an unchecked one removes its tab.
	 */
	static void onVariantItemToggled(Object source, AlternativeEditor editor)
	{
		if (!(source instanceof RmaJObjectCheckBoxMenuItem))
			return;
		
		RmaJObjectCheckBoxMenuItem menuItem = (RmaJObjectCheckBoxMenuItem) source;
		TsVariant tsVariant = (TsVariant) menuItem.getObject();
		
		if (menuItem.isSelected())
		{
			editor.addVariant(tsVariant);
		}
		else
		{
			editor.removeVariantTab(tsVariant);
		}

	}

	/**
	 * Clearing lastAlternative makes the next menu opening rebuild the items, even for the same
	 * alternative.
	 */
	public static void reset()
	{
		lastAlternative = null;
		variantMenuItems.clear();
	}
}
