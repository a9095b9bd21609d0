package com.qualara.ae.pyspark.submit;

/**
 * A message passed between the server and a python script: its kind and its text.
 */
public class Passage {

    public enum Type {
        OUTPUT, ERROR, DATA, DATAMODEL, CONTAINER
    }

    private final Type msgType;
    private final String msg;

    public Passage(Type msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    /** For the python side, which names the kind by its name. */
    public Passage(String msgType, String msg) {
        this(Type.valueOf(msgType), msg);
    }

    public Type getMsgType() {
        return msgType;
    }

    public String getMsg() {
        return msg;
    }
}
