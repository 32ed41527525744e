/*
 * Checked error for the water-quality engine. Besides the usual message and cause forms, it can
 * carry the outcome of a native engine call as a flag and a message.
 */
package hec.wqenginecore;

public class WQException extends Exception {
    
	private static final long serialVersionUID = 1L;
    public WQException()
    {

    }
    public WQException(Exception e)
    {
        super(e);
    }
    public WQException(String msg)
    {
        super(msg);
    }
    public WQException(String msg, Exception e)
    {
        super(msg, e);
    }
    
    /**
     * Marks the exception as native only when the call reported failure, and copies the call's
     * error message.
     */
    public WQException(WQEngineAdapter.NativeCallRtnInfo rtnInfo)
    {
        super();
        _nativeException = !rtnInfo.isSuccess();
        _nativeExceptionMessage = rtnInfo.getErrorMessage();
    }
    
    public WQException(String msg, WQEngineAdapter.NativeCallRtnInfo rtnInfo)
    {
        super(msg);
        _nativeException = !rtnInfo.isSuccess();
        _nativeExceptionMessage = rtnInfo.getErrorMessage();
    }

    public boolean isNativeException() {return _nativeException;}
    public void setNativeException(boolean isNative) {_nativeException = isNative;}
    public String getNativeExceptionMessage() {return _nativeExceptionMessage;}
    public void setNativeExceptionMessage(String msg) {_nativeExceptionMessage = msg;}

    /**
     * By default the error is non-native with a one-space message, until a native-call constructor
     * or a setter changes these.
     */
    boolean _nativeException = false;
    String _nativeExceptionMessage = " ";
}
