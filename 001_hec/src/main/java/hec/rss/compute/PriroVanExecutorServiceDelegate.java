package hec.rss.compute;

public interface PriroVanExecutorServiceDelegate
{
}
