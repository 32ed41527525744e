/*
 * Builds the script-builder tree for one element class. Monte Carlo variables for the class go
 * straight under the group node. Then each element of the class, in sorted order, gets a folder of
 * getTimeSeries script snippets for its own records, its observed records and its downstream
 * nodes' records, plus junction local-flow snippets. A folder is added only if it ends up with at
 * least one leaf. Each leaf carries its snippet text, a description and a category, either
 * "network" or "mcData".
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.model.TSRecordProxy;
import hec.rss.client.AbstractScriptBuilderPanel;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCInputScriptVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;
import hec.script.gui.ScriptTreeNode;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import mil.army.usace.hec.script.gui.AbstractScriptBuilderPanel.DraggableTree;
import mil.army.usace.hec.script.gui.FolderNode;

import rma.util.RMASort;

public class MCVariableScriptBuilderPanel extends AbstractScriptBuilderPanel {
/**
 * Returns at once for a null system. displayType is passed through to every getActiveTSProxies
 * call, and the value 1 also pulls in observed records. onSystemKey becomes the first argument of
 * each generated getTimeSeries call; elementNames is not read here.
 */
public void addElements(RssSystem system, DefaultMutableTreeNode groupNode, Class elementClass, 
                        String onSystemKey, int displayType, String ... elementNames){
	if(system == null)return;
	// The test is on the class's full name string, so Monte Carlo element classes get their
	// sampled variables listed first, directly under the group rather than inside an element
	// folder.
	if(elementClass.toString().contains(".montecarlo.")){
		addMonteCarloVariables(system, elementClass, groupNode);
	}
    Vector el2 = system.getElementVectorByClass(elementClass);
    RMASort.quickSort(el2);
    if (el2.size() > 0) {
      for (int i = 0; i < el2.size(); i++) {
         Element element = (Element)el2.get(i);  
         // Record names that start with this prefix are shortened; e.g. element "Dam" with record
         // "Dam-Outflow" gives location "Outflow".
         String prefix = element.getName() + "-";
         FolderNode elementNode = new FolderNode(element);
         Vector elementData = element.getActiveTSProxies(null,displayType);
         if(displayType==1){
            Vector localFlowData = new Vector();
            //keep only the observed records that this element lists
            if(element.getObsDataVector()!=null&&element.getObsDataVector().size()>0){
            	localFlowData = new Vector();
				List obsDataVector = element.getObsDataVector();
				// Starts from a clone of the network's display-type-0 records, so removing from it
				// leaves the network's own vector untouched. The loop runs backwards so removals
				// don't shift the indices still to be checked. A record is kept only when its
				// "name:variableId" string is in the element's observed list.
				localFlowData = (Vector)super._network.getActiveTSProxies(null,0).clone();
				// A null here ends the whole method, not just this element, so later elements get
				// no folders.
				if ((obsDataVector == null) || (localFlowData == null)){
					return;
				}
				for (int x = localFlowData.size() - 1; x >= 0; x--) {
					TSRecordProxy obsTsp = (TSRecordProxy)localFlowData.elementAt(x);
					if (obsTsp == null){
						continue;
					}
					if(!obsDataVector.contains(obsTsp.getName()+":"+obsTsp.getVariableId())){
						localFlowData.remove(x);
					}
				}
            }
            elementData.addAll(localFlowData);
         }
              
          //add the records of the downstream nodes to the element data
          List list = element.getDownstreamNodes(null); 
          for (int j = 0; j < list.size(); j++) {
          	RssNode node = (RssNode)list.get(j);
          	// Each node appends its records into elementData in place.
          	node.getActiveTSProxies(elementData, displayType);
          }
          for (int j = 0; j < elementData.size(); j++) {
             TSRecordProxy tsp = (TSRecordProxy)elementData.get(j);
             tsp.getParent();
             String elementName = system.getNameForKeyString(tsp.getName());
             if(elementName.startsWith(prefix)){
            	 elementName = elementName.substring(prefix.length());
             }
             String locationName = elementName;
             // A record named for the element itself gets an empty location argument, e.g. record
             // "Dam" on element "Dam" gives location "".
             if(elementName.equals(element.getName())){
         		locationName = "";
             }
             String display = elementName + " " + tsp.getParamName();
             ScriptTreeNode leaf;
             // Input records get an extra trailing 1 argument in the generated call; other records
             // don't.
             if(tsp.isInput()){
            	 leaf = new ScriptTreeNode(display, "getTimeSeries(\"" + onSystemKey+"\",\""  +element.getName() + "\", \"" + locationName + "\", \"" + tsp.getParamName() +"\",1)", 
            		 "Gets the Time Series record for this location", "", "network");
             }else{
            	 leaf = new ScriptTreeNode(display, "getTimeSeries(\"" + onSystemKey+"\",\""  +element.getName() + "\", \"" + locationName + "\", \"" + tsp.getParamName() +"\")", 
            		 "Gets the Time Series record for this location", "", "network");
             }
             
             elementNode.add(leaf);
          }
          
          if(element instanceof JunctionElement){
        	  JunctionElement je = (JunctionElement)element;
        	  // The first string of each entry is the local-flow name, used both as the leaf label
        	  // and as the call argument.
        	  List<String[]> flow = je.getLocalFlowVector();
        	  for(int v = 0; v < flow.size(); v++ ){
        		 String[] localFlow = flow.get(v);
        		 elementNode.add(new ScriptTreeNode(localFlow[0],"findJunction(\"" +je.getName()+"\").getLocalFlowTimeSeries(\"" +localFlow[0]+"\")","Gets the Local Flow Time Series record fot the local flow", "","network"));
        	  }
        	  
          }
          
          //if there were data nodes to add, add to toplevel node of tree
         
          if(elementNode.getChildCount() > 0){
        	 
        	  groupNode.add(elementNode);
          }
      }
   } 
}
  
private void addMonteCarloVariables(RssSystem system, Class elementClass,
		DefaultMutableTreeNode groupNode) {
	// Casts the alternative's Monte Carlo plugin data; its variables are then looked up by element
	// class.
	MCAltPluginData altPluginData = (MCAltPluginData)system.getAlternative().getAltPluginData(AltPluginDataFactory.MC);
	List<MCInputVariableImpl> variablesForClass = altPluginData.getVariableListForClassName(elementClass);
	for(MCInputVariableImpl variable: variablesForClass){
		MCInputVariableImpl scriptVariable = variable;
		ScriptTreeNode leaf;
		// Script variables are named in the snippet by their description, other variables by their
		// variable name; location and parameter follow in both cases.
		if(scriptVariable instanceof MCInputScriptVariable){
			leaf = new ScriptTreeNode(scriptVariable.getShortName(), "getInputVariableVariate(\"" + 
		  ((MCInputScriptVariable )scriptVariable ).getDescription() +"\",\""  +scriptVariable.getLocation() + "\", \"" + scriptVariable.getParameter() +"\")\n     ", 
				"Gets the sampled value from this variables", "", "mcData");
		}else{
			leaf = new ScriptTreeNode(scriptVariable.getShortName(), "getInputVariableVariate(\"" + 
			scriptVariable.getVariableName() +"\",\""  +scriptVariable.getLocation() + "\", \"" + scriptVariable.getParameter() +"\")\n\t", 
				"Gets the sampled value from this variables", "", "mcData");
		}
		groupNode.add(leaf);
	}	
}

/**
 * Shares the given tree's model instead of copying its nodes, then expands the top-level rows.
 */
public void setTree(DraggableTree tree) {
		_tree.setModel(tree.getModel());
		expandTopLevel();		
	}
}
