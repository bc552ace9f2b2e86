package net.renvonia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	/** The image in that file, or null when there is none. */
	public static Bitmap getLocalBitmap(String path) {
		if (path == null || !new File(path).isFile())
			return null;
		return BitmapFactory.decodeFile(path);
	}
}
