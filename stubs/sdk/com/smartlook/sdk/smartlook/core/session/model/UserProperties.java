// Stand-in for the Smartlook session-recording SDK (see com/smartlook/sdk/smartlook/Smartlook.java).
package com.smartlook.sdk.smartlook.core.session.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores values as their String.valueOf text, in first-put order.
 */
public class UserProperties {
  private final Map<String, String> properties = new LinkedHashMap<>();

  public UserProperties put(String key, Object value) {
    properties.put(key, String.valueOf(value));
    return this;
  }

  public Map<String, String> getProperties() {
    return properties;
  }
}
