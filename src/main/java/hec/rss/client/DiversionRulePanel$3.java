/*
 * Sizes the rule panel's function plot at 130 by 120 pixels. Both size queries return one shared
 * Dimension object, so changing it changes both sizes.
 */
package hec.rss.client;

import java.awt.Dimension;

// plot panel with a fixed preferred and minimum size
class DiversionRulePanel$3 extends DiversionRulePanel$MyG2dPanel {
  Dimension _prefSize;
  
  DiversionRulePanel$3(DiversionRulePanel diversionRulePanel)
  {
    super(diversionRulePanel);
    _prefSize = new Dimension(130, 120);
  }
  
  @Override
  public Dimension getPreferredSize()
  {
    return _prefSize;
  }

  @Override
  public Dimension getMinimumSize()
  {
    return _prefSize;
  }
}
