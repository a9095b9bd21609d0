package com.qualara.analyticframework.api.listeners;

/** Told of what a running stream produces; a listener implements the sub-interfaces it needs. */
public interface ExecutionListener {
}
