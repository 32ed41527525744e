package hec.script;

public class ScriptEngine
{
}
