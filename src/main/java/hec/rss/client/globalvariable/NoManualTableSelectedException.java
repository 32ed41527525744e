/*
 * Checked exception whose fixed message asks the user to select or create a table.
 */
package hec.rss.client.globalvariable;

class NoManualTableSelectedException extends Exception {
    NoManualTableSelectedException() {
        super("No table selected. Please select a table, or create a new one.");
    }
}
