package com.qualara.ae.mapservices.restclient.api;

import com.qualara.utilities.config.Config;

import java.util.Locale;
import java.util.Properties;

/**
 * What a client is built from: the caller's locale and the properties naming the map service
 * (queryURL, the service's base address, e.g. http://localhost:8399/arcgis/rest/services/x/MapServer).
 * Without queryURL the setting esri.mapservice.url gives it.
 */
public class ApiContext {

  private final Locale locale;

  private final Properties properties;

  public ApiContext(Locale locale, Properties properties) {
    this.locale = locale;
    Properties defaults = new Properties();
    String url = Config.getString("esri.mapservice.url");
    if (url != null)
      defaults.setProperty("queryURL", url);
    this.properties = new Properties(defaults);
    if (properties != null)
      this.properties.putAll(properties);
  }

  public Locale getLocale() {
    return locale;
  }

  public Properties getProperties() {
    return properties;
  }
}
