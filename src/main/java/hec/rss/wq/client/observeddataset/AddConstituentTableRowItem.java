/*
 * Holds one table row: a selected flag and a fixed constituent. It can report whether that
 * constituent is user-defined and whether its name, display name and unit are all filled in.
 * getErrorMessage gives one localized line for each of those fields that is blank.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;

import java.util.ArrayList;
import java.util.List;

public class AddConstituentTableRowItem {

    private boolean selected;
    private final Constituent constituent;

    AddConstituentTableRowItem(boolean selected, Constituent constituent) {
        this.selected = selected;
        this.constituent = constituent;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Constituent getConstituent() {
        return constituent;
    }

    /**
     * Throws NullPointerException if the constituent's library name is null, because equals is
     * called on that name.
     */
    final boolean isUserDefined() {
        return this.constituent.getLibraryName().equals("User Defined"); // don't i18n
    }

    /**
     * A value counts as missing when it is null or the empty string; the library name is not
     * checked.
     */
    public boolean isComplete() {
        boolean complete = true;
        if (this.constituent.getName() == null || "".equals(this.constituent.getName())) {
            complete = false;
        }
        if (this.constituent.getDisplayName() == null || "".equals(this.constituent.getDisplayName())) {
            complete = false;
        }
        if (this.constituent.getUnit() == null || "".equals(this.constituent.getUnit())) {
            complete = false;
        }
        return complete;
    }

    /**
     * Runs the same three checks as isComplete in the same order. Each line ends with the platform
     * line separator, so two missing fields give two lines and a trailing separator. A complete
     * row gives the empty string.
     */
    final String getErrorMessage() {
        final List<String> buffer = new ArrayList<String>();
        if (this.constituent.getName() == null || "".equals(this.constituent.getName())) {
            buffer.add(WqI18n.create("ObsData.AddConstituent.RowError.Name").getText());
        }
        if (this.constituent.getDisplayName() == null || "".equals(this.constituent.getDisplayName())) {
            buffer.add(WqI18n.create("ObsData.AddConstituent.RowError.DispName").getText());
        }
        if (this.constituent.getUnit() == null || "".equals(this.constituent.getUnit())) {
            buffer.add(WqI18n.create("ObsData.AddConstituent.RowError.Units").getText());
        }
        final StringBuilder sb = new StringBuilder();
        for (String line : buffer) {
            sb.append(line).append(System.lineSeparator());
        }
        return sb.toString();
    }

}
