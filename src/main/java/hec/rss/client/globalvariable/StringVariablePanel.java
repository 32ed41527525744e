/*
 * Builds the editing form for a string global variable inside the base class panel, and copies
 * values between its controls and a StringGlobalVariable. addTopPanelComponents stacks three rows:
 * the character options, the selection checkbox, and a card area holding the selection list or
 * invalid character tables. fillPanel loads a variable into the controls with modified-event
 * forwarding switched off. savePanel writes the controls back into the same object. Three
 * CardLayout panels decide what is visible: toggleSelection sets the checkbox row from the usage
 * type, and showSelectionPanel sets the other two from the checkbox and the character set.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.BaseGlobalVariable;
import hec.rss.model.globalvariable.CharacterSetType;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.StringGlobalVariable;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaCellEditor;

/**
 * Editor panel for string global variables.
 * The invalid character list is only offered for the ASCII character set,
 * and only when the system property GvEditor.StringGV.hasInvalidChars
 * is set to true.
 */
public class StringVariablePanel extends BaseGlobalVarPanel
{
    /**
     * Holds the case-sensitivity flag; toggleFilePath disables it whenever the file path box is
     * checked.
     */
    private RmaJCheckBox _caseCheckBox;;
    /**
     * When checked, toggleFilePath disables the case, character set and selection controls; their
     * values are still saved.
     */
    private RmaJCheckBox _filePathCheckbox;
    /**
     * The "Invalid Characters" card of _cardPanel; it only becomes visible through
     * showSelectionPanel.
     */
    private RmaJPanel _invalidCharactersPanel ;
    /**
     * Filled with every CharacterSetType value; its selection, together with _selectionCheckBox,
     * chooses the visible cards.
     */
    private RmaJComboBox<CharacterSetType> _characterComboBox;
    /**
     * One column of strings, whose row order is the saved selection order; blank and
     * whitespace-only rows are dropped on save.
     */
    private RmaJTable _selectionTable;
    /**
     * One column whose cell editor accepts a single character per row.
     */
    private RmaJTable _invalidCharactersTable;
    /**
     * Card host with "Empty", "Invalid Characters" and "Selection List"; "Empty" is added first,
     * so it shows until showSelectionPanel runs.
     */
    private JPanel _cardPanel;
    private RmaJPanel _selectionListPanel;
    /**
     * Swaps between the row of character options and a blank panel.
     */
    private RmaJPanel _characterCardPanel;
    /**
     * The variable being edited; while it is null, savePanel changes no model and only clears the
     * modified flag.
     */
    private StringGlobalVariable _globalString;
    /**
     * Card host whose visible card is chosen by toggleSelection from the usage type.
     */
    private RmaJPanel _selectionCardPanel;
    /**
     * Checked means the variable is not freeform; setFreeform and isFreeForm both invert this
     * mapping.
     */
    private RmaJCheckBox _selectionCheckBox;
    /**
     * Usage type combo owned by the base class; a value of "Input" shows the selection checkbox.
     */
    private RmaJComboBox<String> _usageType;

    /**
     * addListeners dereferences components that only addTopPanelComponents creates, so they must
     * already exist when the constructor reaches this point.
     */
    public StringVariablePanel(GlobalVariableEditor variableEditor)
    {
        super(variableEditor);
        addListeners();
    }

    @Override
    protected int usageTypeRemainder()
    {
        return 1;
    }

    /**
     * GridBag rows follow the order of the add calls. addCharacterCombo adds the character row
     * first, then the selection card panel is added, then addSelectionPanel adds the table area.
     * The closing showSelectionPanel call sets the first visible cards from the initial control
     * state.
     */
    @Override
    protected void addTopPanelComponents()
    {
        JPanel _panel;
        GridBagConstraints gridBagConstraints;
        _panel = super.getPanel();
        _usageType = super.getUsageTypeCombo();
        gridBagConstraints = new GridBagConstraints();
        _selectionCardPanel = new RmaJPanel(new CardLayout( ));
        _selectionCheckBox = new RmaJCheckBox("Selection List");
        // The card named "hideSelection" holds the checkbox and "showSelection" is blank;
        // CardLayout starts on the first card added, so the checkbox is visible until
        // toggleSelection runs.
        _selectionCardPanel.add( _selectionCheckBox, "hideSelection");
        _selectionCardPanel.add(new JPanel(), "showSelection");
        addCharacterCombo();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 0D;
        gridBagConstraints.weighty = 0D;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS0500;
        _panel.add(_selectionCardPanel, gridBagConstraints);
        addSelectionPanel();
        showSelectionPanel();
    }

