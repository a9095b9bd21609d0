package com.qualara.analyticframework.api;

/** The severity of a message from a component. */
public enum MsgType {
    INFO, WARN, ERROR
}
