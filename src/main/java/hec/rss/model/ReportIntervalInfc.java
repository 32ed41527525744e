package hec.rss.model;

/**
 * A report interval, known by its type.
 */
public interface ReportIntervalInfc
{
	String getIntervalType();
}
