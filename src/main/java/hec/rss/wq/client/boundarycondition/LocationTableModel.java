/*
 * Declares an empty public class with no fields or methods.
 */
package hec.rss.wq.client.boundarycondition;

public class LocationTableModel 
{

}
