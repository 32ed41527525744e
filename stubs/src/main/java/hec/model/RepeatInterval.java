// SKELETON
package hec.model;

public class RepeatInterval {
}
