/*
 * Forwards observer notifications to its rule's nameChanged callback, but only when the argument
 * is the string NAME_CHANGED and the source is a NamedType.
 */
package hec.rss.model;

import hec.lang.NamedType;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer for name changed events.
 * 
 */
class NameChangeObserver implements Observer {

  private ScriptOpRule rule;

  NameChangeObserver(ScriptOpRule scriptRule) {
    rule = scriptRule;
  }

  @Override
  public void update(Observable o, Object arg) {
    if ("NAME_CHANGED".equals(arg) && o instanceof NamedType) {
      rule.nameChanged();
    }
  }
}
