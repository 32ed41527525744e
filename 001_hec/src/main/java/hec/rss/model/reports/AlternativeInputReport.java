package hec.rss.model.reports;

public class AlternativeInputReport
{
}
