/*
 * Keeps a process-wide static list of camera records, with lookups and updates keyed by the device
 * ID string. It also has helpers for snapshot bitmaps, JPEG recompression, version parsing and
 * permission checks. Each camera method scans the shared arrayList in order and acts on the first
 * entry whose ID matches, so each ID is expected once, which addCamera enforces. Snapshots live on
 * external storage as IP_CAMERA/PICID/<id>.jpg: saveBmpToSDcard writes that file, getBmpByDID
 * reads it, and initCameraBmp loads it into the matching record.
 */
package com.galtelor.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.galtelor.bean.CameraParamsBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pribenex.camera.core.CameraCoreDefine;

public class SystemValue {
	// 记录保存摄像头数据
	public static ArrayList<CameraParamsBean> arrayList = new ArrayList<CameraParamsBean>();
	/** 获取摄像头数量 **/
	public static int getCount() {
		return arrayList.size();
	}

	/** 删除全部摄像头 **/
	public static void clearCameraList() {
		arrayList.clear();
	}

	/** 获取某个摄像头 **/
	public static CameraParamsBean getCameraItem(int position) {
		// Returns null for a position at or past the end, e.g. position 3 when three cameras are
		// stored.
		if (position >= arrayList.size() )
			return null;
		return arrayList.get(position);
	}

