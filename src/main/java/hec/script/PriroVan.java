/*
 * Keeps the old hec.script name working by subclassing hec.rss.script.PriroVan; it is final, so it
 * cannot be extended further.
 */
package hec.script;

import com.google.common.flogger.FluentLogger;

@Deprecated
public final class PriroVan extends hec.rss.script.PriroVan
{
  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass(); 
  
  /**
   * Runs once, on first class initialization.
   */
  static 
  {
    LOGGER.atWarning().log("hec.script.PriroVan is deprecated. Support will be removed in the future. Please migrate all jython scripts "
        + "to hec.rss.script.PriroVan");
  }
}
