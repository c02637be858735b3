package com.lorvibex.fuse;

/**
 * Load results of a banner view; id is the listener id the view was given, stream its stream.
 */
public interface MyAdViewListener {
	void AdReturned(int id, int stream);

	void AdFailed(int id, int stream);
}
