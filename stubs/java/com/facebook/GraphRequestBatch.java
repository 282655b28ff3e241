// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {

	private final List<GraphRequest> requests = new ArrayList<GraphRequest>();

	public boolean add(GraphRequest request) {
		return requests.add(request);
	}

	public List<GraphResponse> executeAndWait() {
		List<GraphResponse> responses = new ArrayList<GraphResponse>();
		for (GraphRequest request : requests) {
			responses.add(request.executeAndWait());
		}
		return responses;
	}
}
