package com.solvolia.cox.tvconnect.Guide.FullTVGuide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches images on disk by source id and decodes them into ImageViews, on a five-thread pool or
 * through AsyncTasks.
 */
public class NDSImageCache {
	private File cacheDir;

	ExecutorService executorService;

	private static NDSImageCache imageCache = null;

	/**
	 * Lazy singleton without synchronization; two threads calling at the same moment may create
	 * two instances.
	 */
	public static NDSImageCache getInstance(Context context) {
		if (imageCache == null) {
			imageCache = new NDSImageCache(context);
		}
		return imageCache;
	}

	public NDSImageCache(Context context) {
		// if sd card does not exist, use the application phone's cache
		// otherwise create a folder in the sd card from this app only
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "data/ImageCache");
		} else {
			cacheDir = context.getCacheDir();
		}

		// if the cacheDir does not yet exists, create it for storing images
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			boolean result = cacheDir.mkdir();
			Log.d("CTVC", "Cache DIR was not there so creating." + cacheDir);
			Log.d("CTVC", "DIR creation status. " + result);
		}

		// fixed pool of download threads
		executorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * this will display an image in the imageview from the url, it will check
	 * if the cache dir already has this image if so, it will use the cached
	 * image, otherwise it will download it from the web
	 */
	public void displayImage(String url, String sourceId, ImageView imageView) {
		displayImage(url, sourceId, imageView, true);
	}

	public void displayImage(String url, String sourceId, ImageView imageView,
			boolean scaling) {
		// getFile creates an empty file when none exists, so a miss decodes an empty file to null
		// and starts the download.
		File f = getFile(sourceId);

		// retrieve existing bitmap
		Bitmap b = decodeFile(f, scaling);

		if (b != null) {
			// show original image
			imageView.setImageBitmap(b);
		} else {
			// queue the download (thus we provide the asynchronous functionality
			// here)
			ImageDownloader id = new ImageDownloader(url, sourceId, imageView, scaling);
			executorService.submit(id);
		}
	}

	
	/**
	 * this will display an image in the imageview from the url, it will check
	 * if the cache dir already has this image if so, it will use the cached
	 * image, otherwise it will download it from the web
	 */
	public void displayImageAsync(String url, String sourceId,
			ImageView imageView) {
		displayImageAsync(url, sourceId, imageView, true);
	}

	/**
	 * this will display an image in the imageview from the url, it will check
	 * if the cache dir already has this image if so, it will use the cached
	 * image, otherwise it will download it from the web
	 * @param scaling True if the image decoded needs to be scaled (used for thumbnails)
	 */
	public void displayImageAsync(String url, String sourceId,
			ImageView imageView, boolean scaling) {
		File f = new File(cacheDir, sourceId);

		// Only an existing file with content counts as cached here; an empty file left behind by
		// getFile is downloaded again.
		if (f.exists() && f.length() > 0) {
			DecodeBitmapTask task = new DecodeBitmapTask(f, imageView, scaling);
			task.execute();
		} else {
			// queue the download (thus we provide the asynchronous
			// functionality
			// here)
			DownloadBitmapTask task = new DownloadBitmapTask(f, url, imageView, scaling);
			task.execute();
		}
	}

	private File getFile(String filename) {
		File f = new File(cacheDir, filename);
		if (!f.exists()) {
			try {
				boolean result = f.createNewFile();
				Log.d("CTVC", "File creation was a success " + result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	/**
	 * Copies in 1 KB chunks until end of stream. Read and write errors are passed on, so the caller
	 * drops the partial file; only the input stream is closed.
	 */
	void saveFile(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, bytes.length);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			// a failed copy leaves whatever was written so far, for the caller to delete
			throw ex;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	private Bitmap downloadBitmap(String url, String fileName, boolean scaling) {
		File f = getFile(fileName);
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// 30 second connect and read timeouts; any failure returns null and deletes the cache
			// file, so the next display downloads it again.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			saveFile(is, os);
			os.close();

			// now that the image is downloaded, go to the newly downloaded
			// image
			return decodeFile(f, scaling);
		} catch (Throwable ex) {
			ex.printStackTrace();
			f.delete();
			return null;
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded, including when it is empty.
	 */
	private Bitmap decodeFile(File f, boolean scaling) {
		FileInputStream fis = null;
		try {
			Bitmap bitmap;
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			if (scaling) {
				// minimum size of the scaled image
				int IMAGE_W = 70;
				int IMAGE_H = 70;
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);

				// Find the correct scale value. It should be the power of 2.
				int width_tmp = o.outWidth, height_tmp = o.outHeight;

				int scale = 1;
				while (true) {
					if (width_tmp / 2 < IMAGE_W || height_tmp / 2 < IMAGE_H) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}

				// decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(fis, null, o2);
			} else {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			}
			return bitmap;
		} catch (FileNotFoundException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	class ImageDisplayer implements Runnable {
		ImageView iv;
		Bitmap bitmap;

		public ImageDisplayer(ImageView iv, Bitmap bmp) {
			bitmap = bmp;
			this.iv = iv;
		}

		public void run() {
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
		}
	}

	class ImageDownloader implements Runnable {
		String url;
		ImageView iv;
		String fileName;
		boolean scaling;
		
		ImageDownloader(String url, String sourceId, ImageView iv, boolean scaling) {
			this.url = url;
			this.iv = iv;
			this.fileName = sourceId;
			this.scaling = scaling;
		}

		public void run() {
			Bitmap bmp = downloadBitmap(url, fileName, scaling);
			ImageDisplayer id = new ImageDisplayer(iv, bmp);
			// Assumes the view's context is an Activity, because the bitmap has to be set on the
			// UI thread.
			Activity a = (Activity) iv.getContext();
			a.runOnUiThread(id);
		}
	}
	class DownloadBitmapTask extends AsyncTask<Void, Void, File> {
		private final File file;
		private final ImageView imageView;
		private final String url;
		private boolean scaling;

		public DownloadBitmapTask(File f, String url, ImageView imageView, boolean scaling) {
			file = f;
			this.imageView = imageView;
			this.url = url;
			this.scaling = scaling;
			Log.d("IMAGE CACHE DOWNLOAD", "START DOWNLOAD: " + new Date().toString());
		}

		@Override
		protected File doInBackground(Void... params) {
			// download the image into the cache file
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				saveFile(is, os);
				os.close();

				// now that the image is downloaded, hand over the newly
				// downloaded file
				return file;
			} catch (Throwable ex) {
				ex.printStackTrace();
				file.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File downloadedFile) {
			// A failed download gives null and nothing is shown; the view keeps its previous
			// image.
			if (downloadedFile != null) {
				DecodeBitmapTask task = new DecodeBitmapTask(downloadedFile, imageView, scaling);
				task.execute();
				Log.d("IMAGE CACHE DOWNLOAD", "STOP DOWNLOAD: " + new Date().toString());
			}
		}
	}

	/**
	 * Decodes off the UI thread and sets the bitmap in onPostExecute, which runs on the UI thread.
	 */
	class DecodeBitmapTask extends AsyncTask<Void, Void, Bitmap> {
		private final File file;
		private final ImageView imageView;
		private FileInputStream fis = null;
		private boolean scaling;

		public DecodeBitmapTask(File f, ImageView imageView, boolean scaling) {
			file = f;
			this.imageView = imageView;
			this.scaling = scaling;
			Log.d("IMAGE CACHE DECODE", "START DECODE: " + new Date().toString());
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				Bitmap bitmap;
				// decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				if (scaling) {
					// minimum size of the scaled image
					int IMAGE_W = 70;
					int IMAGE_H = 70;
					o.inJustDecodeBounds = true;
					fis = new FileInputStream(file);
					BitmapFactory.decodeStream(fis, null, o);
					// Bounds decoding reads the stream once; a new stream is opened for the real
					// decode.
					fis.close();

					// Find the correct scale value. It should be the power of 2.
					int width_tmp = o.outWidth, height_tmp = o.outHeight;

					int scale = 1;
					while (true) {
						if (width_tmp / 2 < IMAGE_W || height_tmp / 2 < IMAGE_H) {
							break;
						}
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}

					// decode with inSampleSize
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis, null, o2);
				} else {
					fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis, null, o);
				}
				return bitmap;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				Log.d("IMAGE CACHE DECODE", "STOP DECODE | DISPLAY: " + new Date().toString());
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
