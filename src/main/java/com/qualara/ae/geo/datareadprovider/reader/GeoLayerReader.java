package com.qualara.ae.geo.datareadprovider.reader;

import com.qualara.ae.esri.LayerData;
import com.qualara.ae.esri.parser.EsriDataParser;
import com.qualara.ae.mapservices.restclient.EsriClientApiProvider;
import com.qualara.ae.mapservices.restclient.api.ApiContext;
import com.qualara.ae.mapservices.restclient.api.QueryBundleApi;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Reads a map-service layer through the map-service client: its data model from the layer's
 * metadata, its records page by page (by object id), each feature read as the ESRI data parser
 * reads it (the attributes, then the geometry as WKT).
 */
public class GeoLayerReader {

	private final QueryBundleApi api;
	private final int layer;

	public GeoLayerReader(GeoLocInfo location) {
		Properties props = new Properties();
		if (location.getUrl() != null)
			props.setProperty("queryURL", location.getUrl());
		this.api = ServiceRegistrar.get().getService(EsriClientApiProvider.class)
				.getMapServicesClientApi(new ApiContext(Locale.getDefault(), props)).getQueryBundleApi();
		this.layer = location.getLayer();
	}

	public DataModel getDataModel() {
		return EsriDataParser.dataModel(api.getLayerMetaData(layer).getFields());
	}

	/** The layer's records; the pages are fetched as the records are read (the client's page size). */
	public Iterator<Record> records() {
		final Iterator<LayerData> pages = api.getRecords(layer, 0);
		return new Iterator<Record>() {
			private Iterator<Record> page = Collections.<Record> emptyIterator();

			public boolean hasNext() {
				while (!page.hasNext() && pages.hasNext()) {
					EsriDataParser parser = new EsriDataParser();
					parser.init(pages.next());
					page = parser.iterator();
				}
				return page.hasNext();
			}

			public Record next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return page.next();
			}
		};
	}
}
