// SKELETON
package hec.lang.annotation;

public @interface Scriptable {
}
