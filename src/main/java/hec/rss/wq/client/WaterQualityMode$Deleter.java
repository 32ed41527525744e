/*
 * Callback that deletes the given manager and returns a list of Identifier values.
 */
package hec.rss.wq.client;

import hec.io.Identifier;

import java.util.List;

public interface WaterQualityMode$Deleter<T>
{
	List<Identifier> delete(T manager);
}
