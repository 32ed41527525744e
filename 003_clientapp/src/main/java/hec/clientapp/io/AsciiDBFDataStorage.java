package hec.clientapp.io;

public class AsciiDBFDataStorage
{
}
