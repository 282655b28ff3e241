/*
 * Mutable bean describing one category: names of its thumbnail, selected-state thumbnail and
 * poster files, its frame items and preview names, plus pack and downloaded flags. Every field
 * starts as null or false until its setter runs. Getters return the stored lists themselves, so
 * changes made through them affect this object.
 */
package com.brinono.placemyface.object;

import java.util.List;

public class CategoryItem {

	private String thumbFile;
	private String selectedThumbFile;
	private String categoryName;
	private boolean isPack;
	/**
	 * Kept as given by setFrameItems; nothing here copies the list or checks it for null.
	 */
	private List<FrameItem> frameItems;
	private List<String> previews;
	private String posterFile;
	private String dsc;
	private String def;
	private boolean isDownloaded;
	
	public List<FrameItem> getFrameItems() {
		return frameItems;
	}
	public void setFrameItems(List<FrameItem> frameItems) {
		this.frameItems = frameItems;
	}
	public String getThumbFile() {
		return thumbFile;
	}
	public void setThumbFile(String thumbFile) {
		this.thumbFile = thumbFile;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getSelectedThumbFile() {
		return selectedThumbFile;
	}
	public void setSelectedThumbFile(String selectedThumbFile) {
		this.selectedThumbFile = selectedThumbFile;
	}
	public boolean isPack() {
		return isPack;
	}
	public void setPack(boolean isPack) {
		this.isPack = isPack;
	}
	public List<String> getPreviews() {
		return previews;
	}
	public void setPreviews(List<String> previews) {
		this.previews = previews;
	}
	public String getPosterFile() {
		return posterFile;
	}
	public void setPosterFile(String posterFile) {
		this.posterFile = posterFile;
	}
	public String getDsc() {
		return dsc;
	}
	public void setDsc(String dsc) {
		this.dsc = dsc;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public String getDef() {
		return def;
	}
	public void setDef(String def) {
		this.def = def;
	}
	
	
}
