package hec.rss.model.reports;

import java.util.ArrayList;
import java.util.List;

public class AltInputReportItem {

    private String name = "";
    private AltInputReportEnums type;
    private boolean enabled = true;
    private AltInputReportItem parent = null;
    /**
     * Stays null until the first addChild, and a null list marks a leaf item.
     */
    private List<AltInputReportItem> children;

    /**
     * @param name display name of the item
     * @param type report section of the item
     * @param enabled whether the item is enabled
     * @param parent parent item, or null
     */
    public AltInputReportItem(String name, AltInputReportEnums type, boolean enabled, AltInputReportItem parent) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
        // Only the parent is recorded here. This item is not added to the parent's children, so
        // addChild must also be called on the parent.
        this.parent = parent;
        //we don't need to make a children list until a child is added!
    }

    /**
     * @param enabled allows the item to be enabled or disabled (Used to disable
     * checkboxes in the UI)
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
    /**
     * Lets the user of this reports selectors determine if this item needs to
     * be evaluated
     *
     * @return true if this item or one of its children is active
     */
    public boolean isActive() {
        // A leaf reports its own enabled flag. A parent ignores its own flag and is active only if
        // some descendant leaf is enabled.
        if (children == null) {
            return enabled;
        } else {
            //find the first active child item and return true if found
            for (AltInputReportItem child : children) {
                if (child.isActive()) {
                    return true;
                }
            }
            return false;
        }
    }

    public AltInputReportItem getParent() {
        return parent;
    }

    public void addChild(AltInputReportItem item) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(item);
    }

    /**
     * @return the child items, or null if none were added
     */
    public List<AltInputReportItem> getChildren() {
        // Returns the live list, so changes made by the caller affect this item.
        return children;
    }

    public AltInputReportEnums getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }

}
