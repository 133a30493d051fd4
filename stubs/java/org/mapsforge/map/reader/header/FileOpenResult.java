package org.mapsforge.map.reader.header;

/**
 * Stand-in for the mapsforge 0.3 class of the same name: the outcome of opening a map file.
 */
public class FileOpenResult {
	public static final FileOpenResult SUCCESS = new FileOpenResult(null);

	private final String errorMessage;

	/**
	 * @param errorMessage why the file could not be opened, or null for success.
	 */
	public FileOpenResult(String errorMessage) {
		// Null means success here; mapsforge rejects null with IllegalArgumentException.
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {
		return this.errorMessage == null;
	}
}
