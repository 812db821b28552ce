/*
 * A checked exception that ImageStorage.save throws when creating the folder, compressing or
 * writing the file fails.
 */
package com.bravebex.boothcore.exceptions;

/**
 * An image can't be written under external storage.
 */
public class ExternalStorageWriterException extends Exception {
	public ExternalStorageWriterException(String message) {
		super(message);
	}
}
