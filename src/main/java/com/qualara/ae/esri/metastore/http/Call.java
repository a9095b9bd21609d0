package com.qualara.ae.esri.metastore.http;

import com.qualara.utilities.i18n.LocException;

/**
 * One HTTP request, sent on the connection of the current QueryScope.
 */
public interface Call {
    HttpResp apply() throws LocException;
}
