// SKELETON
package hec.lang;

public interface WorkspaceNameFactory {
}
