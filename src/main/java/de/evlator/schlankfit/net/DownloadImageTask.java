/*
 * Downloads a file into a temporary file and, on success, moves it to the path given as the second
 * task parameter. Each reroll after a read error deletes the temporary file, so the next stream
 * starts from an empty new file.
 */
package de.evlator.schlankfit.net;

import de.evlator.schlankfit.util.FileManager;
import de.evlator.schlankfit.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class DownloadImageTask extends AbstractDownloadTask<File>
{
	/**
	 * Shared between getOutputStream, processResult and discardOutputStream; null means no
	 * temporary file exists.
	 */
	private File aTmpFile;

	public DownloadImageTask(NetworkCallback<File> callback) {
		super(callback);
	}

	@Override
	protected File processResult(OutputStream dos, String... urls) throws IOException {
		dos.close();
		final File aTgtFile = new File(urls[1]);
		// urls[1] is the target path that executeTask places after the URL.
		FileManager.move(aTmpFile, aTgtFile, true);
		return aTgtFile;
	}

	@Override
	protected OutputStream getOutputStream(int length)
	{
		// A file that is still present is reused, and opening a FileOutputStream on it truncates
		// it.
		if (aTmpFile == null)
		{
			aTmpFile = FileManager.getInstance().createTempFile();
		}
		FileOutputStream dos;
		try
		{
			dos = new FileOutputStream(aTmpFile);
			// With -1 the file is left at the length the stream opened it with.
			if (length != -1) {
				try {
					dos.getChannel().truncate(length);
				}
				catch (IOException e) {
					Log.e(this, e);
				}
			}
		}
		catch (IOException e)
		{
			Log.e(this, e);
			// On failure the caller gets null and no temporary file is kept.
			dos = null;
			aTmpFile = null;
		}
		return dos;
	}

	@Override
	protected void discardOutputStream(OutputStream dos)
	{
		try
		{
			dos.close();
		}
		catch (IOException e)
		{
			Log.e(this, e);
		}
		if (aTmpFile != null)
		{
			aTmpFile.delete();
			aTmpFile = null;
		}
	}
}
