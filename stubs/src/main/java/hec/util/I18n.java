// SKELETON
package hec.util;

public class I18n {
}
