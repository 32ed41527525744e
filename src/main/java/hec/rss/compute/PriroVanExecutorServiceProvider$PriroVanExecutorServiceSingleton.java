/*
 * Runs submitted work on one fixed-size thread pool created at construction, forwarding every
 * delegate call unchanged to that pool. The pool size is read once, so later changes to the system
 * property do not affect an existing instance. The pool's threads come from the default Executors
 * factory and are non-daemon, so they keep the JVM alive until shutDown is called.
 */
package hec.rss.compute;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PriroVanExecutorServiceProvider$PriroVanExecutorServiceSingleton implements PriroVanExecutorServiceDelegate {
	/**
	 * Created once in the constructor and never replaced, so after shutDown every later submit or
	 * execute is rejected by the ExecutorService.
	 */
	private ExecutorService executor;
	/**
	 * Pool size comes from the PriroVan.ComputeThreadCount system property, else the processor
	 * count. It is read once, when the singleton is built.
	 */
	private int poolCount = Integer.getInteger("PriroVan.ComputeThreadCount", Runtime.getRuntime().availableProcessors());

	/**
	 * Each construction starts a new pool; PriroVanExecutorServiceProvider builds this class only
	 * once.
	 */
	public PriroVanExecutorServiceProvider$PriroVanExecutorServiceSingleton() {
		executor = Executors.newFixedThreadPool(poolCount);
	}

	@Override
	public void shutDown() {
		executor.shutdown();
	}

	@Override
	public int getPoolCount() {
		return poolCount;
	}

	@Override
	public void execute(Runnable command) {
		executor.execute(command);
	}

	@Override
	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return executor.submit(task);
	}

	@Override
	public <T> Future<T> submit(Runnable task, T result) {
		return executor.submit(task, result);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
		return executor.invokeAll(tasks);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException {
		return executor.invokeAll(tasks, timeout, unit);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
		return executor.invokeAny(tasks);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return executor.invokeAny(tasks, timeout, unit);
	}

}
