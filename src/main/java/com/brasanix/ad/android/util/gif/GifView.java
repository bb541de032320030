package com.brasanix.ad.android.util.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays a GIF. The frames come from android.graphics.Movie; where the platform
 * decodes no Movie from the stream, the GIF's first frame shows as a still image.
 */
public class GifView extends ImageView {

	public interface GifViewListener {
		/**
		 * Called once the image given to setGifImage is decoded, or could not be.
		 */
		void done(boolean isError);

		void onSingleTap(MotionEvent e);
	}

	/**
	 * How setGifImage decodes: SYNC_DECODER decodes on the caller's thread before it returns.
	 */
	public enum GifImageType {
		SYNC_DECODER
	}

	/**
	 * The decoded GIF; width and height are its size in pixels.
	 */
	public static class GifDecoder {
		public int width;
		public int height;
		private Movie movie;
	}

	private static final int FRAME_DELAY = 100;

	private GifDecoder gifDecoder;
	private GifViewListener listener;
	private GifImageType imageType = GifImageType.SYNC_DECODER;
	private Bitmap shown;
	private Canvas frameCanvas;
	private long start;
	private GestureDetector gestureDetector;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			drawFrame();
		}
	};

	public GifView(Context context) {
		super(context);
		init(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null) {
					listener.onSingleTap(e);
				}
				return true;
			}
		});
	}

	public void setGifViewListener(GifViewListener listener) {
		this.listener = listener;
	}

	public void setGifImageType(GifImageType imageType) {
		this.imageType = imageType;
	}

	public GifDecoder getGifDecoder() {
		return gifDecoder;
	}

	/**
	 * Decodes the stream, shows it and closes it, then tells the listener.
	 */
	public void setGifImage(InputStream is) {
		free();
		boolean isError = true;
		try {
			byte[] data = readAll(is);
			Movie movie = Movie.decodeByteArray(data, 0, data.length);
			GifDecoder decoder = new GifDecoder();
			if (movie != null && movie.width() > 0 && movie.height() > 0) {
				decoder.movie = movie;
				decoder.width = movie.width();
				decoder.height = movie.height();
				shown = Bitmap.createBitmap(decoder.width, decoder.height, Bitmap.Config.ARGB_8888);
				frameCanvas = new Canvas(shown);
			} else {
				shown = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (shown != null) {
					decoder.width = shown.getWidth();
					decoder.height = shown.getHeight();
				}
			}
			if (shown != null) {
				gifDecoder = decoder;
				start = SystemClock.uptimeMillis();
				setImageBitmap(shown);
				drawFrame();
				isError = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			listener.done(isError);
		}
	}

	/**
	 * Fits the image in the view. The four-argument form also bounds it, as the ad images are:
	 * at most the screen width divided by scale, and maxHeight pixels high; enlarge lets a
	 * smaller image grow to that.
	 */
	public void setIsLikeScreen(boolean isLikeScreen) {
		setScaleType(isLikeScreen ? ScaleType.FIT_CENTER : ScaleType.CENTER);
	}

	public void setIsLikeScreen(boolean isLikeScreen, boolean enlarge, int scale, int maxHeight) {
		setScaleType(!isLikeScreen ? ScaleType.CENTER : enlarge ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
		setAdjustViewBounds(true);
		setMaxWidth(getResources().getDisplayMetrics().widthPixels / Math.max(scale, 1));
		setMaxHeight(maxHeight);
	}

	/**
	 * Stops the animation and releases the frames.
	 */
	public void free() {
		removeCallbacks(nextFrame);
		setImageDrawable(null);
		if (shown != null) {
			shown.recycle();
			shown = null;
		}
		frameCanvas = null;
		gifDecoder = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event) || listener != null;
	}

	private void drawFrame() {
		Movie movie = gifDecoder == null ? null : gifDecoder.movie;
		if (movie == null) {
			return;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
		shown.eraseColor(Color.TRANSPARENT);
		movie.draw(frameCanvas, 0, 0);
		invalidate();
		if (duration > 0) {
			postDelayed(nextFrame, FRAME_DELAY);
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
