package hec.rss.model.rs4engine;

import java.util.ArrayList;

public class VariableList extends ArrayList<String> {
    /**
     * Orders names by their position in this list; each name's slot is the count of names with a
     * smaller index. List [a, b, c] with names [c, a] gives [a, c]. Equal indices, such as two
     * absent names (-1), keep their given order.
     */
    public String[] sortByMaster(String[] names) {
        int length = names == null ? 0 : names.length;
        
        int[] indices = new int[length];
        
        for (int i = 0; i < length; i++) {
            indices[i] = this.indexOf(names[i]);
        }

        String[] newNames = new String[length];
        for (int i1 = 0; i1 < length; i1++) {
            int temp = indices[i1];
            int newIndex = 0;
            for (int i2 = 0; i2 < length; i2++) {
                if (indices[i2] < temp || (indices[i2] == temp && i2 < i1)) {
                    newIndex++;
                }
            }
            newNames[newIndex] = names[i1];
        }
        return newNames;
    }
    
    public int[] indexOf(String[] names) {
        int length = names == null ? 0 : names.length;
        
        int[] indices = new int[length];
        
        for (int i = 0; i < length; i++) {
            indices[i] = this.indexOf(names[i]);
        }
        return indices;
    }
}
