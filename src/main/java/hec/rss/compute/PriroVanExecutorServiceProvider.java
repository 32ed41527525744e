/*
 * Lazily builds one shared pool wrapper on the first getInstance call, using double-checked
 * locking; the volatile field publishes the fully built instance to other threads.
 */
package hec.rss.compute;

public class PriroVanExecutorServiceProvider {

	private static volatile PriroVanExecutorServiceProvider$PriroVanExecutorServiceSingleton instance = null;

	public static PriroVanExecutorServiceDelegate getInstance() {
		if (instance == null) {
			synchronized (PriroVanExecutorServiceProvider.class) {
				if (instance == null) {
					instance = new PriroVanExecutorServiceProvider$PriroVanExecutorServiceSingleton();
				}
			}
		}
		return instance;
	}
}
