/*
 * Keeps status fields in the owning ScriptPanel in step with a script text area and a function
 * tree. Listeners set up in the constructor push the caret's line:column, the document length and
 * the selected tree node's function string into the parent's fields. The length turns red once it
 * passes the state-variable script limit. fillPanel either clears the tree, or sets the network
 * and loads the tree from a classpath XML resource, then points the parent's Edit > Undo item at
 * this text area's undo action.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.script.gui.ScriptTreeNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;


import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RecordableTextAction;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;

public class ScriptBuilderPanel extends AbstractScriptBuilderPanel
{
	/**
	 * Owner of the character-length, line:column and function-syntax fields this panel writes
	 * into.
	 */
	private ScriptPanel	_parentPanel;
	private transient ReflectMultiListener listener = new ReflectMultiListener();

	ScriptBuilderPanel(ScriptPanel parent)
	{
		_parentPanel = parent;

		JTree tree = getTree();
		tree.addTreeSelectionListener(
				event -> updateFunctionSyntaxTxt(tree));
		// The selected function's syntax is shown in the parent's field by
		// updateFunctionSyntaxTxt, not in this component.
		_functionText.setVisible(false);
		_scriptText.addCaretListener(
				event -> updateLineColTxt());
		Document doc = _scriptText.getDocument();
		doc.addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e) {updateLengthField();}
			// changedUpdate reports attribute changes only, which leave the length unchanged, so
			// only inserts and removes refresh the count.
			@Override
			public void removeUpdate(DocumentEvent e) {updateLengthField();}
			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
	}

	public void updateLengthField()
	{
		int len = _scriptText.getDocument().getLength();
		_parentPanel.getCharLengthText().setText(String.valueOf(len));
		// The test is strictly greater, so a length equal to the limit keeps the normal colour;
		// with a limit of 1000, 1001 characters turn red.
		if(len > getMaxCharLength())
		{
			_parentPanel.getCharLengthText().setForeground(Color.RED);
		}
		else
		{
			// Restores the look-and-feel default so the colour resets once the text drops back
			// under the limit.
			_parentPanel.getCharLengthText().setForeground(UIManager.getColor("TextField.foreground"));
		}
	}

	public static int getMaxCharLength()
	{
		return StateVariable.getMaxScriptLength();
	}

	private void updateLineColTxt()
	{
		try
		{
			int caretPosition = _scriptText.getCaretPosition();
			int row = _scriptText.getLineOfOffset(caretPosition);
			int collumn = (caretPosition) - _scriptText.getLineStartOffset(row);
			// Row and column are zero-based and are shown one-based; a caret at offset 12 on a
			// line starting at offset 10, the second line, shows "2:3".
			_parentPanel.getLineColTxt().setText(row + 1 + ":" + (collumn + 1));
		}
		catch(Exception e)
		{
			System.out.println(e);
			// On any failure the field is cleared rather than left showing a stale position.
			_parentPanel.getLineColTxt().setText("");
		}
	}

	private void updateFunctionSyntaxTxt(JTree tree)
	{
		RmaJTextField functionSyntaxTxt = _parentPanel.getFunctionSyntaxTxt();
		// Cleared first so a selection with no function string leaves the field empty instead of
		// showing the previous one.
		functionSyntaxTxt.setText("");
		String msg = getSelectionFunctionString(tree);
		if(msg == null || msg.isEmpty())
		{
			return;
		}
		functionSyntaxTxt.setText(msg);
	}

	private String getSelectionFunctionString(JTree tree)
	{
		String text = null;
		TreePath path = tree.getSelectionPath();
		if(path != null)
		{
			Object obj = path.getLastPathComponent();
			// Only ScriptTreeNode entries supply a function string; any other node, or no
			// selection, yields null.
			if(obj instanceof ScriptTreeNode)
			{
				ScriptTreeNode node = (ScriptTreeNode)obj;
				text = node.getFunctionString();
			}
		}
		return text;
	}

	@Override
	protected void buildControls()
	{
		listener = new ReflectMultiListener();
		super.buildControls();
	}

	protected JPanel buildButtons()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		//Compile Script button
		_compileScriptBtn = new JButton("Compile Script");
		_compileScriptBtn.setMnemonic('C');

		// All buttons sit on row 2, in columns 0, 2 and 3.
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.;
		c.weighty = 0.;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		buttonPanel.add(_compileScriptBtn, c);
		//Launch external editor button
		_externalEditorBtn = new JButton("Launch Editor");
		_externalEditorBtn.setMnemonic('E');
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.;
		c.weighty = 0.;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		// The editor button is always created but added only when the ScriptEditorExe system
		// property is set.
		if(System.getProperty("ScriptEditorExe") != null)
		{
			buttonPanel.add(_externalEditorBtn, c);
		}
		//Now for the run button
		_runScriptBtn = new JButton("Run Script");
		_runScriptBtn.setMnemonic('R');

		c.gridx = 3;
		c.gridy = 2;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.;
		c.weighty = 0.;
		c.insets = RmaInsets.insets(5, 5, 0, 5);
		// Likewise, Run Script is shown only when the RunScriptBtn system property is set.
		if(System.getProperty("RunScriptBtn") != null)
		{
			buttonPanel.add(_runScriptBtn, c);
		}
		return buttonPanel;
	}

	public void fillPanel(RssSystem ss)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		if(ss == null)
		{//no system: clear the tree out and return
			((DefaultTreeModel) (getTree().getModel())).setRoot(root);
			return;
		}

		else
		{
			setNetwork(ss);
			String xmlfilename = "hec/rss/client/StateVariableTree.xml";
			loadTree(xmlfilename);
		}
		updateMenus();
		return;
	}

	public void updateMenus()
	{
		RecordableTextAction action = _scriptText.getAction(RTextArea.UNDO_ACTION);
		JMenuItem undoMenu = getUndoMenu();
		if(undoMenu != null)
		{
			// Rebinding the item makes Edit > Undo undo edits in this text area.
			undoMenu.setAction(action);
			undoMenu.setEnabled(true);
		}
	}

	private JMenuItem getUndoMenu()
	{
		JMenuItem result = null;
		if(_parentPanel != null)
		{
			// Any missing step (no parent, menu bar, Edit menu or Undo item) yields null, so
			// updateMenus then does nothing.
			JMenu editMenu = findMenu(_parentPanel.getRootPane().getJMenuBar(), "Edit");
			String name = "Undo";
			result = findMenuItem(name, editMenu);
		}
		return result;
	}

	private JMenuItem findMenuItem(String name, JMenu editMenu)
	{
		JMenuItem result = null;
		if(editMenu != null)
		{
			int cnt = editMenu.getItemCount();
			for(int i = 0; i < cnt; ++i)
			{
				JMenuItem item = editMenu.getItem(i);
				// Matches on either the component name or the visible label, and the first match
				// wins. Null entries, which JMenu returns for separators, are skipped.
				if(item != null && (name.equals(item.getName()) || name.equals(item.getText())))
				{
					result = item;
					break;
				}
			}
		}
		return result;
	}

	public static JMenu findMenu(JMenuBar menuBar, String name)
	{
		JMenu result = null;
		if(menuBar != null)
		{
			int cnt = menuBar.getMenuCount();
			for(int i = 0; i < cnt; ++i)
			{
				JMenu menu = menuBar.getMenu(i);
				if(menu != null && (name.equals(menu.getName()) || name.equals(menu.getText())))
				{
					result = menu;
					break;
				}
			}
		}
		return result;
	}

	public void gotoLine(int line)
	{
		try
		{
			// The line is zero-based. An out-of-range line throws BadLocationException, which is
			// logged at info level, and the caret stays where it was.
			int offset = _scriptText.getLineStartOffset(line);
			Rectangle r = _scriptText.modelToView(offset);
			// Scrolls the line's start into view before moving the caret there.
			_scriptText.scrollRectToVisible(r);
			_scriptText.setCaretPosition(_scriptText.getLineStartOffset(line));
		}
		catch(BadLocationException e)
		{
			FluentLogger.forEnclosingClass().atInfo().withCause(e).log("gotoLine:error trying to go to line " + line);
		}
	}
}
