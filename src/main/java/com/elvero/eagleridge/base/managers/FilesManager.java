/*
 * Wraps reads and writes of files in the app's private files directory: Java object serialization,
 * PNG bitmaps and plain text. The static helpers are package-private and are called by the data
 * managers in this package, which choose the file names. They never throw; failure shows up as a
 * null result or only as a log entry. saveTextToFile is an instance method and returns a file URI
 * string for the file it wrote.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FilesManager {

	/**
	 * Returns null only when fileName or text is null. On an I/O error the stack trace is printed
	 * and the URI is still returned. The stream is opened without append, so old content is
	 * replaced by text followed by CRLF.
	 */
	public String saveTextToFile(Context context, String fileName, String text) {
		if (fileName == null || text == null)
			return null;
		File path = context.getFilesDir();
		File filePath = new File(path, fileName);
		
		try {
			if (!filePath.exists()) {
				filePath.createNewFile();
			}
			try (Writer output = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(
									filePath.getPath()), "UTF8"))) {
				output.append(text).append("\r\n");
				output.flush();
			}
    	} catch ( IOException e) {
    		e.printStackTrace();
    	}
    	return String.format("file://%s", filePath.getAbsolutePath());
	}


    /**
     * Returns null when the file doesn't exist. A file that exists but can't be decoded as an
     * image also gives null, from decodeStream.
     */
    static Bitmap decompressBitmap(Context c, String fileName) {
        Bitmap b = null;
        FileInputStream input = null;
        try {
			input = c.openFileInput(fileName);
			b = BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
        	Log.d("FilesManager", "deserializeObject: file not found: " + fileName);
			return null;
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.d("FilesManager", "deserializeObject: file=" + fileName, ex);
		}
		finally {
			// Close errors are ignored so they can't replace the result already decoded.
			try {
				if (input != null)
					input.close();
			} catch (Throwable ex) {
			}
		}
        return b;
    }

    /**
     * Writes a lossless PNG and replaces any old file; Android ignores the quality argument for
     * PNG. A null bitmap or a write error is caught and only logged.
     */
    static void compressBitmap(Context c, Bitmap b, String fileName) {
        FileOutputStream output = null;
        try {
			output = c.openFileOutput(fileName, Context.MODE_PRIVATE);
			b.compress(Bitmap.CompressFormat.PNG, 100, output);
	        output.flush();
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.d("FilesManager", "compressBitmap:" + fileName, ex);
		}
		finally {
			try {
				if (output != null)
					output.close();
			} catch (Throwable ex) {
			}
		}
    }

	/**
	 * MODE_PRIVATE replaces any existing file. Every failure, including a non-Serializable object, is
	 * logged and swallowed. A write that fails midway may leave a partial file, which
	 * deserializeObject then returns as null.
	 */
	static void serializeObject(Context c, Object object, String fileName) {
        FileOutputStream outputStream = null;
        try {
			outputStream = c.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = null;
			try {
				// Closing objectOutputStream also closes outputStream, so the second close in the
				// outer finally has nothing left to do.
				objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(object);
			}
			finally {
				try {
					if (objectOutputStream != null) {
						objectOutputStream.close();
					}
				} catch (Throwable ex) {
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.d("FilesManager", "serializeObject:" + object, ex);
		}
		finally {
			try {
				if(outputStream != null) {
					outputStream.close();
				}
			} catch (Throwable ex) {
			}
		}
	}    

	/**
	 * Returns the stored object, or null when the file is missing, unreadable or holds a class
	 * that can't be loaded. Null also comes back when null was stored, so callers can't tell these
	 * cases apart.
	 */
	static Object deserializeObject(Context c, String fileName) {
        Object ret = null;
        FileInputStream inputStream = null;
        try {
			inputStream = c.openFileInput(fileName);
        	ObjectInputStream objectInputStream = null;
        	try {
        		objectInputStream = new ObjectInputStream(inputStream);
        		ret = objectInputStream.readObject();
        	}
        	finally {
        		try {
        			if (objectInputStream != null) {
        				objectInputStream.close();
        			}
        		} catch (Throwable ex) {
        		}
        	}
		} catch (FileNotFoundException e) {
			Log.d("FilesManager", "deserializeObject: file not found: " + fileName);
			return null;
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.d("FilesManager", "deserializeObject: file=" + fileName, ex);
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable ex) {
			}
		}
        return ret;
	}
}
