package com.brinono.placemyface.facebook;

/**
 * Plain data holder for one Facebook album: its id, name, photo count, and its cover's id and URL.
 */
public class FBAlbum {

	private int count;
	private String coverPhotoId;
	private String name;
	private String albumId;
	private String coverPhoto;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getCoverPhotoId() {
		return coverPhotoId;
	}
	public void setCoverPhotoId(String coverPhotoId) {
		this.coverPhotoId = coverPhotoId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getCoverPhoto() {
		return coverPhoto;
	}
	public void setCoverPhoto(String coverPhoto) {
		this.coverPhoto = coverPhoto;
	}
}
