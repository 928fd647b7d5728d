package de.evlator.schlankfit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/** A cached entity image: the decoded bitmap of one image file. */
public class EntryDrawable extends BitmapDrawable {

	final File file;

	EntryDrawable(Resources res, Bitmap bitmap, File file) {
		super(res, bitmap);
		this.file = file;
	}
}
