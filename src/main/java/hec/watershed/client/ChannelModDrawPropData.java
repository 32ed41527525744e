package hec.watershed.client;

/**
 * Drawing properties of the study's channel modifications.
 */
public interface ChannelModDrawPropData extends StudyNameDrawPropData
{
}
