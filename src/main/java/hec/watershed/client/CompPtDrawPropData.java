package hec.watershed.client;

/**
 * Drawing properties of the study's computation points.
 */
public interface CompPtDrawPropData extends StudyNameDrawPropData
{
}
