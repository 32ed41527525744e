/*
 * Table model for the rule references of a water account, one row per reference, with columns for
 * location, rule name and rule type. updateZoneRules and setValueAt merge rows in, skipping rule
 * and location pairs already listed; removeZoneRulesTable and deleteRow take rows out.
 * _selectedRule holds the row of the active rule, and each removal shifts it or resets it to -1 so
 * it keeps pointing at the same rule. No rows are shown while no water account is set.
 */
package hec.rss.client;

import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.WaterAccount;
import hec.rss.model.YieldAnalysisRuleRef;

import java.util.List;
import java.util.Objects;
import java.util.Vector;

import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.RmaTableModelInterface;

public class WaterAccountTableModel extends AbstractRmaTableModel implements
  RmaTableModelInterface {
  Vector<YieldAnalysisRuleRef> _rules = new Vector<YieldAnalysisRuleRef>();

  WaterAccount _wa;

  /**
   * -1 means no active rule; otherwise it is an index into _rules.
   */
  int _selectedRule = -1;

  public WaterAccountTableModel() {
    m_columnNames = new String[] { "Location", "Rule", "Rule Type" };
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (_wa == null) {
      return null;
    }
    if (col == 0) {
      // Column 0 returns the reference object itself rather than a string.
      return _rules.get(row);
    }
    else if (col == 1) {
      return _rules.get(row).getRuleName();
    }
    else if (col == 2) {
      return _rules.get(row).getRuleTypeString();
    }
    return "";
  }

  @Override
  public void setValueAt(Object o, int r, int c) {
    // Row and column are ignored: a non-duplicate reference is appended, so with 4 rows an insert
    // of row 4 is fired.
    if (o instanceof YieldAnalysisRuleRef) {
      YieldAnalysisRuleRef ruleRef = (YieldAnalysisRuleRef) o;
      if (isRuleInAvalibleRuleList(ruleRef)) {
        return;
      }
      _rules.add((YieldAnalysisRuleRef) o);
      int size = _rules.size();
      fireTableRowsInserted(size - 1, size - 1);
    }
  }

  /**
   * checks established list of rules for rule passed in
   */
  private boolean isRuleInAvalibleRuleList(YieldAnalysisRuleRef yar) {

    for (int i = 0; i < _rules.size(); i++) {
      // Entries without a location name are skipped, so they never count as duplicates.
      if (_rules.get(i).getLocationName() == null) {
        continue;
      }
      if (_rules.get(i).getRuleName().equals(yar.getRuleName())
        && _rules.get(i).getLocationName().equals(yar.getLocationName())) {
        return true;
      }
    }
    return false;
  }

  public void activateRuleRow(YieldAnalysisRuleRef yar) {
    if (yar == null || yar.getRuleName() == null) {
      _selectedRule = -1;
      fireTableDataChanged();
      return;
    }
    for (int i = 0; i < _rules.size(); i++) {
      YieldAnalysisRuleRef ruleRef = _rules.get(i);
      // Locations are compared with Objects.equals, so two null locations match; if no row
      // matches, _selectedRule keeps its old value.
      if (yar.getRuleName().equals(ruleRef.getRuleName())
        && Objects.equals(yar.getLocationName(), ruleRef.getLocationName())) {
        _selectedRule = i;
        fireTableDataChanged();
        return;
      }
    }
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Only the active rule's row is read-only.
    if (row == _selectedRule) {
      return false;
    }
    return true;
  }

  public void updateZoneRules(ReservoirElement re, OpSet ops, WaterAccount wa) {
    _wa = wa;
    List<YieldAnalysisRuleRef> list;
    // When createOpSetRuleRefs returns null, the rows stay as they are, but _wa has already been
    // replaced.
    if ((list = YieldAnalysisRuleRef.createOpSetRuleRefs(re, ops)) == null) {
      return;
    }

    YieldAnalysisRuleRef yar = null;
    for (int i = 0; i < list.size(); i++) {
      yar = list.get(i);
      if (!isRuleInAvalibleRuleList(yar)) {
        _rules.add(yar);
      }
    }
    fireTableDataChanged();
  }

  @Override
  public int getRowCount() {
    if (_wa == null) {
      return 0;
    }
    return _rules.size();
  }

  public boolean removeZoneRulesTable(ReservoirElement re, OpSet ops,
    WaterAccount wa) {
    _wa = wa;
    boolean reprocess = false;
    List<YieldAnalysisRuleRef> list;
    // Returns true only when the active row was among the removed rows.
    if ((list = YieldAnalysisRuleRef.createOpSetRuleRefs(re, ops)).size() == 0) {
      return false;
    }

    for (int i = 0; i < list.size(); i++) {
      YieldAnalysisRuleRef yar = list.get(i);
      for (int j = 0; j < _rules.size(); j++) {
        YieldAnalysisRuleRef v = _rules.get(j);
        if (Objects.equals(v.getLocationName(), yar.getLocationName())
          && v.getRuleName().equals(yar.getRuleName())) {
          // Keeps the active index on the same rule: removing row 1 while row 3 is active makes
          // the active row 2.
          if (j == _selectedRule) {
            reprocess = true;
            _selectedRule = -1;
          }
          else if (j < _selectedRule) {
            _selectedRule--;
          }
          _rules.remove(v);
        }
      }
    }
    fireTableDataChanged();
    return reprocess;
  }

  public int getSelectedRow() {
    return _selectedRule;
  }

  public YieldAnalysisRuleRef getActiveRule() {
    if (_selectedRule == -1) {
      return null;
    }
    return _rules.get(_selectedRule);
  }

  public void deleteRow(int row) {

    if (row < 0) {
      return;
    }
    if (row < _rules.size()) {
      // Uses the same index shift as removeZoneRulesTable; an out-of-range row leaves the list
      // unchanged.
      _rules.remove(row);
      if (row == _selectedRule) {
        _selectedRule = -1;
      }
      else if (row < _selectedRule) {
        _selectedRule--;
      }
    }
    fireTableRowsDeleted(row, row);
  }

  public void setWaterAccount(WaterAccount wa) {
    _wa = wa;
    fireTableDataChanged();
  }

  /**
   * Resets rows, the active index and the account, so getRowCount returns 0 until setWaterAccount
   * or an update sets an account.
   */
  public void clearAll() {
    _rules.clear();
    _selectedRule = -1;
    _wa = null;
    fireTableDataChanged();
  }
}
