package hec.clientapp.supplemental;

import hec.clientapp.rmi.csinterface.ComputableRmiWorkspace;

/**
 * The workspace of the supplemental programs: programs outside the client run in a simulation's
 * compute, each given a file of the compute's arguments.
 */
public interface SupplementalRmiWorkspace extends ComputableRmiWorkspace
{
}
