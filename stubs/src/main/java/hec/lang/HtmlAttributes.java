// SKELETON
package hec.lang;

public class HtmlAttributes {
}
