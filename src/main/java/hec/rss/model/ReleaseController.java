/*
 * Declares ReleaseController, an empty class with no fields or methods.
 */
package hec.rss.model;

public class ReleaseController
{
}
