// Stand-in for the maker's mil.army.usace.hec.rmi.security.HecSecurityManager (class of its client/server library).
package mil.army.usace.hec.rmi.security;

public class HecSecurityManager
{
}
