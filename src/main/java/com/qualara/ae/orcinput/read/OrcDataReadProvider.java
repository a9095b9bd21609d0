/*
 * Turns a read request into an ORC location, a data model and the "orcread" component that reads
 * it. buildLoc copies the read's attributes and picks the path. getLocations, createComponentCode
 * and getOutputDataModel all call buildLoc with no branch and no dependencies, so for them the
 * path always comes from the "dataLocation" attribute. When the read has no data model of its own,
 * the model comes from the schema of the first file the split builder lists, which is the same
 * split builder the component later reads through.
 */
package com.qualara.ae.orcinput.read;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.hadoopcommon.ConfigUtils;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.orcinput.ORCFileLocInfo;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
import com.qualara.ae.orcinput.split.OrcSplit;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.orc.OrcFile;

/**
 * The "orc" data source: an ORC file or folder, named by the "location" dependency or else by the
 * read's "dataLocation" attribute, read by the "orcread" component.
 */
public class OrcDataReadProvider implements DataReadProvider {

	/**
	 * LOCATION is looked up only in the dependencies. DATA_LOCATION is both the attribute key and
	 * the component parameter name that OrcReadComponent reads back.
	 */
	static final String LOCATION = "location";
	static final String DATA_LOCATION = "dataLocation";

	@Override
	public List<LocInfo> getLocations(ReadData readData) {
		return Collections.<LocInfo> singletonList(buildLoc(readData, null, null));
	}

	@Override
	public LocInfo buildLoc(ReadData readData, String branch, Properties dependencies) {
		// The attributes are copied into a new map, so the location's attributes are a map
		// separate from the one the read returned.
		Map<String, String> attrs = new HashMap<>(readData.getAttributes());
		// A non-null "location" dependency takes precedence. Without dependencies, or without that
		// key, the "dataLocation" attribute is used.
		String location = dependencies != null && dependencies.getProperty(LOCATION) != null ? dependencies.getProperty(LOCATION)
				: attrs.get(DATA_LOCATION);
		return new ORCFileLocInfo(new Path(location), attrs).withUser(readData.getUser()).withBranch(branch);
	}

	@Override
	public ComponentCode createComponentCode(ReadData readData) {
		// The cast holds because buildLoc always builds an ORCFileLocInfo.
		final ORCFileLocInfo loc = (ORCFileLocInfo) buildLoc(readData, null, null);
		final DataModel dataModel = getOutputDataModel(readData);
		return new InputDataComponent(new StreamComponent() {
			{
				moduleId = "orcread";
				componentId = "orcread";
				// These are the two parameters OrcReadComponent requires: the path as an absolute
				// string, and the model as XML.
				parameters = new Parameters(Parameter.makeStringParam(DATA_LOCATION, loc.getPath().asAbsolute().asString()),
						Parameter.makeStringParam("dataModel", dataModel.toXmlString()));
			}
		}, Collections.<LocInfo> singletonList(loc), dataModel);
	}

	/** The read's data model if it has one, else that of the first ORC file's schema. */
	@Override
	public DataModel getOutputDataModel(ReadData readData) {
		if (readData.getDataModel() != null) {
			return readData.getDataModel();
		}
		try {
			// The listing yields one split per non-empty, non-hidden file directly under the path.
			Iterator<InputSplit> splits = OrcInputSplitBuilder.getDefault().getInputSplits(buildLoc(readData, null, null), null).iterator();
			// An empty folder, or one with only hidden or empty files, gives a model with no
			// fields.
			if (!splits.hasNext()) {
				return new DataModel();
			}
			// OrcSplit keeps its file as a URI string, which is turned back into a Hadoop path
			// here.
			org.apache.hadoop.fs.Path file = new org.apache.hadoop.fs.Path(((OrcSplit) splits.next()).getFile());
			return OrcRecordReader.toDataModel(OrcFile.createReader(file, OrcFile.readerOptions(ConfigUtils.buildConfiguration())).getSchema());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
