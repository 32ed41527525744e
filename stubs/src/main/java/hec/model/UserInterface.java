// SKELETON
package hec.model;

public interface UserInterface {
}
