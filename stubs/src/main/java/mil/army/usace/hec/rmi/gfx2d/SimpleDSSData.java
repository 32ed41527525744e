// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSData (class of its client/server library).
package mil.army.usace.hec.rmi.gfx2d;

public class SimpleDSSData
{
}
