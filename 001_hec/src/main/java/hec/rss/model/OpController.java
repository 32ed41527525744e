package hec.rss.model;

public class OpController extends RssTSLocationObject implements OpControllable
{
}
