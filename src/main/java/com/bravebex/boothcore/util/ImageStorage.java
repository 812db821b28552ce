/*
 * Saves bitmaps into a directory, creating it when needed, and loads them back by full path. Each
 * failure becomes a checked exception rather than a false or null result.
 */
package com.bravebex.boothcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes images under external storage. Directories end in "/".
 */
public class ImageStorage {

	public static void save(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format, int quality) throws ExternalStorageWriterException {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new ExternalStorageWriterException("cannot create " + dir);
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			// A false compress result throws from inside the try and is not rewrapped, because the
			// catch takes only IOException.
			if (!bitmap.compress(format, quality, out))
				throw new ExternalStorageWriterException("cannot compress " + name);
		}
		catch (IOException e) {
			// This also covers a failure to open or close the file.
			throw new ExternalStorageWriterException("cannot write " + dir + name + ": " + e.getMessage());
		}
	}

	public static Bitmap load(String path) throws ExternalStorageReaderException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			throw new ExternalStorageReaderException("cannot read " + path);
		return bitmap;
	}
}
