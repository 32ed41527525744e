/*
 * A mutable record of one flow table row. It holds flow, flow area, velocity and top width, each
 * split into left, channel and right parts. The location and profile the row was read for are
 * stored next to these values. Nothing is derived or cross-checked, so nothing makes a stored flow
 * agree with area times velocity.
 */
package hec.wqenginecore.flowtable;

/**
 * A flow table row as read from the file, with the location and profile it was read for.
 */
public class DefaultFlowTableRowData implements FlowTableRowData {
    /**
     * The setter keeps the reference it is given. FlowTableLocationTemplate is immutable and
     * compares by value, so rows for the same river, reach and station share an equal key.
     */
    private FlowTableLocationTemplate _locationInformation;
    /**
     * The name of the profile the row was read for; it is null until set.
     */
    private String _profile;
    /**
     * Numeric fields left unset stay 0.0, which cannot be told apart from a zero read from the
     * file.
     */
    private double _flowLeft;
    private double _flowChannel;
    private double _flowRight;
    private double _flowAreaLeft;
    private double _flowAreaChannel;
    private double _flowAreaRight;
    private double _velocityLeft;
    private double _velocityChannel;
    private double _velocityRight;
    private double _topWidthLeft;
    private double _topWidthChannel;
    private double _topWidthRight;

    public FlowTableLocationTemplate getLocationInformation() { return _locationInformation; }
    public void setLocationInformation(FlowTableLocationTemplate location) { _locationInformation = location; }

    public String getProfile() { return _profile; }
    public void setProfile(String profile) { _profile = profile; }

    /**
     * No total across the left, channel and right parts is stored or derived here.
     */
    @Override public double getFlowLeft() { return _flowLeft; }
    public void setFlowLeft(double value) { _flowLeft = value; }

    @Override public double getFlowChannel() { return _flowChannel; }
    public void setFlowChannel(double value) { _flowChannel = value; }

    @Override public double getFlowRight() { return _flowRight; }
    public void setFlowRight(double value) { _flowRight = value; }

    @Override public double getFlowAreaLeft() { return _flowAreaLeft; }
    public void setFlowAreaLeft(double value) { _flowAreaLeft = value; }

    @Override public double getFlowAreaChannel() { return _flowAreaChannel; }
    public void setFlowAreaChannel(double value) { _flowAreaChannel = value; }

    @Override public double getFlowAreaRight() { return _flowAreaRight; }
    public void setFlowAreaRight(double value) { _flowAreaRight = value; }

    @Override public double getVelocityLeft() { return _velocityLeft; }
    public void setVelocityLeft(double value) { _velocityLeft = value; }

    @Override public double getVelocityChannel() { return _velocityChannel; }
    public void setVelocityChannel(double value) { _velocityChannel = value; }

    @Override public double getVelocityRight() { return _velocityRight; }
    public void setVelocityRight(double value) { _velocityRight = value; }

    @Override public double getTopWidthLeft() { return _topWidthLeft; }
    public void setTopWidthLeft(double value) { _topWidthLeft = value; }

    @Override public double getTopWidthChannel() { return _topWidthChannel; }
    public void setTopWidthChannel(double value) { _topWidthChannel = value; }

    @Override public double getTopWidthRight() { return _topWidthRight; }
    public void setTopWidthRight(double value) { _topWidthRight = value; }
}
