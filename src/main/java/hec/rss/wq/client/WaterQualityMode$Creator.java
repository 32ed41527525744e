/*
 * Single-method callback that produces a new T; can be supplied as a lambda.
 */
package hec.rss.wq.client;

public interface WaterQualityMode$Creator<T>
{
	T create();
}
