/*
 * Maps each element type's output groups to the integer variable ids written under them, and finds
 * which group a variable id belongs to. A static initializer fills one shared map keyed
 * "type:group" with id arrays. The public group-name arrays hold a title at index 0 and then that
 * type's group names, and the lookup methods rebuild the same keys from those arrays. Keys use the
 * lowercase singular type prefix ("reservoir", "junction", and so on), so a lookup made with a
 * plural display name such as "Reservoirs" builds keys that are not in the map.
 */
package hec.rss.model;

import java.util.HashMap;

import rma.util.IntArray;

public class DssOutputGroups
{
    /**
     * Raw map from a "type:group" key to an int[] of variable ids. Only the static block writes to
     * it; get and the lookup methods read it.
     */
    private static HashMap _columnGroups = new HashMap();
    
    /**
     * These labels do two jobs: they are the suffix of the map keys and they are the group names
     * returned to callers. Renaming one changes the key it is stored under.
     */
    private static String RESERVIOR_POOL = "Pool";
    private static String RESERVIOR_STORAGE_ZONE = "Storage Zone";
    private static String RESERVIOR_DETAILED_RELEASE = "Detailed Release";
    private static String RESERVIOR_RULE_LIMIT = "Rule Limit";
    private static String RESERVIOR_DOWNSTREAM_OPERATIONS = "Downstream Operations";
    private static String RESERVIOR_POWER = "Power";
    private static String RESERVIOR_GATE_OPERATIONS = "Gate Operations";
    private static String RESERVIOR_PUMPBACK = "Pumpback";
    
    private static String STATE_VARIABLE_OUTPUT = "Output";
    
    private static String REACH_FLOW = "Flow";
    
    /**
     * "Flow" is also the reach and diversion label. The keys stay distinct because each type's key
     * carries its own prefix.
     */
    private static String JUNCTION_FLOW = "Flow";
    private static String JUNCTION_STAGE = "Stage";
    private static String JUNCTION_ELEVATION = "Elevation";
    
    private static String DIVERSION_FLOW = "Flow";
    
    /**
     * Index 0 is a title, not a group, and no key is ever built for it, so it can never match.
     * Real groups therefore start at position 1, and those positions are what
     * getGroupColumnForVariableIdElement returns.
     */
    public static String[] RESERVIOR_GROUPS =                
        {"Reserviors", RESERVIOR_POOL, RESERVIOR_STORAGE_ZONE, RESERVIOR_DETAILED_RELEASE,
         RESERVIOR_RULE_LIMIT, RESERVIOR_DOWNSTREAM_OPERATIONS, RESERVIOR_POWER, 
         RESERVIOR_GATE_OPERATIONS, RESERVIOR_PUMPBACK};
    
    public static String[] STATE_VARIABLE_GROUPS = {"State Variables", STATE_VARIABLE_OUTPUT};
    
    public static String[] REACH_GROUPS = {"Reaches", REACH_FLOW};
    
    public static String[] JUNCTION_GROUPS = {"Junctions", JUNCTION_FLOW, JUNCTION_STAGE, JUNCTION_ELEVATION};
    
    public static String[] DIVERSION_GROUPS = {"Diversions", DIVERSION_FLOW};
    
    /**
     * Runs once at class load, before any static method can be called. RESERVOIR_ID serves as the
     * key prefix for every type: it is reassigned before each type's section, so each put uses
     * whichever prefix was set last.
     */
    static
    {
        String RESERVOIR_ID = "reservoir";
        
        {
            //pool
            int[] vars = {
               10,
               11,
               20,
               17,
               19,
               12,
               13,
               21,
               16,
               65
            };
            // Stored under the key "reservoir:Pool".
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_POOL, vars);
        }
        
