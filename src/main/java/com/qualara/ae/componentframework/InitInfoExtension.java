package com.qualara.ae.componentframework;

import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.utilities.path.Path;

/**
 * InitInfo with the records fed to the component (used only with an input data model).
 */
public class InitInfoExtension extends InitInfo {

	private RecordIterator inputRecordIterator;

	public InitInfoExtension(Path contextPath, String executionId, String executionXML) {
		super(contextPath, executionId, executionXML);
	}

	public RecordIterator getInputRecordIterator() {
		return inputRecordIterator;
	}

	public void setInputRecordIterator(RecordIterator inputRecordIterator) {
		this.inputRecordIterator = inputRecordIterator;
	}
}
