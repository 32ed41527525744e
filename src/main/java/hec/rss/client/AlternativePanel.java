/*
 * Contract for one tab of the alternative editor: fill, save, clear, name the tab and set enabled
 * state, with tab-switch hooks that do nothing by default.
 */
package hec.rss.client;

import hec.lang.NamedType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.Component;

import rma.lang.Modifiable;

public interface AlternativePanel extends Modifiable {

  void fillPanel(NamedType type);

  boolean savePanel(RssAlt alternative);

  void setSystem(RssSystem network);

  void setEnabled(boolean tf);

  String getTabname();

  void clearPanel();

  default void switchedFrom(Component c) {
  }

  default void switchedTo() {
  }
}
