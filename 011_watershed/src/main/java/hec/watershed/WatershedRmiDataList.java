package hec.watershed;

public interface WatershedRmiDataList extends hec.clientapp.rmi.csinterface.RmiDataList
{
}
