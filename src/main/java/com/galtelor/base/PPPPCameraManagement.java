/*
 * Keeps one process-wide list of camera connections, each looked up by its DID string.
 * createPPPPCamera returns the existing entry for a known DID, or builds an HX or SP camera chosen
 * by the DID's first four characters. The remove methods unbind push with SharedData.XGToken and
 * drop the SP message listener for SP cameras. They then close the camera before it leaves the
 * list. The list is a plain static ArrayList with no locking.
 */
package com.galtelor.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.HXCamera;
import pribenex.camera.core.PPPPCamera;
import pribenex.camera.core.SPCamera;
import pribenex.camera.service.BridgeService;

public class PPPPCameraManagement {
	public static List<PPPPCamera> m_PPPPCameraList = new ArrayList<PPPPCamera>();

	public static void removeAll() {
		for (PPPPCamera pppp : m_PPPPCameraList) {

			// Push binding is released before closing. SP cameras also drop their SP message
			// listener.
			pppp.PPPP_BindPush(false, SharedData.XGToken);

			if (pppp.PPPP_GetCameraType() == CameraCoreDefine.CAMERA_TYPE_SP) {
				BridgeService.unRegisterSPMessageListener(pppp.m_strDID);
			}
			pppp.PPPP_Close();
		}
		// Cleared only after every camera has been closed in the loop above.
		m_PPPPCameraList.clear();
	}

	public static void removePPPPCameraByDID(String did) {
		for (PPPPCamera pppp : m_PPPPCameraList) {
			if (pppp.m_strDID.equals(did)) {

				pppp.PPPP_BindPush(false, SharedData.XGToken);

				if (pppp.PPPP_GetCameraType() == CameraCoreDefine.CAMERA_TYPE_SP) {
					BridgeService.unRegisterSPMessageListener(pppp.m_strDID);
				}
				pppp.PPPP_Close();
				// The remove inside the for-each is followed straight away by break; continuing
				// the loop after remove would throw ConcurrentModificationException.
				m_PPPPCameraList.remove(pppp);
				break;
			}
		}
	}

	/**
	 * 根据设备DID获得相应连接信息
	 * 
	 * @param did
	 * @return pppp类对象
	 */
	public static PPPPCamera getPPPPCameraByDID(String did) {
		for (PPPPCamera pppp : m_PPPPCameraList) {
			if (pppp.m_strDID.equals(did)) {
				return pppp;
			}
		}
		return null;
	}

	public static boolean isCameraExisted(String did) {
		boolean bExisted = false;
		for (PPPPCamera pppp : m_PPPPCameraList) {
			if (pppp.m_strDID.equals(did)) {
				bExisted = true;
				break;
			}
		}
		return bExisted;
	}

	public static PPPPCamera createPPPPCamera(Context context, String did, String user, String pwd) {

		// A null DID, or one shorter than four characters, yields null, because the prefix check
		// below reads four characters.
		if (did == null || did.length() < 4)
			return null;
		int nCameraType = CameraCoreDefine.CAMERA_TYPE_SP; // sp hx
		
		// A DID already in the list returns its existing camera, so repeated calls never open a
		// second connection for the same DID.
		for (PPPPCamera pppp : m_PPPPCameraList) {
			if (pppp.m_strDID.equals(did)) {
				return pppp;
			}
		}
		
		PPPPCamera pppp;
		String strPrefix = did.substring(0, 4);
		String[] HXPrefix = { "AAAA", "BBBB", "CCCC", "DDDD", "EEEE", "FFFF", "GGGG", "HHHH", "IIII", "JJJJ", "KKKK", "MMMM", "XXXX", "YYYY", "ZZZZ" };
		// Compares the whole four-character prefix, ignoring case; e.g. a DID starting "aaaa"
		// matches "AAAA" and becomes HX, while a prefix not in the table stays SP.
		for (String prefix : HXPrefix) {
			if (strPrefix.equalsIgnoreCase(prefix)) {
				nCameraType = CameraCoreDefine.CAMERA_TYPE_HX;
				break;
			}
		}

		if (nCameraType == CameraCoreDefine.CAMERA_TYPE_SP) {
			// The application context is passed so the camera does not keep a reference to the
			// caller's activity.
			pppp = new SPCamera(context.getApplicationContext(), did, user, pwd);

		} else {
			pppp = new HXCamera(context.getApplicationContext(), did, user, pwd);
		}
		m_PPPPCameraList.add(pppp);

		return pppp;
	}
}
