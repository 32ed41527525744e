/*
 * Declares a panel that is filled from a T and can save.
 */
package hec.rss.wq.dataSources;

public interface DataSourcePanel<T>
{
	void fillPanel(T t);

	void save();

}
