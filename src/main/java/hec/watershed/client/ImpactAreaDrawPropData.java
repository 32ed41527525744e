package hec.watershed.client;

/**
 * Drawing properties of the study's impact areas.
 */
public interface ImpactAreaDrawPropData extends StudyNameDrawPropData
{
}
