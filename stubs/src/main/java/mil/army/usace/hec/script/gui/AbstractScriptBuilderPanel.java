// Stand-in for the maker's mil.army.usace.hec.script.gui.AbstractScriptBuilderPanel: edits a Jython script beside a tree of what the script can call.
package mil.army.usace.hec.script.gui;

import hec.script.gui.ITreeBuilder;
import hec.script.gui.ScriptTreeNode;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.SAXParserFactory;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A script text (Python) and, beside it, a tree of the calls a script can make, read from an XML
 * resource (loadTree): "node" elements are folders, "function" elements calls (attributes name,
 * script, tooltip, object). A double click, or a drag, puts a call in the script.
 */
public class AbstractScriptBuilderPanel extends JPanel
{
	/** The tree of calls; its nodes can be dragged into the script. */
	public static class DraggableTree extends JTree
	{
		public DraggableTree(DefaultMutableTreeNode root)
		{
			super(root);
			setDragEnabled(true);
			setTransferHandler(new TransferHandler()
			{
				@Override
				public int getSourceActions(JComponent c)
				{
					return COPY;
				}

				@Override
				protected Transferable createTransferable(JComponent c)
				{
					TreePath p = getSelectionPath();
					return p != null && p.getLastPathComponent() instanceof ScriptTreeNode
							? new StringSelection(((ScriptTreeNode) p.getLastPathComponent()).getFunctionString()) : null;
				}
			});
		}

		@Override
		public String getToolTipText(MouseEvent e)
		{
			TreePath p = getPathForLocation(e.getX(), e.getY());
			Object node = p == null ? null : p.getLastPathComponent();
			if (node instanceof ScriptTreeNode)
			{
				return ((ScriptTreeNode) node).getToolTipText();
			}
			return node instanceof FolderNode ? ((FolderNode) node).getToolTipText() : null;
		}
	}

	/** Builds the tree from the XML resource it is given, element by element. */
	public static class TreeBuilder extends DefaultHandler implements ITreeBuilder
	{
		private final AbstractScriptBuilderPanel _builderPanel;
		private final String _resource;
		protected DefaultMutableTreeNode _root;
		protected DefaultMutableTreeNode _current;

		public TreeBuilder(AbstractScriptBuilderPanel panel, String resource)
		{
			_builderPanel = panel;
			_resource = resource;
		}

		@Override
		public boolean buildTree()
		{
			_root = new DefaultMutableTreeNode();
			_current = _root;
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(_resource))
			{
				if (in == null)
				{
					System.out.println("TreeBuilder: no tree resource " + _resource);
					return false;
				}
				SAXParserFactory.newInstance().newSAXParser().parse(in, this);
			}
			catch (Exception e)
			{
				System.out.println("TreeBuilder: can't read " + _resource + " " + e);
				return false;
			}
			_builderPanel._root = _root;
			((DefaultTreeModel) _builderPanel._tree.getModel()).setRoot(_root);
			_builderPanel.expandTopLevel();
			return true;
		}

