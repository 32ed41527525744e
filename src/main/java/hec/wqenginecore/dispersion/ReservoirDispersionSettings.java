/*
 * Defines a reservoir's dispersion configuration: a mixing type and alternate method, the
 * stability, wind and MunkAndersonDispersionData coefficient sets, entrainment settings, a
 * mixed-layer tolerance, and inflow and outflow envelope heights, each height paired with a flag
 * for whether it is used. The numeric values are boxed Double, so the types permit null.
 */
package hec.wqenginecore.dispersion;

public interface ReservoirDispersionSettings
{
    VerticalMixingType getVerticalMixingType();

    AlternateMixingMethod getAlternateMixingMethod();

    StabilityDispersionData getStabilityData();

    WindDispersionData getWindData();

    MunkAndersonDispersionData getMunkAndersonData();

    void setVerticalMixingType(VerticalMixingType verticalMixingType);

    void setAlternateMixingMethod(AlternateMixingMethod alternateMixingMethod);

    ReservoirDispersionEntrainmentSettings getEntrainmentSettings();

    Double getMixedLayerTolerance();

    void setMixedLayerTolerance(Double tolerance);

    void setEntrainmentSettings(ReservoirDispersionEntrainmentSettings settings);

    boolean useMaxInflowEnvelopeHeight();

    void setUseMaxInflowEnvelopeHeight(boolean use);

    boolean useMaxOutflowEnvelopeHeight();

    void setUseMaxOutflowEnvelopeHeight(boolean use);

    Double getMaxInflowEnvelopeHeight();

    void setMaxInflowEnvelopeHeight(Double height);

    Double getMaxOutflowEnvelopeHeight();

    void setMaxOutflowEnvelopeHeight(Double height);
}
