package hec.watershed.res.model;

public class ResNetwork extends hec.clientapp.model.Manager
{
}
