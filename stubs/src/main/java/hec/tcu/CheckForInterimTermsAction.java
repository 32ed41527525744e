// Stand-in for the maker's hec.tcu.CheckForInterimTermsAction (class of its client/server library).
package hec.tcu;

public class CheckForInterimTermsAction
{
}
