package com.lorvibex.fuse;

import android.view.View;

/**
 * One banner view of one ad network for one stream, as MyAdView drives it.
 */
public interface AdViewIface {
	void SetListener(MyAdViewListener listener, int listenerId);

	View GetView();

	int GetWidth();

	int GetHeight();

	Boolean Show();

	Boolean Hide();

	void Pause();

	void Resume();

	void setActive(Boolean bActive);

	void Refresh(Boolean bForce);

	Boolean IsReady();

	int GetStream();
}
