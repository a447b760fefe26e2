package com.melbera.fakecallfree.model;

/**
 * One sound listed in CustomAudioDialog: its display name and the file path it plays from.
 */
public class Audio {

	private String name;
	/**
	 * Holds the file path a sound plays from, such as /sdcard/song.mp3.
	 */
	private String uri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
