/*
 * Reuses the picture-mode adapter unchanged except for the row layout.
 */
package com.galtelor.adapter;

import com.galtelor.client.main.CameraFragment;

import object.secu.client.R;

/**
 * The camera list in list mode: the same rows as picture mode, in the compact list layout.
 */
public class CameraListAdapterListMode extends CameraListAdapterPicMode {

	public CameraListAdapterListMode(CameraFragment fragment) {
		super(fragment);
		// Assigned after super() so it replaces whatever layout the picture-mode constructor
		// chose.
		layoutId = R.layout.camera_list_item_list_mode;
	}
}
