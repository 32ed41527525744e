/*
 * Integer ids 1 through 7 for plot variables: regulated and unregulated flow and stage, storage,
 * elevation and total release.
 */
package hec.watershed.res.model;

public
interface PlotVariableConstants
{
	int PV_REGULATED_FLOW = 1;
	int PV_UNREGULATED_FLOW = 2;
	int PV_REGULATED_STAGE = 3;
	int PV_UNREGULATED_STAGE = 4;
	int PV_STORAGE = 5;
	int PV_ELEVATION = 6;
	int PV_TOTAL_RELEASE = 7;
}
