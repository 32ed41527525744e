package hec.watershed.client;

/**
 * Drawing properties of the study's levees.
 */
public interface LeveeDrawPropData extends StudyNameDrawPropData
{
}
