package hec.wqenginecore.flowtable;

/**
 * One row of a flow table: the flow, flow area, velocity and top width in the left overbank, the
 * channel and the right overbank for one profile.
 */
public interface FlowTableRowData {
    double getFlowLeft();

    double getFlowChannel();

    double getFlowRight();

    double getFlowAreaLeft();

    double getFlowAreaChannel();

    double getFlowAreaRight();

    double getVelocityLeft();

    double getVelocityChannel();

    double getVelocityRight();

    double getTopWidthLeft();

    double getTopWidthChannel();

    double getTopWidthRight();
}