    /**
     * Builds one row of label, character set combo, case checkbox, file path checkbox and the base
     * class data location checkbox. The row is wrapped in a card so that showSelectionPanel can
     * hide the whole row at once while the selection list is in use.
     */
    private void addCharacterCombo()
    {
        JPanel characterSource = super.getPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        _characterCardPanel = new RmaJPanel(new CardLayout());
        RmaJPanel characterPanel = new RmaJPanel(new GridBagLayout());
        _caseCheckBox = new RmaJCheckBox("Case Sensitive");
        JLabel label = new JLabel("Character Set: ");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5550;
        characterPanel.add(label, constraints);

        _characterComboBox = new RmaJComboBox<CharacterSetType>(CharacterSetType.values());
        _characterComboBox.setModifiable(true);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5550;
        characterPanel.add(_characterComboBox, constraints);
        //Add the case sensitive checkbox
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5550;
        characterPanel.add(_caseCheckBox, constraints);

        _filePathCheckbox = new RmaJCheckBox("File Path");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5550;
        characterPanel.add(_filePathCheckbox, constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The last control ends the row and takes a tiny positive weight, so spare width lands
        // after it and the row stays packed to the left.
        constraints.weightx = 0.0001;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5550;
        // The inherited data location checkbox lives on this card, so it disappears together with
        // the other options whenever the "Empty" card is shown.
        characterPanel.add(_isDataLocationCheckBox, constraints);
        JPanel emptyPanel = new JPanel();
        // "Character Panel" is added first, so CardLayout shows it initially.
        _characterCardPanel.add(characterPanel, "Character Panel");
        _characterCardPanel.add(emptyPanel, "Empty");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS0000;
        characterSource.add(_characterCardPanel, constraints);
    }

    /**
     * Creates both table panels and registers them as cards next to a blank one. The card area
     * gets weight 1 in both directions, so it absorbs the leftover height and width of the base
     * panel. Both table panels carry the same "Selection" title.
     */
    private void addSelectionPanel()
    {
        JPanel panel = super.getPanel();
        _cardPanel = new JPanel(new CardLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        _invalidCharactersPanel = new RmaJPanel(new GridBagLayout());
        _selectionListPanel = new RmaJPanel(new GridBagLayout());
        JPanel empty = new JPanel();
        String title = "Selection" ;
        _selectionListPanel.setBorder(BorderFactory.createTitledBorder(title));
        _invalidCharactersPanel.setBorder(BorderFactory.createTitledBorder(title));
        fillInvalidCharactersPanel();
        fillSelectionListPanel();
        _cardPanel.add(empty, "Empty");
        _cardPanel.add(_invalidCharactersPanel, "Invalid Characters");
        _cardPanel.add(_selectionListPanel, "Selection List");
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1d;
        gridBagConstraints.weighty = 1d;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        panel.add(_cardPanel, gridBagConstraints);
    }

    private void fillInvalidCharactersPanel()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel label = new JLabel("Enter list of invalid characters");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        _invalidCharactersPanel.add(label, constraints);
     
        String[] headings = new String[1];
        headings[0] = "Invalid Characters";
        // The preferred viewport height is five rows at the row height current at layout time.
        // With a default height of 16 enlarged by 5 below, the table asks for 5 × 21 = 105 pixels.
        _invalidCharactersTable = new RmaJTable(this, headings) {
           @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension prefSize = super.getPreferredScrollableViewportSize();
                prefSize.height = getRowHeight() * 5;
                return prefSize;
            }
        };
        // These casts assume the default column editor is an RmaCellEditor wrapping an
        // RmaJTextField; any other editor type throws ClassCastException here.
        TableColumn column = _invalidCharactersTable.getColumnModel().getColumn(0);
        RmaCellEditor cellEditor = (RmaCellEditor)column.getCellEditor();
        RmaJTextField textField = (RmaJTextField)cellEditor.getComponent();
        // Limits each cell to one character, which matches savePanel keeping only the first
        // character of each cell.
        textField.setMaxLength(1);
        _invalidCharactersTable.setPopupMenuEnabled(false);
        _invalidCharactersTable.setRowHeight(_invalidCharactersTable.getRowHeight() + 5);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1d;
        constraints.weighty = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = RmaInsets.INSETS5505;
        _invalidCharactersPanel.add(_invalidCharactersTable.getScrollPane(), constraints);
    }

