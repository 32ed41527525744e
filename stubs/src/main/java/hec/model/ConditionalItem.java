// SKELETON
package hec.model;

public class ConditionalItem {
}
