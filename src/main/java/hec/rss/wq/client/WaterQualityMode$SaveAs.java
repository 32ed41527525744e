/*
 * Callback that takes a manager of type T and returns a T for save-as.
 */
package hec.rss.wq.client;

public interface WaterQualityMode$SaveAs<T>
{
	T saveAs(T manager);
}
