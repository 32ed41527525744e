package hec.clientapp.model;

public class StreamAlignment extends Manager
{
}
