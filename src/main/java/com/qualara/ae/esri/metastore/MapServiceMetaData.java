/*
 * Builds database metadata for a map service by fetching its JSON description over HTTP, failing
 * on a service error object, and turning each layer into one table property map. The request runs
 * through Get, so it uses the connection of the calling thread's QueryScope. isConfigured resolves
 * the address the same way build does, so it is true exactly when build would have a non-empty
 * address.
 */
package com.qualara.ae.esri.metastore;

import com.qualara.ae.esri.ServicesMetaData;
import com.qualara.ae.esri.data.Layer;
import com.qualara.ae.esri.metastore.http.Get;
import com.qualara.ae.esri.metastore.http.HttpResp;
import com.qualara.ae.esri.metastore.i18n.Messages;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.json.JObject;
import com.qualara.json.JsonDeflater;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.strings.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a map service as one database whose tables are its layers. The service is the property
 * "url" (its MapServer address), else the setting esri.mapservice.url. The database has the
 * properties "name" (the map name), "url" and "wkid"; each table "id", "table" (the layer name) and
 * "type" ("layer").
 */
public class MapServiceMetaData implements DatabaseMetaService.MetaBuilder {

	public static final String URL = "url";

	public Collection<DatabaseMetaService.Database> build(Map<String, String> props, User user) {
		final String url = url(props);
		// The f=pjson query asks for JSON. A JSON error body with a failing status still reaches
		// this point, because Get hands such bodies back instead of throwing.
		HttpResp resp = new Get(url, "f=pjson").apply();
		String json = new String(resp.getBody(), StandardCharsets.UTF_8);
		try {
			// The body is parsed once just to find a top-level "error" object, whose message
			// becomes the exception text. An I/O failure while parsing is reported as
			// OCCUR_IO_EXCEPTION.
			JObject error = new JsonDeflater().deflateObject(new StringReader(json)).getObject("error");
			if (error != null)
				throw new LocException(Messages.OCCUR_HTTP_EXCEPTION, error.getString("message"));
		} catch (IOException e) {
			throw new LocException(Messages.OCCUR_IO_EXCEPTION, e);
		}
		// The same text is parsed a second time, now into the service model, only after the error
		// check has passed.
		ServicesMetaData meta = new ServicesMetaData().fromJsonString(json);
		final Map<String, String> dbProps = new HashMap<String, String>();
		dbProps.put("name", meta.getMapName());
		dbProps.put(URL, url);
		// wkid is added only when the service has a spatial reference with an id, so consumers
		// must allow that key to be absent.
		if (meta.getSpatialReference() != null && meta.getSpatialReference().getWkid() != null)
			dbProps.put("wkid", meta.getSpatialReference().getWkid().toString());
		final List<DatabaseMetaService.Table> tables = new ArrayList<DatabaseMetaService.Table>();
		if (meta.getLayers() != null) {
			for (Layer layer : meta.getLayers()) {
				// Each layer gets its own map, which the anonymous Table below captures and
				// returns directly.
				final Map<String, String> t = new HashMap<String, String>();
				t.put("id", String.valueOf(layer.getId()));
				t.put("table", layer.getName());
				t.put("type", "layer");
				tables.add(new DatabaseMetaService.Table() {
					public Map<String, String> getProperties() {
						return t;
					}
				});
			}
		}
		// The list always holds exactly one database, whose getters return the maps built above,
		// not copies.
		return Collections.<DatabaseMetaService.Database> singletonList(new DatabaseMetaService.Database() {
			public Map<String, String> getProperties() {
				return dbProps;
			}

			public Collection<DatabaseMetaService.Table> getTables() {
				return tables;
			}
		});
	}

	public boolean isConfigured(Map<String, String> props) {
		return !StringUtils.isEmpty(url(props));
	}

	private static String url(Map<String, String> props) {
		String url = props == null ? null : props.get(URL);
		// For example, a null props map, or one mapping "url" to "", falls back to the
		// esri.mapservice.url setting.
		return StringUtils.isEmpty(url) ? Config.getString("esri.mapservice.url") : url;
	}
}
