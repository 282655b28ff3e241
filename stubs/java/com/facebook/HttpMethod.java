// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
