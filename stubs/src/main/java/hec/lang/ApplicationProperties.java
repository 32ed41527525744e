// SKELETON
package hec.lang;

public class ApplicationProperties {
}
