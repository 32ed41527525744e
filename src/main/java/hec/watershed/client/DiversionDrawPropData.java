package hec.watershed.client;

/**
 * Drawing properties of the study's diversions.
 */
public interface DiversionDrawPropData extends StudyNameDrawPropData
{
}
