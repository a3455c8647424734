package com.evnotro.sztjj.sjsz.bean;

/**
 * The latest version as read from the upgrade XML: version name, APK address, description and
 * the page that describes the upgrade.
 */
public class UpgradeInfo {

	private String version;
	private String url;
	private String description;
	private String updateHtml;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateHtml() {
		return updateHtml;
	}

	public void setUpdateHtml(String updateHtml) {
		this.updateHtml = updateHtml;
	}
}