        {
            //storage zone
            int[] vars = {
               76,
               78
            };
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_STORAGE_ZONE, vars);
        }
        
        {
            //detailed release
            int[] vars = {
               0,
               120,
               121,
               125,
               126,
               30,
               0
            };
            // The id 0 appears twice in this group. Lookups return on the first match, so the
            // repeat does not change which group is found, but getAllVidsForElement will copy it
            // twice.
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_DETAILED_RELEASE, vars);            
        }
        
        {
            //rule limit
            int[] vars = {
               80,
               81,
               82,
               141,
               70,
               142,
               89,
               47,
               127,
               22,
               77,
               169,
               7,
               69,
               74,
               71,
               73,
               72,
            };
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_RULE_LIMIT, vars);
        }
        
        {
            //downstream operations
            int[] vars = {
               114,
               90,
               91,
               79
            };
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_DOWNSTREAM_OPERATIONS, vars);            
        }
        
        {
            //power
            int[] vars = {
               50,
               51,
               52,
               53,
               54,
               55,
               56,
               57,
               166,
               58,
               155,
               157,
               156,
               59,
               158,
               159,
               154,
               160,
               161,
               165,
               162,
               163,
               164,
            };
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_POWER, vars);
        }
        
        {
            //gate operations
            int[] vars = {
                31,
                32,
                45
            };
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_GATE_OPERATIONS, vars);            
        }
        
        {
            //pumpback
            int[] vars = {
                182,
                183,
                170,
                171,
                172,
                173,
                180,
                174,
                175,
                176,
                177,
                178,
                181,
                179
            };
            
            _columnGroups.put(RESERVOIR_ID + ":" + RESERVIOR_PUMPBACK, vars);            
        }
        
        // From here on, puts use the "state variable" prefix. saveTable builds this same literal
        // prefix by hand.
        RESERVOIR_ID = "state variable";
        
        {
            //output
            int[] vars = {
                    97
                 };
                 
            _columnGroups.put(RESERVOIR_ID + ":" + STATE_VARIABLE_OUTPUT, vars);                        
        }
        
        RESERVOIR_ID = "reach";
        
        {
            // The id 0 also appears in other types' groups. That is allowed because every lookup
            // is scoped by its type prefix.
            int[] vars = {
                0
            };
            
            _columnGroups.put(RESERVOIR_ID + ":" + REACH_FLOW, vars);                                    
        }
        
        RESERVOIR_ID = "junction";
        {
            int[] vars = {
               68
            };
            
            _columnGroups.put(RESERVOIR_ID + ":" + JUNCTION_ELEVATION, vars);                                                
            
        }
        
        {
            int[] vars = {
                66
            };  
            _columnGroups.put(RESERVOIR_ID + ":" + JUNCTION_STAGE, vars);                                                
            
        }
        
        {
            // The id 65 is also in the reservoir Pool group. Each type keeps its own copy of the
            // id.
            int[] vars = {
                0,
                4,
                197,
                65
            };
                        
            _columnGroups.put(RESERVOIR_ID + ":" + JUNCTION_FLOW, vars);                                                            
        }
        
        RESERVOIR_ID = "diversion";
        {
            int[] vars = {
               0,
               47
            };  
            
            _columnGroups.put(RESERVOIR_ID + ":" + DIVERSION_FLOW, vars);                                                
            
        }
    }
    
    /**
     * Returns the shared static array itself, so any change a caller makes is seen everywhere. The
     * non-short-circuit | evaluates both equals calls. A null argument throws, and an unrecognised
     * type returns null.
     */
    public static String[] getGroupNamesForElement(String elementType)
    {
        if (elementType.equals("Reservoirs") | elementType.equals("reservoir") )
        {
            return RESERVIOR_GROUPS;
        }
        else if (elementType.equals("Junctions") | elementType.equals("junction"))
        {
            return JUNCTION_GROUPS;
        }
        else if (elementType.equals("Diversions") | elementType.equals("diversion"))
        {
            return DIVERSION_GROUPS;
        }
        else if (elementType.equals("Reaches") | elementType.equals("reach"))
        {
            return REACH_GROUPS;
        }
        else if (elementType.equals("State Variables") | elementType.equals("state variable"))
        {
            return STATE_VARIABLE_GROUPS;
        }
        else
            return null;        
    }  
    
    /**
     * Scans the groups in array order and returns the position of the first group that holds vid.
     * For example, vid 76 with "reservoir": position 0 has no key, position 1 ("reservoir:Pool")
     * lacks 76, and position 2 ("reservoir:Storage Zone") holds it, so the result is 2.
     * Integer.MIN_VALUE means no group matched or the type is unknown.
     */
    public static int getGroupColumnForVariableIdElement(int vid, String elementType)
    {
        String[] groupNames = getGroupNamesForElement(elementType);
        int[] vids;
        String columnName;
        if (groupNames != null)
        {
            for (int i = 0; i < groupNames.length; i++)
            {
                columnName = elementType + ":" + groupNames[i];
                if (_columnGroups.containsKey(columnName))
                {
                    vids = (int[])_columnGroups.get(columnName);
                    for (int v = 0; v < vids.length; v++)
                    {
                        if (vids[v] == vid)
                            return i; 
                    }
                }
            }
        }
        return Integer.MIN_VALUE;
    }
    
    /**
     * Returns the stored array itself rather than a copy, or null when the key is absent.
     */
    public static int[] get(String columnName)
    {
        int[] vids = null;
        
        if (_columnGroups.containsKey(columnName))
        {
            vids = (int[])_columnGroups.get(columnName);
            return vids;
        }
        
        return vids;
    }
    
    /**
     * Concatenates the id arrays of every group in group order, keeping repeats. elementType must
     * be a type that getGroupNamesForElement recognises.
     */
    public static int[] getAllVidsForElement(String elementType)
    {
        IntArray arr = new IntArray();
        String[] groupNames = getGroupNamesForElement(elementType);
        String chName;
        int[] vids;
        for (int i = 0; i < groupNames.length; i++)
        {
            chName = elementType + ":" + groupNames[i];
            if ( (vids = DssOutputGroups.get(chName)) != null )
            {
                if (vids.length > 0)
                    arr.addAll(vids);
            }
        }
        return arr.toArray();
    }
}
