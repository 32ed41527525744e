/*
 * Base for water quality draw-property data whose map scales live in one static
 * HecRssWqDrawProperties shared by all instances. Construction creates and loads it while none
 * exists; if loading throws, it stays null and the subclass's setDefaults runs instead. Scales are
 * kept under one key as a comma-separated list of integers, which the static helpers read,
 * rewrite, trim and search for the scale nearest the current map.
 */
package hec.rss.wq.client;

import hec.clientapp.client.ClientApp;
import hec.rss.client.HecRssWqDrawProperties;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import rma.util.RMAIO;

/**
 * Base class for water quality draw property data.
 * The map scales are stored in a shared HecRssWqDrawProperties.
 *
 */
public abstract class WaterQualityDPData implements Serializable {

    Hashtable _properties = new Hashtable();
    protected static HecRssWqDrawProperties drawProperties;
    protected WaterQualityDPData() {
        init();
    }

    public abstract void setDefaults();

// <editor-fold defaultstate="collapsed" desc="helper functions">

    /**
     * Converts Font style to simple string.
     *
     * @param font
     * @return
     */
    protected String getFontStyleString(Font font) {
        // A null font maps to "plain", the same as a font that is neither bold nor italic.
        if (font == null) {
            return "plain";
        }
        String s;
        if (font.isBold()) {
            if (font.isItalic()) {
                s = "bolditalic";
            } else {
                s = "bold";
            }
        } else if (font.isItalic()) {
            s = "italic";
        } else {
            s = "plain";
        }
        return s;
    }

    /**
     *
     * @return the stored scales, or {0} when none are available
     */
    public static int[] getScales() {
        // With no loaded properties, or when the key is absent, the result is the single scale 0.
        if (drawProperties == null) {
            return new int[] {0};
        }
        String s = drawProperties.getProp("WaterQualityDPData.scales", "0");
        String [] array = s.split(",");
        int[] sc = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            sc[i] = RMAIO.parseInt(array[i].trim());
        }
        // Splitting can give an empty array, for instance for a value of only commas, which is
        // replaced by {0}.
        if (sc.length == 0){
            sc = new int[]{0};
        }
        return sc;
    }

    private void init() {
        // Loads only while no shared object exists, so after a failed load the next construction
        // tries again.
        if (drawProperties == null) {
            try {
                drawProperties  = new HecRssWqDrawProperties();
                drawProperties.loadProperties();
            }
            catch (Exception ex) {
                drawProperties = null;
                setDefaults(); // defaults so don't have npe
            }
        }
    }

    /**
     * Writes the scales back as e.g. "500,1000" and saves the properties at once.
     */
    static void saveScales(int[] sc) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sc.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(sc[i]);
        }
        drawProperties.setProp("WaterQualityDPData.scales", sb.toString());
        drawProperties.saveProperties(0);
    }

    /**
     * Picks the smallest stored scale at or above the current map scale, e.g. scales 500,1000,5000
     * with map scale 800 give 1000; if every scale is smaller the result is 0.
     */
    public static int getNearestScale() {
        double mapScale = ClientApp.frame().getMapPanel().viewport().computeMapScale();
        int result = 0;

        int[] scales = getScales();
        Optional<Integer> opt = Arrays.stream(scales)
            .boxed()
            .sorted()
            .filter(s -> {
                if (s >= mapScale) {
                    return true;
                }
                return false;
            }).findFirst();
        if (opt.isPresent()) {
            result = opt.get();
        }
        return result;
    }

    /**
     * Drops every entry equal to sc, duplicates included, and saves the rest; a value not present
     * still causes a save of the unchanged list.
     */
    static void removeScale(int sc) {
        List<Integer> scitems = new ArrayList<>();
        int[] scales = getScales();
        for (int i = 0 ; i < scales.length; i++) {
            if (scales[i] != sc) {
                scitems.add(scales[i]);
            }
        }
        scales = scitems.stream().mapToInt(x -> x).toArray();
        saveScales(scales);
    }

// </editor-fold>
}
