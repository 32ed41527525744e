// Stand-in for the maker's hec.supplemental.model.WorkspaceConstants (interface of its client/server library).
package hec.supplemental.model;

public interface WorkspaceConstants
{
}
