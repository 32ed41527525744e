// Stand-in for the maker's hec.statistics library (DiscreteDist): a distribution over a list of values, each drawn with a probability in proportion to its weight.
package hec.statistics;

import java.util.ArrayList;
import java.util.List;

public class DiscreteDist<E> implements Cloneable
{
    private List<Double> weights = new ArrayList<>();
    private List<E> values = new ArrayList<>();

    public void add(double weight, E value)
    {
        weights.add(weight);
        values.add(value);
    }

    public int size()
    {
        return values.size();
    }

    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    public E getValue(int index)
    {
        return values.get(index);
    }

    public double getWeight(int index)
    {
        return weights.get(index);
    }

    /**
     * The index of the value at the given cumulative probability, the weights summed in list
     * order; a probability below 0 gives the first index and one above 1 the last.
     */
    public int invCDFidx(double probability)
    {
        if (probability > 1)
        {
            return size() - 1;
        }
        double total = 0;
        for (double w : weights)
        {
            total += w;
        }
        double sum = Math.max(0, probability) * total;
        for (int i = 0; i < size(); i++)
        {
            if (sum <= weights.get(i))
            {
                return i;
            }
            sum -= weights.get(i);
        }
        return size() - 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        try
        {
            DiscreteDist<E> copy = (DiscreteDist<E>) super.clone();
            copy.weights = new ArrayList<>(weights);
            copy.values = new ArrayList<>(values);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
