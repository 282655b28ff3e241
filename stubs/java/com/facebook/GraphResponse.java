// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final GraphRequest request;
	private final JSONObject json;

	GraphResponse(GraphRequest request, JSONObject json) {
		this.request = request;
		this.json = json;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	public GraphRequest getRequest() {
		return request;
	}
}
