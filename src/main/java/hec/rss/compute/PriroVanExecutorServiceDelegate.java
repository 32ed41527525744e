/*
 * Declares an Executor that adds ExecutorService-style submit, invokeAll and invokeAny methods, a
 * pool count and a shut-down. Tasks go through these methods, and the implementation decides which
 * threads run them. No method for waiting on termination is declared, so ordering after shutDown
 * depends on the implementation.
 */
package hec.rss.compute;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The pool the multithreaded computes share: tasks are submitted to it, and it is shut down when
 * the computes are done.
 */
public interface PriroVanExecutorServiceDelegate extends Executor {

	void shutDown();

	int getPoolCount();

	Future<?> submit(Runnable task);

	<T> Future<T> submit(Callable<T> task);

	<T> Future<T> submit(Runnable task, T result);

	<T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException;

	<T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
		throws InterruptedException;

	<T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException;

	<T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
		throws InterruptedException, ExecutionException, TimeoutException;
}
