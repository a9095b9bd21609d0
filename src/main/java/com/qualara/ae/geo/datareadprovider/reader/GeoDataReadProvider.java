package com.qualara.ae.geo.datareadprovider.reader;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The "geospatial" data source: a map-service layer ({@link GeoLocInfo}), read by the "georead"
 * component into records of its attributes and geometry.
 */
public class GeoDataReadProvider implements DataReadProvider {

	@Override
	public List<LocInfo> getLocations(ReadData readData) {
		return Collections.<LocInfo> singletonList(buildLoc(readData, null, null));
	}

	/** The layer of the read's attributes, with the dependencies over them. */
	@Override
	public LocInfo buildLoc(ReadData readData, String branch, Properties dependencies) {
		Map<String, String> attrs = new HashMap<String, String>(readData.getAttributes());
		if (dependencies != null) {
			for (String name : dependencies.stringPropertyNames())
				attrs.put(name, dependencies.getProperty(name));
		}
		return new GeoLocInfo(branch, attrs).withUser(readData.getUser());
	}

	@Override
	public ComponentCode createComponentCode(ReadData readData) {
		final GeoLocInfo loc = (GeoLocInfo) buildLoc(readData, null, null);
		final Parameter layer = Parameter.makeStringParam(GeoLocInfo.LAYER, String.valueOf(loc.getLayer()));
		return new InputDataComponent(new StreamComponent() {
			{
				moduleId = GeoReadComponent.ID;
				componentId = GeoReadComponent.ID;
				parameters = loc.getUrl() == null ? new Parameters(layer)
						: new Parameters(Parameter.makeStringParam(GeoLocInfo.URL, loc.getUrl()), layer);
			}
		}, Collections.<LocInfo> singletonList(loc), getOutputDataModel(readData));
	}

	/** The read's data model if it has one, else that of the layer's fields and its geometry. */
	@Override
	public DataModel getOutputDataModel(ReadData readData) {
		if (readData.getDataModel() != null)
			return readData.getDataModel();
		return new GeoLayerReader((GeoLocInfo) buildLoc(readData, null, null)).getDataModel();
	}
}
