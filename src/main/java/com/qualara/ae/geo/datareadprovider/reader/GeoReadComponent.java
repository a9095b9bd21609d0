/*
 * Turns the component's parameters into a layer location and streams that map-service layer's
 * records as a record channel, reading its data model from the layer's metadata.
 */
package com.qualara.ae.geo.datareadprovider.reader;

import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;

import java.util.HashMap;
import java.util.Map;

/**
 * The "georead" component: the records of the map-service layer its parameters name ("url" and
 * "id", as {@link GeoLocInfo}).
 */
public class GeoReadComponent implements AnalyticComponent, RecordProducer {

	public static final String ID = "georead";

	private final ComponentDescriptor descriptor;

	public GeoReadComponent(ComponentDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public ComponentDescriptor getDescriptor() {
		return descriptor;
	}

	public RecordChannel execute(RecordChannel input, Parameters params, ExecutionContext ctx) {
		Map<String, String> attrs = new HashMap<String, String>();
		// Only these two parameters are copied, and each one only when it has a non-null raw
		// value; without "url" GeoLocInfo falls back to the configured service address, and
		// without "id" getLayer throws IllegalArgumentException.
		for (String name : new String[] { GeoLocInfo.URL, GeoLocInfo.LAYER }) {
			Parameter p = params.get(name);
			if (p != null && p.getValue() != null && p.getValue().getRawValue() != null)
				attrs.put(name, p.getValue().getRawValue().toString());
		}
		// The reader's constructor already calls getLayer, so a missing or non-numeric layer id
		// fails here, before any channel is made.
		final GeoLayerReader reader = new GeoLayerReader(new GeoLocInfo(null, attrs));
		// The channel name is "layer" plus the id, so id "3" gives "layer3"; the data model is
		// fetched now, while each iteration of reader::records starts a new paged read of the
		// layer.
		return AFUtils.iterableToRecordChannel("layer" + attrs.get(GeoLocInfo.LAYER), reader.getDataModel(), reader::records);
	}
}
