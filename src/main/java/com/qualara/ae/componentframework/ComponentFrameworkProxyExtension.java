package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.analytic.RecordIterator;

/**
 * A proxy taking stream containers and input records, whose session may stay open after execute.
 */
public interface ComponentFrameworkProxyExtension extends ComponentFrameworkProxy {

	void prepare(InitInfoExtension initInfo, NotificationCallback callBack, StreamsFactoryCallback streamFactObj);

	void execute(boolean release);

	RecordIterator getOutputRecordIterator();

	void close();
}
