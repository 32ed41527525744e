// SKELETON
package hec.util;

public class TextDialog {
}
