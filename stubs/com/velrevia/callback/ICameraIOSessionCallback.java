/*
 * Stand-in for the session callback of the maker's HX camera SDK: HiCamera reports its session
 * state (0 disconnected, 1 connecting, 3 wrong user/password, 4 logged in) and the answers to
 * sendIOCtrl (command code, payload, 0 = done / non-zero = refused) through it, on its own thread.
 */
package com.velrevia.callback;

import com.velrevia.control.HiCamera;

public interface ICameraIOSessionCallback {

	void receiveSessionState(HiCamera camera, int state);

	void receiveIOCtrlData(HiCamera camera, int command, byte[] data, int type);
}
