package hec.script;

public class ScriptIdentifier extends hec.io.Identifier
{
}
