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
        final ObjectIds objectIds = new ObjectIds().fromJsonString(this.queryApi.getIdsJson(layer));
        final String idName = objectIds.getObjectIdFieldName();
        final int pagination = page <= 0 ? 10 : page;
        // Iteration starts at the first object id, not at position zero.
        final int firstId = (Integer)objectIds.getFistId();
        return new Iterator<LayerData>() {
            
            int i = firstId;

            // Stops once i reaches recCount. A failed count of -1 yields no pages when firstId is
            // not negative.
            public boolean hasNext() {
                return i < recCount;
            }

            public LayerData next() {
                // The window is normally pagination wide. When the id list has more than i +
                // pagination entries, it ends at the id stored at position i + pagination instead.
                // With i = 1, pagination 10 and 15 at position 11, incr is 14 and the query covers
                // ids 1 to 14.
                int incr = pagination;
                if(objectIds.getObjectIds().size() > i + pagination){
                    incr = (Integer) objectIds.getObjectIds().get(i + pagination) - i;
                }
                String meta = EsriQueryBundleApi.this.queryApi.getRecordsJson(idName, layer, i, incr);
                i += incr;
                return new LayerData().fromJsonString(meta);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
            
        };
    }

}
