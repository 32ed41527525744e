/*
 * Says whether a series reference carries a value or a limit.
 */
package hec.rss.model.engine;

public enum RSTSRef$REFTYPE {VALUE, LIMIT}
