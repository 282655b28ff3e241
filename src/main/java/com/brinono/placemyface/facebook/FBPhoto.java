package com.brinono.placemyface.facebook;

/**
 * Plain data holder for one Facebook photo: the URL of its picture.
 */
public class FBPhoto {

	private String url;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
