// Stand-in for the maker's rma.util.RMASort: sorts of lists and arrays that carry companion lists along.
package rma.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Stable sorts. Keys that are Comparable compare naturally, others by their text. Where a second
 * list or array is given, its elements are reordered the same way as the keys.
 */
public final class RMASort {
    private RMASort() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareTo(b.toString());
    }

    /** The order that sorts the keys. */
    private static Integer[] order(int n, Comparator<Integer> byKey, boolean ascending) {
        Integer[] idx = new Integer[n];
        for (int i = 0; i < n; i++) {
            idx[i] = i;
        }
        Arrays.sort(idx, ascending ? byKey : byKey.reversed());
        return idx;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void permute(List list, Integer[] idx) {
        if (list == null) {
            return;
        }
        List copy = new ArrayList(list);
        for (int i = 0; i < idx.length && i < copy.size(); i++) {
            list.set(i, copy.get(idx[i]));
        }
    }

    private static void permute(Object array, Integer[] idx) {
        int n = java.lang.reflect.Array.getLength(array);
        Object copy = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), n);
        System.arraycopy(array, 0, copy, 0, n);
        for (int i = 0; i < idx.length && i < n; i++) {
            java.lang.reflect.Array.set(array, i, java.lang.reflect.Array.get(copy, idx[i]));
        }
    }

    public static void quickSort(List<?> list) {
        quickSort(list, true);
    }

    public static void quickSort(List<?> list, boolean ascending) {
        quickSort(list, null, ascending);
    }

    public static void quickSort(List<?> keys, List<?> values) {
        quickSort(keys, values, true);
    }

    public static void quickSort(List<?> keys, List<?> values, boolean ascending) {
        Integer[] idx = order(keys.size(), (a, b) -> compare(keys.get(a), keys.get(b)), ascending);
        permute(values, idx);
        permute(keys, idx);
    }

    public static void quickSort(String[] keys) {
        Arrays.sort(keys, RMASort::compare);
    }

    public static void quickSort(double[] keys, Object[] values, boolean ascending) {
        quickSort(keys, values, null, ascending);
    }

    public static void quickSort(double[] keys, double[] values, boolean ascending) {
        Integer[] idx = order(keys.length, (a, b) -> Double.compare(keys[a], keys[b]), ascending);
        permute(values, idx);
        permute(keys, idx);
    }

    public static void quickSort(double[] keys, Object[] values, int[] values2, boolean ascending) {
        Integer[] idx = order(keys.length, (a, b) -> Double.compare(keys[a], keys[b]), ascending);
        permute(values, idx);
        if (values2 != null) {
            permute(values2, idx);
        }
        permute(keys, idx);
    }

    public static void quickSort(int[] keys, Object[] values) {
        quickSort(keys, values, true);
    }

    public static void quickSort(int[] keys, Object[] values, boolean ascending) {
        Integer[] idx = order(keys.length, (a, b) -> Integer.compare(keys[a], keys[b]), ascending);
        permute(values, idx);
        permute(keys, idx);
    }

    /** Sorts table rows (each a List) by the given columns, the first column first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void multipleColumnSort(int[] columns, Vector rows, boolean ascending) {
        Comparator<Object> byColumns = (a, b) -> {
            for (int c : columns) {
                int r = compare(((List) a).get(c), ((List) b).get(c));
                if (r != 0) {
                    return r;
                }
            }
            return 0;
        };
        rows.sort(ascending ? byColumns : byColumns.reversed());
    }
}
