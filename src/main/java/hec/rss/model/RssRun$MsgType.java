/*
 * Two severity levels, Warning and Error, that classify an RssRun$ErrorMsg.
 */
package hec.rss.model;

enum RssRun$MsgType
{
	Warning,Error
}
