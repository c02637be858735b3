package standin.device;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's surfaces (a device is not rebuilt here): a VideoView is a SurfaceView
 * and gets its StandInSurfaceHolder too.
 */
@Implements(VideoView.class)
public class ShadowVideoSurface extends ShadowRenderSurface {
}
