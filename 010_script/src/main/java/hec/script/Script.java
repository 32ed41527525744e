package hec.script;

public class Script
{
}
