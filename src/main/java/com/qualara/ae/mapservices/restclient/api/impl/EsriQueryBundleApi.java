package com.qualara.ae.mapservices.restclient.api.impl;

import com.qualara.ae.esri.LayerData;
import com.qualara.ae.esri.LayerMetaData;
import com.qualara.ae.esri.ObjectIds;
import com.qualara.ae.esri.ServicesMetaData;
import com.qualara.ae.mapservices.restclient.api.EsriRemoteClient;
import com.qualara.ae.mapservices.restclient.api.QueryApi;
import com.qualara.ae.mapservices.restclient.api.QueryBundleApi;
import com.qualara.ae.mapservices.restclient.exception.EsriClientRequestException;
import com.qualara.ae.mapservices.restclient.i18n.Messages;
import com.qualara.ae.mapservices.restclient.utils.EsriQueryUtils;

import java.util.Iterator;

/**
 * Each single query throws EsriClientRequestException with MAP_SERVICE_QUERY_FAILED when
 * isFailedQuery flags the raw JSON, so parsing runs only on accepted responses.
 */
public class EsriQueryBundleApi implements QueryBundleApi {
    
    private QueryApi queryApi;

    public EsriQueryBundleApi(EsriRemoteClient client) {
        this.queryApi = client.getQueryApi();
    }

    public ServicesMetaData getServerMetaData() {
        String meta = this.queryApi.getServerMetaDataJson();
        if(EsriQueryUtils.isFailedQuery(meta))
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query map service metadata failure.");
        return new ServicesMetaData().fromJsonString(meta);
    }

    public LayerMetaData getLayerMetaData(int layer) {
        String meta = this.queryApi.getLayerMetaDataJson(layer);
        if(EsriQueryUtils.isFailedQuery(meta))
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query " + layer + " layer metadata failure.");
        return new LayerMetaData().fromJsonString(meta);
    }

    public LayerData getRecords(String idName, int layer, int start, int length) {
        String data = this.queryApi.getRecordsJson(idName, layer, start, length);
        if(EsriQueryUtils.isFailedQuery(data))
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query record data failure for " + idName + ", " + layer);
        return new LayerData().fromJsonString(data);
    }

    public ObjectIds getObjectIds(int layer) {
        String data = this.queryApi.getIdsJson(layer);
        if(EsriQueryUtils.isFailedQuery(data))
            throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query Object id failure for " + layer);
        return new ObjectIds().fromJsonString(data);
    }

    /**
     * The count and the object ids are fetched once, when this is called, not once per page. A
     * page of zero or less defaults to 10.
     */
    public Iterator<LayerData> getRecords(final int layer, final int page) {
        final int recCount = this.queryApi.getRecCount(layer);
        final ObjectIds objectIds = getObjectIds(layer);
        final String idName = objectIds.getObjectIdFieldName();
        final int pagination = page <= 0 ? 10 : page;
        // The windows below need the ids in ascending order, which the service does not promise.
        final java.util.List<Integer> ids = new java.util.ArrayList<Integer>(objectIds.getObjectIds());
        java.util.Collections.sort(ids);
        return new Iterator<LayerData>() {
            
            // Position in the id list of the first id of the next page.
            int i = 0;

            // Stops once i reaches recCount. A failed count of -1 yields no pages.
            public boolean hasNext() {
                return i < recCount && i < ids.size();
            }

            public LayerData next() {
                // The window runs from the id at position i up to the id at position i +
                // pagination, or past the last id on the last page, so non-contiguous ids such
                // as 1, 2, 15 still give pages of pagination records.
                int start = ids.get(i);
                int end = ids.size() > i + pagination ? ids.get(i + pagination) : ids.get(ids.size() - 1) + 1;
                String meta = EsriQueryBundleApi.this.queryApi.getRecordsJson(idName, layer, start, end - start);
                if(EsriQueryUtils.isFailedQuery(meta))
                    throw new EsriClientRequestException(Messages.MAP_SERVICE_QUERY_FAILED, "Query record data failure for " + idName + ", " + layer);
                i += pagination;
                return new LayerData().fromJsonString(meta);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
            
        };
    }

}
