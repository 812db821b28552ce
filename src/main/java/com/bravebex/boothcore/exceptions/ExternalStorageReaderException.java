/*
 * A checked exception that ImageStorage.load throws when a path decodes to no bitmap; its message
 * names the path.
 */
package com.bravebex.boothcore.exceptions;

/**
 * An image under external storage is missing or can't be decoded.
 */
public class ExternalStorageReaderException extends Exception {
	public ExternalStorageReaderException(String message) {
		super(message);
	}
}
