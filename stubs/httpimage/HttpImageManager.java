// Stand-in for the httpimage library, which no registry serves: the members CaptureActivity calls.
package httpimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image (http or file URI) off the UI thread, keeps its bytes in the persistence and
 * shows it in the request's ImageView. A URI already stored is read from its file.
 */
public class HttpImageManager {

	private final FileSystemPersistence persistence;

	public HttpImageManager(FileSystemPersistence persistence) {
		this.persistence = persistence;
	}

	public static class LoadRequest {
		final Uri uri;
		final ImageView imageView;

		public LoadRequest(Uri uri, ImageView imageView) {
			this.uri = uri;
			this.imageView = imageView;
		}
	}

	public void loadImage(final LoadRequest request) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				String uri = request.uri.toString();
				try {
					byte[] data = persistence.load(uri);
					if (data == null) {
						data = fetch(uri);
						persistence.store(uri, data);
					}
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null)
					request.imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}

	private static byte[] fetch(String uri) throws IOException {
		try (InputStream in = new URL(uri).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}
}
