/*
 * A file field limited to .shp files. After a successful dialog it loads the chosen shapefile's
 * attribute field descriptors and refills the owning panel's river, reach and stream station combo
 * boxes with the sorted column names. Each combo keeps its previous selection if the new list
 * contains it. Otherwise it selects the panel's default name for that role when present, and
 * otherwise it is left as the new model sets it.
 */
package hec.rss.wq.client.geometry;

import hec.io.FilePath;
import hec.map.MapIdentifier;
import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeMap;
import hec.rss.wq.ui.FileChooserField;
import hec.util.StringComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.swing.list.RmaListModel;
import rma.util.RMAFilenameFilter;

class ShapeFileChooserField extends FileChooserField
{
    final ImportShapefilePanel panel;

    ShapeFileChooserField(final ImportShapefilePanel panel)
    {
    	super();
       this.panel = panel;
       // Only the shapefile filter is offered, because the accept-all filter is turned off on the
       // next line.
       setFilters(Collections.singletonList(new RMAFilenameFilter("shp", "Shapefile (*.shp)")));
       setHasAcceptAllFilter(false); 		
    }

    @Override
    public boolean displayFileChooserDialog()
    {
        // Returns false only for an empty path or a load error. When the superclass dialog returns
        // false, the combos are left untouched and the method returns true.
        if(super.displayFileChooserDialog())
        {
        	String path = getText();
        	if(path == null || path.isEmpty())
        	{
        		return false;
        	}
            AiShapeMap aism = new AiShapeMap();        	
            aism.setMapIdentifier(new MapIdentifier(path, new HecFileImpl(new FilePath(path))));
            try{
            	aism.load();       	
            }catch(IOException e){
            	// On a load error the message is shown over the panel and the combos keep their
            	// old lists.
            	JOptionPane.showMessageDialog(panel, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            List<AiShapeFieldDescriptor> fdList = aism.getFieldDescriptors();
            aism.getAttributes();
            List<String> columnNameList = new ArrayList<>();
            for(AiShapeFieldDescriptor afd : fdList)
            {                	
            	// Column names are each field descriptor's toString value.
            	columnNameList.add(afd.toString());
            }
            columnNameList.sort(new StringComparator());
            
            // The old selection is read before the model is replaced, so a column chosen for a
            // previous file carries over. For example, "Reach" stays selected if the new file also
            // has it. If not, indexOf finds the default, and -1 leaves the combo unchanged.
            Object selectedItem = panel._riverFieldComboBox.getSelectedItem();
            // Each combo gets its own model over the same list, so their selections stay
            // independent.
            RmaListModel model = new RmaListModel(false, columnNameList);
            panel._riverFieldComboBox.setModel(model);
            if(selectedItem != null && model.contains(selectedItem))
            {
            	panel._riverFieldComboBox.setSelectedItem(selectedItem);
            }
            else
            {
            	int index = columnNameList.indexOf(ImportShapefilePanel.defaultRiverColumn);
            	if(index >= 0)
            	{
            		panel._riverFieldComboBox.setSelectedIndex(index);                		
            	}
            }
            
            selectedItem = panel._reachFieldComboBox.getSelectedItem();
            model = new RmaListModel(false, columnNameList);
            panel._reachFieldComboBox.setModel( model );
            if(selectedItem != null && model.contains(selectedItem))
            {
            	panel._reachFieldComboBox.setSelectedItem(selectedItem);
            }
            else
            {
            	int index = columnNameList.indexOf(ImportShapefilePanel.defaultReachColumn);
            	if(index >= 0)
            	{
            		panel._reachFieldComboBox.setSelectedIndex(index);                		
            	}
            }
            
            selectedItem = panel._streamStationComboBox.getSelectedItem();                
            model = new RmaListModel(false, columnNameList);
            panel._streamStationComboBox.setModel(model);
            if(selectedItem != null && model.contains(selectedItem))
            {
            	panel._streamStationComboBox.setSelectedItem(selectedItem);
            }
            else
            {
            	int index = columnNameList.indexOf(ImportShapefilePanel.defaultStreamStationColumn);
            	if(index >= 0)
            	{
            		panel._streamStationComboBox.setSelectedIndex(index);                		
            	}                	
            }                	
            
            // The map is unloaded only after the names have been copied out.
            aism.unload();
        }                
    	return true;
    }    
}
