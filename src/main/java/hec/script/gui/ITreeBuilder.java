package hec.script.gui;

/**
 * Builds the tree of what a script can use, shown by a script builder panel.
 */
public interface ITreeBuilder
{
	/** Builds the tree; false when it could not be built. */
	boolean buildTree();
}
