package com.qualara.analyticframework.api.pull;

/** The output of a component that gives no records: computing it runs the component. */
public interface EmptyChannel {

    void compute();
}
