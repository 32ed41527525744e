// Stand-in for the maker's hec.io.PairedDataContainer: paired data (x ordinates and one or more y curves) of a DSS record.
package hec.io;

import java.util.Arrays;

public class PairedDataContainer extends DataContainer {
    public double[] xOrdinates;
    public double[][] yOrdinates;
    public int numberOrdinates;
    public int numberCurves;
    public String xparameter;
    public String yparameter;
    public String xunits = "";
    public String yunits = "";
    public String xtype = "";
    public String ytype = "";
    /** The units of each curve. */
    public String[] units;
    public String[] labels;
    public boolean labelsUsed;
    public String[] parameters;
    public boolean[] curveVisible;
    public String date;
    public boolean switchXyAxis;
    public int transformType;
    public int xprecision = -1;
    public int yprecision = -1;

    public int getNumberCurves() {
        return numberCurves;
    }

    public int getNumberOrdinates() {
        return numberOrdinates;
    }

    public double[] getXOridnates() {
        return xOrdinates;
    }

    public double[][] getYOridnates() {
        return yOrdinates;
    }

    public void setXOrdinates(double[] x) {
        xOrdinates = x;
        numberOrdinates = x == null ? 0 : x.length;
    }

    public void setYOrdinates(double[][] y) {
        yOrdinates = y;
        numberCurves = y == null ? 0 : y.length;
    }

    public void setValues(double[] x, double[][] y) {
        setXOrdinates(x);
        setYOrdinates(y);
    }

    public String[] getLabels() {
        return labels;
    }

    public void setLabels(String[] newLabels) {
        labels = newLabels;
        labelsUsed = newLabels != null;
    }

    /** Makes curves 0 to curve exist, each as long as the x ordinates. */
    public static void ensureCurveExists(PairedDataContainer pdc, int curve) {
        int length = pdc.xOrdinates == null ? 0 : pdc.xOrdinates.length;
        if (pdc.yOrdinates == null) {
            pdc.yOrdinates = new double[0][];
        }
        if (pdc.yOrdinates.length <= curve) {
            int old = pdc.yOrdinates.length;
            pdc.yOrdinates = Arrays.copyOf(pdc.yOrdinates, curve + 1);
            for (int i = old; i <= curve; i++) {
                pdc.yOrdinates[i] = new double[length];
            }
        }
        pdc.numberCurves = Math.max(pdc.numberCurves, curve + 1);
    }

    /** Makes room for at least capacity x ordinates. */
    public static void ensureXOrdCapacity(PairedDataContainer pdc, int capacity) {
        if (pdc.xOrdinates == null) {
            pdc.xOrdinates = new double[capacity];
        } else if (pdc.xOrdinates.length < capacity) {
            pdc.xOrdinates = Arrays.copyOf(pdc.xOrdinates, Math.max(capacity, pdc.xOrdinates.length * 2));
        }
    }

    /** Makes room for at least capacity values in a curve. */
    public static void ensureCurveCapacity(PairedDataContainer pdc, int curve, int capacity) {
        ensureCurveExists(pdc, curve);
        if (pdc.yOrdinates[curve].length < capacity) {
            pdc.yOrdinates[curve] = Arrays.copyOf(pdc.yOrdinates[curve],
                    Math.max(capacity, pdc.yOrdinates[curve].length * 2));
        }
    }

    @Override
    public Object clone() {
        PairedDataContainer c = (PairedDataContainer) super.clone();
        c.xOrdinates = xOrdinates == null ? null : xOrdinates.clone();
        if (yOrdinates != null) {
            c.yOrdinates = new double[yOrdinates.length][];
            for (int i = 0; i < yOrdinates.length; i++) {
                c.yOrdinates[i] = yOrdinates[i] == null ? null : yOrdinates[i].clone();
            }
        }
        c.labels = labels == null ? null : labels.clone();
        return c;
    }

    /** Copies this container, with copies of its arrays, into the given one. */
    public void clone(PairedDataContainer target) {
        Object copy = clone();
        try {
            for (Class<?> c = PairedDataContainer.class; c != Object.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(target, field.get(copy));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
