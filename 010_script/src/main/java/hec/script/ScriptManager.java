package hec.script;

public class ScriptManager
{
}
