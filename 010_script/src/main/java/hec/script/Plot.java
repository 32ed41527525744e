package hec.script;

public class Plot
{
}