	/** 获取摄像头通过did **/
	public static CameraParamsBean getCameraItemByDID(String did) {
		// Only the first matching ID is returned; null when no entry matches.
		int count = arrayList.size();
		CameraParamsBean params;
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (strDid.equals(did))
				return params;
		}
		return null;
	}

	/** camera did is existed or not **/
	private static boolean isCameraExisted(String did) {
		int count = arrayList.size();
		CameraParamsBean params;
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (strDid.equals(did))
				return true;
		}
		return false;
	}

	/** update camera's mode in the arraylist **/
	public static boolean updateCameraMode(String did, int mode) {
		for (CameraParamsBean arrItem : arrayList) {
			String strDid = arrItem.getDid();
			if (strDid.equals(did)) {
				arrItem.setMode(mode);
				return true;
			}
		}
		return false;
	}

	/** 添加摄像头 **/
	public static boolean addCamera(String name, String did, String user,
			String pwd, int subid) {
		// A duplicate ID leaves the list unchanged and returns false. New records start without
		// authority, with status and mode unknown, and go at the end of the list.
		boolean result = false;
		// if not exist
		if (isCameraExisted(did) == false) {
			CameraParamsBean cameraItem = new CameraParamsBean();
			cameraItem.setAuthority(false);
			cameraItem.setName(name);
			cameraItem.setDid(did);
			cameraItem.setUser(user);
			cameraItem.setPwd(pwd);
			cameraItem.setSubID(subid);
			cameraItem.setStatus(CameraCoreDefine.PPPP_STATUS_UNKNOWN);
			cameraItem.setMode(CameraCoreDefine.PPPP_MODE_UNKNOWN);
			arrayList.add(cameraItem);
			result = true;
		}
		return result;
	}

	/** 删除某个摄像头通过did **/
	public static boolean delCamera(String did) {
		CameraParamsBean params;
		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (strDid.equals(did)) {
				// Returning right after remove keeps the loop's cached count from indexing past
				// the shortened list.
				arrayList.remove(i);
				return true;
			}
		}
		return false;
	}

	/** 编辑摄像头信息 **/
	public static boolean updateCamera(String old_did, String name, String did,
			String user, String pwd) {
		CameraParamsBean params;
		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			// The ID itself may be replaced here; status drops back to unknown, while mode, sub
			// ID, picture and selection keep their values.
			if (old_did.equals(strDid)) {
				params.setName(name);
				params.setDid(did);
				params.setUser(user);
				params.setPwd(pwd);
				params.setStatus(CameraCoreDefine.PPPP_STATUS_UNKNOWN);

				return true;
			}
		}
		return false;
	}

	// 更新摄像头图片
	public static boolean updateCameraImage(String did, Bitmap bmp) {
		CameraParamsBean params;

		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (strDid.equals(did)) {
				params.setBmp(bmp);
				return true;
			}
		}
		return false;
	}

	// 修改摄像头状态
	public static boolean updateCameraStatus(String did, int status) {
		CameraParamsBean params;

		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (did.equals(strDid)) {
				// a camera with an invalid user or password is not switched to disconnected
				if(!(params.getStatus() == CameraCoreDefine.PPPP_STATUS_INVALID_USER_PWD 
						&& status == CameraCoreDefine.PPPP_STATUS_DISCONNECT))
				{
					params.setStatus(status);
				}

				// True means the ID was found, even when the check above kept the old status.
				return true;
			}
		}
		return false;
	}

	public static boolean updateSubid(String did, int subid) {
		CameraParamsBean params;

		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			params = arrayList.get(i);
			String strDid = params.getDid();
			if (did.equals(strDid)) {
				params.setSubID(subid);

				return true;
			}
		}
		return false;
	}

	// Camera Select.....
	public static void selectAll(boolean flag) {
		for (CameraParamsBean param : arrayList) {
			param.setSelected(true);
		}
	}

	public static void reverseSelect(boolean flag) {

		int count = arrayList.size();
		for (int i = 0; i < count; i++) {
			CameraParamsBean cam = arrayList.get(i);

			// Flips each selection: cameras selected, unselected, selected become unselected,
			// selected, unselected.
			boolean isSelect = cam.isSelected();
			if (isSelect) {
				cam.setSelected(false);
			} else {
				cam.setSelected(true);
			}
		}
	}

	public static ArrayList<String> getSelectedCamera() {
		// Holds the IDs of selected cameras in list order; empty when none is selected.
		ArrayList<String> selCamera = new ArrayList<String>();
		String did;
		for (CameraParamsBean param : arrayList) {
			boolean bSelect = param.isSelected();
			did = param.getDid();
			if (bSelect) {
				selCamera.add(did);
			}
		}
		return selCamera;
	}

	// Bitmap ......
	public static void initCameraBmp(String did) {
		// When no picture file exists or it can't be decoded, the camera keeps its previous
		// bitmap.
		Bitmap bmp = getBmpByDID(did);
		if (bmp != null)
			updateCameraImage(did, bmp);
	}

	public static Bitmap getBmpByDID(String did) {
		File dirFile = new File(Environment.getExternalStorageDirectory(),
				"IP_CAMERA/PICID");
		// A missing folder means no picture has been saved yet; decodeFile also returns null for a
		// missing file.
		if (!dirFile.exists()) {
			Log.w("SystemValue", "getBmpByDID !dir.exists() ");
			return null;
		}
		Bitmap bitmap = null;
		String path = Environment.getExternalStorageDirectory()
				+ "/IP_CAMERA/PICID/" + did + ".jpg";
		Log.w("SystemValue", "path: " + path);
		bitmap = BitmapFactory.decodeFile(path);
		return bitmap;
	}

	public static boolean saveBmpToSDcard(String did, Bitmap bitmap) {
		File dirFile = new File(Environment.getExternalStorageDirectory(),
				"IP_CAMERA/PICID");
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// mkdirs can fail, so existence is checked again; false is also returned when the picture
		// can't be written.
		if (!dirFile.exists()) {
			return false;
		}
		File file = new File(dirFile, did + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Quality 100 keeps the snapshot as close to the source as JPEG allows; the compress
			// result is what the caller gets.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	//Compress bitmap
	public static Bitmap compressBitmap(Bitmap bm, int compress) {
		
		// Quality is clamped to 10..100: 5 becomes 10 and 150 becomes 100.
		if(compress < 10) {
			compress = 10;
		}
		if(compress > 100) {
			compress = 100;
		}
		
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, compress, baos);
			// The bitmap is encoded to JPEG in memory and decoded back, so the returned Bitmap is
			// a new object carrying the compression loss.
			bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

    /**
     * Android Version
     */
    public static int getAndroidVersion() {
        int version = 0;
        char[] cVersion = Build.VERSION.RELEASE.toCharArray();
        String sVersion = null;
        int digits = 0;
        // Only the leading digits of the release string count: "8.1.0" gives 8, "10" gives 10, and
        // a release string starting with a letter gives 0.
        while (digits < cVersion.length && Character.isDigit(cVersion[digits])) {
            digits++;
        }
        if (digits >= 1) {
            sVersion = new String(cVersion, 0, digits);
        }
        if (sVersion != null) {
            version = Integer.valueOf(sVersion);
        }
        return version;
    }

    /**
     * check permission
     */
    public static boolean checkPermission(Context context, String permission) {
        // True only when this context holds the permission at runtime.
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else{
            return false;
        }
    }
}