    /**
     * The table takes gridwidth 1 so that the up/down button column can sit to its right on the
     * same row. The append/remove panel follows after it.
     */
    private void fillSelectionListPanel()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        JLabel label = new JLabel("Enter list of items in the desired selection order");
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        _selectionListPanel.add(label, constraints);
        String[] headings = new String[1];
        headings[0] = "Selection List";
        // Same five-row preferred viewport override as the invalid character table.
        _selectionTable = new RmaJTable(this, headings) {
           @Override
            public Dimension getPreferredScrollableViewportSize() {
                Dimension prefSize = super.getPreferredScrollableViewportSize();
                prefSize.height = getRowHeight() * 5;
                return prefSize;
            }
        };
        _selectionTable.setPopupMenuEnabled(false);
        _selectionTable.setRowHeight(_selectionTable.getRowHeight() + 5);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 1d;
        constraints.weighty = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = RmaInsets.INSETS5555;
        _selectionListPanel.add(_selectionTable.getScrollPane(), constraints);
        buildUpDownButtons();
        buildAppendRemoveButtons();
    }

    /**
     * The append and remove actions are given _selectionTable, so this method must run after
     * fillSelectionListPanel has created the table.
     */
    private void buildAppendRemoveButtons() {
        GridBagConstraints constraints = new GridBagConstraints();
        RmaJPanel appendRemove = new RmaJPanel(new GridBagLayout());
        RmaJButton appendButton = new RmaJButton(new AppendRowAction(_selectionTable));
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        appendRemove.add(appendButton);
        // add the remove button
        RmaJButton removeButton = new RmaJButton(new RemoveRowsAction(_selectionTable));
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.001;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        appendRemove.add(removeButton);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0d;
        constraints.weighty = 0d;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        _selectionListPanel.add(appendRemove);
    }

    /**
     * Each button ends its own GridBag row, which stacks up above down. Both actions reorder rows
     * of _selectionTable, and that order is the one savePanel stores.
     */
    private void buildUpDownButtons()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        JButton upButton = new JButton(new MoveUpAction(_selectionTable));
        JButton downButton = new JButton(new MoveDownAction(_selectionTable));
        RmaJPanel upDownPanel = new RmaJPanel(new GridBagLayout());
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1d;
        constraints.weighty = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        upDownPanel.add(upButton, constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1d;
        constraints.weighty = 1d;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        upDownPanel.add(downButton, constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1D;
        constraints.weighty = 1D;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        _selectionListPanel.add(upDownPanel, constraints);
    }

    /**
     * Decides the visible cards. With the checkbox checked, the selection list shows and the
     * character options are hidden. Unchecked with ASCII and the property true, the invalid
     * characters table shows. Every other unchecked case shows "Empty" under visible character
     * options. It is re-run by the checkbox and combo listeners and after every fillPanel.
     */
    public void showSelectionPanel()
    {
        CardLayout selectionList = (CardLayout) _cardPanel.getLayout();
        CardLayout charLayout = (CardLayout) _characterCardPanel.getLayout();
        // With no character set selected, both card panels keep whatever they showed before.
        if(_characterComboBox.getSelectedItem() == null)
        {
            return;
        }
        CharacterSetType selectedCharType = (CharacterSetType) _characterComboBox.getSelectedItem();
        if(_selectionCheckBox.isSelected())
        {
            selectionList.show(_cardPanel, "Selection List");
            charLayout.show(_characterCardPanel, "Empty");
        }
        else
        {
            charLayout.show(_characterCardPanel, "Character Panel");
            if(CharacterSetType.ASCII == selectedCharType)
            {
                // invalid character entry is enabled by a system property
                if(Boolean.getBoolean("GvEditor.StringGV.hasInvalidChars"))
                {
                    selectionList.show(_cardPanel, "Invalid Characters");
                }
                else
                {
                    selectionList.show(_cardPanel, "Empty");
                }
            }
            else
            {
                selectionList.show(_cardPanel, "Empty");
            }
        }
    }

    /**
     * Widgets are set with modified-event forwarding off, and the finally block turns it back on
     * even if loading throws. An argument that is not a StringGlobalVariable leaves the widgets
     * and _globalString as they were, but still refreshes the cards and clears the modified flag.
     */
    @Override
    protected void fillPanel(GlobalVariable globalVariable)
    {
        setFowardModifiedEvents(false);
        try
        {
            if(globalVariable instanceof StringGlobalVariable)
            {
                _globalString = (StringGlobalVariable)globalVariable;
                super._isDataLocationCheckBox.setSelected(_globalString.getIsDataLocation());
                this.setInput(_globalString.isInput());
                super.setDescriptionPanel(globalVariable.getName(), globalVariable.getDescription());
                // Freeform true leaves the selection checkbox unchecked; freeform false checks it.
                setFreeform(_globalString.isFreeform());
                setCaseSensitive(_globalString.isCaseSensitive());
                // setFilePath calls toggleFilePath itself, because setSelected on a checkbox fires
                // no ActionEvent and the file path listener would not run.
                setFilePath(_globalString.isFilePath());
                setCharacterComboBox(_globalString.getCharacterSetType());
                String column = "";
                // Rows are appended after the table is cleared, one per entry in list order; for
                // example ["A","B"] becomes rows A then B.
                _selectionTable.deleteCells();
                List<String> selectionList = _globalString.getSelectionList();
                if((selectionList != null) && !selectionList.isEmpty())
                {
                    for(int row = 0; row < selectionList.size(); row++)
                    {
                        Vector<Object> aRow = new Vector<Object>();
                        column = selectionList.get(row);
                        aRow.add(column);
                        _selectionTable.appendRow(aRow);
                    }
                }
                else
                {
                    // A null or empty list still leaves one blank row to type into.
                    _selectionTable.appendRow();
                }
                _invalidCharactersTable.deleteCells();
                List<Character> invalidCharList = _globalString.getInvalidCharacters();
                if((invalidCharList != null) && !invalidCharList.isEmpty())
                {
                    for(int row = 0; row < invalidCharList.size(); row++)

                    {
                        Vector<Object> aRow = new Vector<Object>();
                        Object item;
                        // The stored Character objects go into the cells as they are; savePanel
                        // reads them back through toString.
                        item = invalidCharList.get(row);
                        aRow.add(item);
                        _invalidCharactersTable.appendRow(aRow);
                    }
                }
                else
                {
                    // A null or empty invalid list gets three blank rows to type into.
                    _invalidCharactersTable.appendRow();
                    _invalidCharactersTable.appendRow();
                    _invalidCharactersTable.appendRow();
                }
            }
        }
        finally
        {
            setFowardModifiedEvents(true);
        }
        // Needed because setFreeform's setSelected fires no action listener. Clearing the modified
        // flag afterwards makes the freshly loaded state count as unchanged.
        this.showSelectionPanel();
        this.setModified(false);
    }

    private void setCharacterComboBox(CharacterSetType characterSetType)
    {
        _characterComboBox.setSelectedItem(characterSetType);
    }

    /**
     * Every setting is written back whichever card is visible; for example, a freeform variable
     * still keeps its selection table contents.
     */
    @Override
    public void savePanel()
    {
    
        if(_globalString != null)
        {
            _globalString.setName(getDescriptionPanel().getName());
            _globalString.setDescription(getDescriptionPanel().getDescription());    
            _globalString.setInput(this.isInput());
            _globalString.setFreeForm(isFreeForm());
            _globalString.setFilePath(_filePathCheckbox.isSelected());
            _globalString.setCaseSensitive(_caseCheckBox.isSelected());
            _globalString.setCharacterSetType((CharacterSetType) _characterComboBox.getSelectedItem());
            _globalString.setIsDataLocation(this.isDataLocationSelected());
            List<String> selectionList = new ArrayList<String>();
            _selectionTable.commitEdit(true);
            // Null cells are skipped and the others are trimmed; rows " A ", null, "", "B" save as
            // ["A","B"] in table order.
            for(int i = 0; i < _selectionTable.getRowCount(); i++)
            {
               Object value = _selectionTable.getValueAt(i, 0);
               if(value == null)
               {
                  continue;
               }
               
               String item = value.toString();
               item = item.trim();
               if(item.length() > 0)
               {
                  selectionList.add(item);
               }
            }
            _globalString.setSelectionList(selectionList);
        
            List<Character> charList = new ArrayList<Character>();
            _invalidCharactersTable.commitEdit(true);
            // Each non-empty cell contributes its first character. There is no trimming here, so a
            // cell holding a space stores ' ' as an invalid character.
            for(int i = 0; i < _invalidCharactersTable.getRowCount(); i++)
            {
                Object value = _invalidCharactersTable.getValueAt(i,0);
                if(value == null)
                {
                    continue;
                }
                String item = value.toString();
                if(item != null && item.length() >0)
                {
                   charList.add(item.charAt(0));
                }
            }
            _globalString.setInvalidCharacters(charList);
        }
        setModified(false);
    }

    /**
     * Only swaps the target object; the widgets are not refreshed, so the next savePanel writes
     * the current widget values into the new variable.
     */
    public void setGlobalVar(StringGlobalVariable globalVar)
    {
        if(_globalString!= globalVar)
        {
            _globalString = globalVar;
        }
    }

    private void setCaseSensitive(boolean sensitive)
    {
        _caseCheckBox.setSelected(sensitive);
    }

    private void setFilePath(boolean path)
    {
        _filePathCheckbox.setSelected(path);
        toggleFilePath();
    }

    private void setFreeform(boolean freeform)
    {
        _selectionCheckBox.setSelected(!freeform);
    }

    private boolean isFreeForm()
    {
        if(!_selectionCheckBox.isSelected())
        {
            return true;
        }
        return false;
    }

    /**
     * The selection checkbox and the character combo both re-run showSelectionPanel. The usage
     * type drives the checkbox row, and the file path box drives which controls are enabled.
     */
    private void addListeners()
    {
        _selectionCheckBox.addActionListener((final java.awt.event.ActionEvent e) ->
        {
            showSelectionPanel();
        });
        _characterComboBox.addActionListener((final java.awt.event.ActionEvent e) ->
        {
            showSelectionPanel();
        });

        _usageType.addActionListener((final java.awt.event.ActionEvent e) ->
        {
            toggleSelection();
        });
        _filePathCheckbox.addActionListener((ActionEvent e) ->
        {
            toggleFilePath();
        });
    }

    /**
     * Disables the three controls without clearing them, and re-enables them when the file path
     * box is cleared.
     */
    private void toggleFilePath()
    {
        boolean path = _filePathCheckbox.isSelected();
        _caseCheckBox.setEnabled(!path);
        _characterComboBox.setEnabled(!path);
        _selectionCheckBox.setEnabled(!path);
    }

    /**
     * equals is called on the literal, so a null selected item safely selects the blank
     * "showSelection" card.
     */
    private void toggleSelection()
    {
        CardLayout showHide = (CardLayout) _selectionCardPanel.getLayout();
        if("Input".equals(_usageType.getSelectedItem()))
        {
            showHide.show(_selectionCardPanel, "hideSelection");
        }
        else
        {
            showHide.show(_selectionCardPanel, "showSelection");
        }
    }

    /**
     * Accepts every state; this method does no check on the tables or the chosen character set.
     */
    @Override
    protected boolean isValidPanel()
    {
        return true;
    }

    @Override
    protected String getTypeString()
    {
       return GlobalVariableType.STRING.toString();
    }

}
