package com.qualara.ae.mapservices.restclient.exception;

import com.qualara.ae.mapservices.restclient.i18n.Messages;
import com.qualara.utilities.i18n.LocException;

/**
 * A map-service request that failed or was answered with an error.
 */
public class EsriClientRequestException extends LocException {

  private static final long serialVersionUID = 1L;

  public EsriClientRequestException(Messages msg, String detail) {
    super(msg, detail);
  }

  public EsriClientRequestException(Messages msg, String detail, Throwable cause) {
    super(msg, cause, detail);
  }
}
