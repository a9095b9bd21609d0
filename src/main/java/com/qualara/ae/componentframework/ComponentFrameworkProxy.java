package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.utilities.functional.Function1;

/**
 * Runs one component execution: prepare, then execute (or score record by record).
 */
public interface ComponentFrameworkProxy {

	void prepare(InitInfo initInfo, NotificationCallback callBack, StreamsFactoryCallback streamFactObj);

	void execute();

	void cancelExecute();

	void score(RecordIterator recordIter, Function1<Record, Boolean> callback);

	String getOuputDataModel();

	ComponentFrameworkEvent getStatus();
}
