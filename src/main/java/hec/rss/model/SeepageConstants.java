/*
 * Declares no constants or methods, so implementing it adds no members.
 */
package hec.rss.model;

public interface SeepageConstants
{
}
