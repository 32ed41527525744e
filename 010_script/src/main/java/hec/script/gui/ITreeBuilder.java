package hec.script.gui;

public interface ITreeBuilder
{
}
