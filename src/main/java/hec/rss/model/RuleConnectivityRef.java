package hec.rss.model;

/**
 * Holds a connected object, a connected reference and an int type code through plain getters and
 * setters. The type is meant to be one of the constants below, but nothing checks it.
 */
public class RuleConnectivityRef {

    public static final int DOWNSTREAM_NODE = 0;
    public static final int ANY_NODE = 1;
    public static final int MODEL_VARIABLE = 2;
    public static final int JUNCTION_NODE = 3;
    public static final int RESERVOIR_ELEMENT = 4;
    public static final int STATE_VARIABLE = 5;

    private Object connectedObject;
    private Object connectedReference;
    /**
     * Defaults to 0, which equals DOWNSTREAM_NODE when the type is never set.
     */
    private int connectivityType;

    public RuleConnectivityRef(){}

    public void setConnectedObject(Object connectedObject){
        this.connectedObject = connectedObject;
    }
    public Object getConnectedObject(){
        return this.connectedObject;
    }
    public void setConnectedReference(Object connectedReference){
        this.connectedReference = connectedReference;
    }
    public Object getConnectedReference(){
        return this.connectedReference;
    }
    public void setConnectivityType(int connectivityType){
        this.connectivityType = connectivityType;
    }
    public int getConnectivityType(){
        return this.connectivityType;
    }

}
