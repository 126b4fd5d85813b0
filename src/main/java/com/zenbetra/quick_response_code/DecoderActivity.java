package com.zenbetra.quick_response_code;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.pelmero.katalogGroeden.R;

/**
 * Shows the camera preview in preview_view of the subclass's layout and decodes its frames with
 * zxing off the UI thread. A decoded frame reaches handleDecode on the UI thread. onResume and
 * onPause start and stop the camera and may be called again at any time.
 */
public class DecoderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	protected View viewfinderView;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	private boolean decoding;

	@Override
	protected void onResume() {
		super.onResume();
		viewfinderView = findViewById(R.id.viewfinder_view);
		if (surfaceHolder == null) {
			surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
			surfaceHolder.addCallback(this);
		}
		if (hasSurface)
			startCamera();
		showScanner();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
	}

	protected void showScanner() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	/** Called on the UI thread with the decoded code and a picture of its frame. */
	public void handleDecode(Result rawResult, Bitmap barcode) {
	}

	/** Marks the points where zxing found the code on the frame's picture. */
	protected void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (barcode == null || points == null)
			return;
		Canvas canvas = new Canvas(barcode);
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.result_points));
		for (ResultPoint point : points) {
			if (point != null)
				canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
		}
	}

	private void startCamera() {
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			stopCamera();
		}
	}

	private void stopCamera() {
		if (camera == null)
			return;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoding)
			return;
		decoding = true;
		Camera.Size size = camera.getParameters().getPreviewSize();
		new DecodeTask(size.width, size.height).execute(data.clone());
	}

	/** Decodes one frame; a frame without a code gives no result. */
	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width, height;
		private Bitmap bitmap;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... frames) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height,
					0, 0, width, height, false);
			try {
				Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
				byte[] luminance = source.getMatrix();
				int[] pixels = new int[luminance.length];
				for (int i = 0; i < pixels.length; i++)
					pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				return result;
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			decoding = false;
			if (result != null && camera != null)
				handleDecode(result, bitmap);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopCamera();
	}
}
