/*
 * Stand-in for the play-state callback of the maker's HX camera SDK: HiCamera reports a live or
 * SD-card playback start (state 0, with the frame width and height) or a playback end (state 1),
 * and during playback the played position as milliseconds of the camera's day.
 */
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraPlayStateCallback {

	void callbackState(HiCamera camera, int state, int width, int height);

	void callbackPlayUTC(HiCamera camera, int timestamp);
}
