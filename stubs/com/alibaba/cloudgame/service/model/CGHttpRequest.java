package com.alibaba.cloudgame.service.model;

import java.util.Map;

/**
 * Stand-in for the host SDK's API request: the API name and version, the HTTP method and the
 * request parameters.
 */
public class CGHttpRequest {
    public String apiName;
    public String version;
    public String method;
    public Map<String, String> parameters;
}
