/*
 * Describes one reservoir inflow's entrainment inputs. The rate and the stream slope each carry an
 * EntrainmentCalculationType saying whether they are calculated or user defined.
 */
package hec.wqenginecore.dispersion;

public interface ReservoirEntrainmentInflowSetting
{
    int getInflowId();

    String getInflowName();

    boolean useEntrainment();

    Double getInitialMixingRatio();

    Double getEntrainmentRate();

    EntrainmentCalculationType getEntrainmentRateType();

    Double getStreamSlope();

    EntrainmentCalculationType getStreamSlopeType();

    Double getStreamCrossSectionHalfAngle();
}
