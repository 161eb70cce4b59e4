/*
 * Saves, loads, downloads and deletes bitmaps kept as named files in the app's private files
 * directory. Saves and downloads run on AsyncTask workers and report through listener callbacks on
 * the main thread. loadBitmap and deleteImage work synchronously on the caller's thread. A file
 * written by saveImage or saveImageFromURL is read back with loadBitmap under the same name. The
 * singleton from getInstance holds no state, since all file work is in static methods.
 */
package com.elvero.eagleridge.base.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImagesManager {
	private static volatile ImagesManager instance;
	
	/**
	 * Lazily creates the instance with double-checked locking; init does nothing.
	 */
	public static ImagesManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MobiCookieManager.class) {
				if (instance == null) {
					instance = new ImagesManager();
					instance.init(context);
				}
			}
		}
		return instance;
	}
	
	private void init(Context context) {
		
	}

    /***********************************
     *  Images
     ***********************************
     */


	/**
	 * this method can used to load single image from URL
	 * no need to use Async task right after it
	 */
    public static boolean saveImageFromURL(Context context, String imageURL, OnDownloadImageListener listener) throws MalformedURLException {
		if (imageURL == null || imageURL.isEmpty())
			return false;
    	// Takes the text after the last slash, so a path ending in /img/a.png gives a.png, and
    	// anything after it, such as a query string, stays in the name. With no slash the whole
    	// string is used, and a trailing slash gives an empty name and false.
    	String filename = imageURL.substring(imageURL.lastIndexOf('/') + 1);
    	if (filename == null || filename.length() <= 0)
    		return false;

    	// The download runs on an AsyncTask and saves the image under filename. True only means it
    	// was started. The bitmap, or null on failure, arrives later through
    	// onDownloadImageCompleted on the main thread.
    	new DownloadImage(context, filename, listener)
				.execute(imageURL);
		
		return true;
    }

	/**
	 * save image to a local storage
	 */
	public static void saveImage(Context context, Bitmap bmp, String imageName, OnSaveImageListener listener) {
		// Null input returns without starting a task, so the listener gets no callback at all.
		if (bmp == null || imageName == null)
			return;
	  new SaveImageTask(context, imageName, listener)
				.execute(bmp);
	}


	/**
	 * remove image from local storage
	 */
	public static boolean deleteImage(Context context, String imageName) {
		if (context == null || imageName == null || imageName.length() <= 0)
			return false;

		File path = context.getFilesDir();
		File filePath = new File(path, imageName);

		// False when the file is absent or couldn't be deleted.
		return filePath.delete();
	}

	/**
	 * load bitmap from local storage
	 */
	public static Bitmap loadBitmap(Context context, String imageName) {
		if (imageName == null || imageName.length() <= 0)
			return null;
		Bitmap bitmap = null;

		try {
			// A missing file is logged and null is returned. A file that can't be decoded as an
			// image also yields null.
			FileInputStream fis = context.openFileInput(imageName);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();

		} catch (FileNotFoundException e) {
			Log.d("ImagesManager", "file not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("ImagesManager", "io exception");
			e.printStackTrace();
		}


		return bitmap;
	}


	/**
	 * Background writer: doInBackground compresses the first bitmap passed to execute as PNG into
	 * mImageName, replacing any old file. onPostExecute then hands the success flag to the
	 * listener on the main thread.
	 */
	private static class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

		String mImageName;
		Context mContext;

		OnSaveImageListener mListener;

		SaveImageTask(Context context, String imageName, OnSaveImageListener listener) {
			mContext = context;
			mImageName = imageName;

			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Bitmap... bitmaps) {
			Bitmap bmp = bitmaps[0];

			try {
				FileOutputStream out = mContext.openFileOutput(mImageName, Context.MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				return true;

			} catch (Exception e) {
				Log.e("saveToInternalStorage()", e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mListener != null) {
				mListener.onSaveImageCompleted(result);
			}
		}
	}

	public interface OnSaveImageListener {
		void onSaveImageCompleted(boolean isSucceeded);
	}

	/**
	 * On a worker thread, fetches params[0] over the network and decodes it. A decodable result is
	 * stored through FilesManager.compressBitmap, and the bitmap is handed to onPostExecute.
	 */
	private static class DownloadImage extends AsyncTask<String, Void, Bitmap> {


		private Context mContext;
		private String mImageName;
		private OnDownloadImageListener mListener;

		public DownloadImage(Context context, String imageName, OnDownloadImageListener listener) {
			mContext = context;
			mImageName = imageName;
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String urlDisplay = params[0];
			Bitmap bitmapImage;
			try (InputStream inputStream = new URL(urlDisplay).openStream()) {
				bitmapImage = BitmapFactory.decodeStream(inputStream);
				// Stored under the name taken from the URL, where loadBitmap finds it.
				if (bitmapImage != null) {
					// compressBitmap only logs a failed write, so the listener can receive a
					// bitmap that was not stored.
					FilesManager.compressBitmap(mContext, bitmapImage, mImageName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network errors and an undecodable response both end as a null bitmap passed to
				// onDownloadImageCompleted.
				bitmapImage = null;
			}

            return bitmapImage;
		}

        @Override
		protected void onPostExecute(Bitmap result) {

			if (mListener != null) {
				mListener.onDownloadImageCompleted(result);
			}
		}
	}

    public interface OnDownloadImageListener {
        void onDownloadImageCompleted(Bitmap newImage);
        void onDownloadImageFailed(String error);
    }

	
}
