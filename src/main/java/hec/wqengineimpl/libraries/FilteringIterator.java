/*
 * Wraps an iterator and yields only items the predicate accepts, keeping a one-slot queue as
 * look-ahead. hasNext fills the slot by calling next and putting the result back, and next hands
 * out a buffered item first; otherwise it pulls items, skipping rejected ones, and throws
 * NoSuchElementException when none remain.
 */
package hec.wqengineimpl.libraries;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.Predicate;

public class FilteringIterator< T> implements Iterator< T>
{

    private final Iterator< T> iter;
    private final Predicate< T> pred;
    /**
     * Holds at most one accepted item between hasNext and next; ArrayBlockingQueue refuses null,
     * so an accepted null item throws NullPointerException.
     */
    private Queue< T> queue = new ArrayBlockingQueue< >(1);

    public FilteringIterator(Iterator< T> iter, Predicate< T> pred)
    {
        this.iter = iter;
        this.pred = pred;
    }

    @Override
    public boolean hasNext()
    {
        fillQueue();
        return !queue.isEmpty();
    }

    private void fillQueue()
    {
        if (queue.isEmpty())
        {
            try
            {
                T item = this.next();
                queue.add(item);
            } catch (NoSuchElementException e)
            {
                //do nothing queue will be empty in this case.
            }
        }
    }

    @Override
    public T next()
    {
        if (queue.isEmpty())
        {
            boolean hasNext = iter.hasNext();
            if (!hasNext)
            {
                throw new NoSuchElementException();
            }
            T next = iter.next();
            while (!pred.test(next))
            {
                if (!iter.hasNext())
                {
                    throw new NoSuchElementException();
                }
                next = iter.next();
            }
            queue.add(next);
        }
        return queue.remove();
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

}
