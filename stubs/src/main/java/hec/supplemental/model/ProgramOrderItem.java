// Stand-in for the maker's hec.supplemental.model.ProgramOrderItem (class of its client/server library).
package hec.supplemental.model;

public class ProgramOrderItem implements java.io.Serializable
{
}
