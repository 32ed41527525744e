/*
 * Callback that takes a manager of type T and returns a T for the rename.
 */
package hec.rss.wq.client;

public interface WaterQualityMode$Rename<T>
{
	T rename(T manager);
}