		private static String attribute(Attributes a, String name)
		{
			for (int i = 0; i < a.getLength(); i++)
			{
				String n = a.getLocalName(i).isEmpty() ? a.getQName(i) : a.getLocalName(i);
				if (name.equalsIgnoreCase(n))
				{
					return a.getValue(i);
				}
			}
			return null;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attribs) throws SAXException
		{
			String tag = localName.isEmpty() ? qName : localName;
			DefaultMutableTreeNode node;
			if ("node".equalsIgnoreCase(tag))
			{
				FolderNode folder = new FolderNode(attribute(attribs, "name"), attribute(attribs, "class"));
				folder.setToolTipText(attribute(attribs, "tooltip"));
				node = folder;
			}
			else if ("function".equalsIgnoreCase(tag))
			{
				node = new ScriptTreeNode(attribute(attribs, "name"), attribute(attribs, "script"), attribute(attribs, "tooltip"), "",
						attribute(attribs, "object"));
			}
			else
			{
				return;
			}
			_current.add(node);
			_current = node;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			String tag = localName.isEmpty() ? qName : localName;
			if (("node".equalsIgnoreCase(tag) || "function".equalsIgnoreCase(tag)) && _current.getParent() != null)
			{
				_current = (DefaultMutableTreeNode) _current.getParent();
			}
		}
	}

	protected DefaultMutableTreeNode _root = new DefaultMutableTreeNode();
	protected DraggableTree _tree;
	protected RSyntaxTextArea _scriptText;
	protected RTextScrollPane _scriptTextScrollPane;
	/** The call chosen in the tree. */
	protected JTextField _functionText;
	protected JButton _compileScriptBtn;
	protected JButton _runScriptBtn;
	protected JButton _externalEditorBtn;

	public AbstractScriptBuilderPanel()
	{
		buildControls();
	}

	/** The tree beside the script, with the call chosen and the buttons under the script. */
	protected void buildControls()
	{
		_tree = new DraggableTree(_root);
		javax.swing.ToolTipManager.sharedInstance().registerComponent(_tree);
		_tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				TreePath p = _tree.getPathForLocation(e.getX(), e.getY());
				if (e.getClickCount() == 2 && p != null && p.getLastPathComponent() instanceof ScriptTreeNode)
				{
					_scriptText.replaceSelection(((ScriptTreeNode) p.getLastPathComponent()).getFunctionString());
					_scriptText.requestFocusInWindow();
				}
			}
		});
		_tree.addTreeSelectionListener(e ->
		{
			Object node = e.getPath().getLastPathComponent();
			_functionText.setText(node instanceof ScriptTreeNode ? ((ScriptTreeNode) node).getFunctionString() : "");
		});
		_scriptText = new RSyntaxTextArea(20, 60);
		_scriptText.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_PYTHON);
		_scriptText.setDragEnabled(true);
		_scriptTextScrollPane = new RTextScrollPane(_scriptText);
		_functionText = new JTextField();
		_functionText.setEditable(false);
		JPopupMenu popup = new JPopupMenu();
		popup.add("Undo").addActionListener(e -> undo());
		popup.add("Cut").addActionListener(e -> cut());
		popup.add("Copy").addActionListener(e -> copy());
		popup.add("Paste").addActionListener(e -> paste());
		_scriptText.setPopupMenu(popup);

		JPanel scriptPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		scriptPanel.add(_functionText, c);
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		scriptPanel.add(_scriptTextScrollPane, c);
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		scriptPanel.add(buildButtons(), c);
		setLayout(new BorderLayout());
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_tree), scriptPanel), BorderLayout.CENTER);
		addListeners();
	}

	/** Wires the buttons built by buildButtons (called once the controls are built). */
	protected void addListeners()
	{
		if (_compileScriptBtn != null)
		{
			_compileScriptBtn.addActionListener(e -> compileScript());
		}
	}

	/** The buttons under the script: Compile Script. */
	protected JPanel buildButtons()
	{
		_compileScriptBtn = new JButton("Compile Script");
		JPanel panel = new JPanel();
		panel.add(_compileScriptBtn);
		return panel;
	}

	/** Checks the script's syntax, telling the user of the first error. */
	protected void compileScript()
	{
		try
		{
			org.python.core.Py.compile_flags(_scriptText.getText(), "<script>", org.python.core.CompileMode.exec,
					new org.python.core.CompilerFlags());
			JOptionPane.showMessageDialog(this, "Compile Successful");
		}
		catch (RuntimeException e)
		{
			JOptionPane.showMessageDialog(this, e.toString(), "Compile Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public DraggableTree getTree()
	{
		return _tree;
	}

	/** Shows the top level of the tree. */
	public void expandTopLevel()
	{
		for (int i = 0; i < _tree.getRowCount(); i++)
		{
			_tree.expandRow(i);
		}
	}

	/** The builder of the tree from the XML resource. */
	public ITreeBuilder createTreeBuilder(String resource)
	{
		return new TreeBuilder(this, resource);
	}

	/** Builds the tree from the XML resource (a class path resource). */
	public void loadTree(String resource)
	{
		createTreeBuilder(resource).buildTree();
	}

	/** Adds a call node for each public method of the class, made on the object. */
	public void addPublicMethods(FolderNode node, Class<?> cls, String object)
	{
		for (Method m : cls.getMethods())
		{
			if (Modifier.isPublic(m.getModifiers()) && m.getDeclaringClass() != Object.class)
			{
				String params = java.util.Arrays.stream(m.getParameterTypes()).map(Class::getSimpleName)
						.collect(Collectors.joining(", "));
				node.add(new ScriptTreeNode(m.getName() + "(" + params + ")", m.getName() + "()",
						m.getReturnType().getSimpleName() + " " + m.getName() + "(" + params + ")", params, object));
			}
		}
	}

	public RSyntaxTextArea getScriptTextArea()
	{
		return _scriptText;
	}

	public void setScriptText(String text)
	{
		_scriptText.setText(text == null ? "" : text);
		_scriptText.setCaretPosition(0);
		discardAllEdits();
	}

	/** Reads the script from the reader. */
	public void setScriptTextReader(BufferedReader reader)
	{
		setScriptText(reader.lines().collect(Collectors.joining("\n")));
	}

	public void clearScriptText()
	{
		setScriptText("");
	}

	/** Forgets the edits made so far (they can no longer be undone). */
	public void discardAllEdits()
	{
		_scriptText.discardAllEdits();
	}

	public void cut()
	{
		_scriptText.cut();
	}

	public void copy()
	{
		_scriptText.copy();
	}

	public void paste()
	{
		_scriptText.paste();
	}

	public void undo()
	{
		_scriptText.undoLastAction();
	}

	/** Finds text the user gives, from the caret on. */
	public void findAction()
	{
		String what = JOptionPane.showInputDialog(this, "Find:");
		if (what != null && !what.isEmpty())
		{
			int at = _scriptText.getText().indexOf(what, _scriptText.getCaretPosition());
			if (at >= 0)
			{
				_scriptText.select(at, at + what.length());
			}
		}
	}

	/** Replaces, everywhere, text the user gives by other text. */
	public void replaceAction()
	{
		String what = JOptionPane.showInputDialog(this, "Replace:");
		String with = what == null || what.isEmpty() ? null : JOptionPane.showInputDialog(this, "With:");
		if (with != null)
		{
			_scriptText.setText(_scriptText.getText().replace(what, with));
		}
	}

	/** Moves the caret to the line the user gives. */
	public void gotoLineAction()
	{
		String line = JOptionPane.showInputDialog(this, "Line:");
		try
		{
			if (line != null)
			{
				_scriptText.setCaretPosition(_scriptText.getLineStartOffset(Integer.parseInt(line.trim()) - 1));
			}
		}
		catch (NumberFormatException | javax.swing.text.BadLocationException e)
		{
			// an unknown line leaves the caret where it is
		}
	}
}
