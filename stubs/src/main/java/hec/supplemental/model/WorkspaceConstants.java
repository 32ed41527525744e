// Stand-in for the maker's hec.supplemental.model.WorkspaceConstants: constants shared by the workspace interfaces (none are used).
package hec.supplemental.model;

public interface WorkspaceConstants
{
}
