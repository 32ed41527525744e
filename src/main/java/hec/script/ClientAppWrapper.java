/*
 * Keeps the old hec.script name working by subclassing hec.rss.script.ClientAppWrapper, logging a
 * warning once when the class initializes.
 */
package hec.script;

import com.google.common.flogger.FluentLogger;

@Deprecated
public class ClientAppWrapper extends hec.rss.script.ClientAppWrapper
{
  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass(); 
  
  static 
  {
    LOGGER.atWarning().log("hec.script.ClientAppWrapper is deprecated. Support will be removed in the future. Please migrate all jython scripts "
        + "to hec.rss.script.ClientAppWrapper");
  }
  
  /**
   * Protected, so only subclasses and hec.script code can construct it.
   */
  protected ClientAppWrapper(){}
  
}
