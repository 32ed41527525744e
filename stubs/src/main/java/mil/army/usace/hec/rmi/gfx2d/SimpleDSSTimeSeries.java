// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries (class of its client/server library).
package mil.army.usace.hec.rmi.gfx2d;

public class SimpleDSSTimeSeries extends SimpleDSSData
{
}
