package com.qualara.ae.geo.datareadprovider.reader;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.utilities.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A layer of a map service, named by the attributes of its "geospatial" data source (the properties
 * the map-service metastore gives): {@value #URL}, the service's MapServer address (else the setting
 * esri.mapservice.url), and {@value #LAYER}, the layer id.
 */
public class GeoLocInfo extends LocInfo {

	public static final String URL = "url";
	public static final String LAYER = "id";

	public GeoLocInfo() {
		super(GeoLocInfo.class.getName());
	}

	public GeoLocInfo(String branch, Map<String, String> attributes) {
		this();
		this.branch = branch;
		this.attributes = new HashMap<String, String>(attributes);
	}

	@Override
	protected GeoLocInfo build() {
		return new GeoLocInfo();
	}

	@Override
	public GeoLocInfo withBranch(String branch) {
		return (GeoLocInfo) super.withBranch(branch);
	}

	@Override
	public GeoLocInfo withUser(User user) {
		return (GeoLocInfo) super.withUser(user);
	}

	public String getUrl() {
		String url = attributes.get(URL);
		return url == null || url.isEmpty() ? Config.getString("esri.mapservice.url") : url;
	}

	public int getLayer() {
		String layer = attributes.get(LAYER);
		if (layer == null)
			throw new IllegalArgumentException(LAYER);
		return Integer.parseInt(layer.trim());
	}
}
