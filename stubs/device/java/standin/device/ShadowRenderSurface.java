package standin.device;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's surfaces (a device is not rebuilt here): Robolectric shadow that gives
 * each SurfaceView a StandInSurfaceHolder.
 */
@Implements(SurfaceView.class)
public class ShadowRenderSurface extends ShadowSurfaceView {
	private final StandInSurfaceHolder mHolder = new StandInSurfaceHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}
