// Stand-in for the maker's hec.server.Builder (class of its client/server library).
package hec.server;

public abstract class Builder
{
}
