package standin.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a device surface's holder (a device is not rebuilt here). create delivers the
 * surface as the device would; lockCanvas gives a canvas over a bitmap of the surface size, or of
 * the fixed size once one is set; the fixed size and the posted frames are recorded.
 */
public class StandInSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
	public int mWidth;
	public int mHeight;
	public int mFixedWidth;
	public int mFixedHeight;
	public int mPostedFrames;

	public void create(int width, int height) {
		mWidth = width;
		mHeight = height;
		for (SurfaceHolder.Callback callback : getCallbacks())
			callback.surfaceCreated(this);
		emitSurfaceChanged(PixelFormat.RGB_565, width, height);
	}

	@Override
	public void setFixedSize(int width, int height) {
		mFixedWidth = width;
		mFixedHeight = height;
	}

	@Override
	public void setSizeFromLayout() {
		setFixedSize(0, 0);
	}

	@Override
	public Canvas lockCanvas() {
		Rect frame = getSurfaceFrame();
		return new Canvas(Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.RGB_565));
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		mPostedFrames++;
	}

	@Override
	public Rect getSurfaceFrame() {
		if (mFixedWidth != 0)
			return new Rect(0, 0, mFixedWidth, mFixedHeight);
		return new Rect(0, 0, mWidth, mHeight);
	}
}
