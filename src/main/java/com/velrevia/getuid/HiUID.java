/*
 * Wraps a native library that checks, writes and searches a UID list file named uidlist.uid. The
 * static block loads the library the first time the class is used and only prints a failed load,
 * so a later native call can still throw UnsatisfiedLinkError. Each isExistCreat variant builds
 * the file path and creates the file if it is missing. If the file already exists it runs the
 * native check first. Both variants then always call HiFirstWriteData with 1.
 */
package com.velrevia.getuid;

import android.content.Context;
import android.os.Environment;

import com.velrevia.base.HiLog;

import java.io.File;
import java.io.IOException;

public class HiUID {
	static {
		try {
			System.loadLibrary("VelreViaAndroid");
		}catch (UnsatisfiedLinkError ule) {
			System.out.println("loadLibrary(VelreViaAndroid)," + ule.getMessage());
		}
	}
	
	public static String getFilePath() {
		String file_dir = "";

		boolean isSDCardExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());// 判断sd卡是否存在
		boolean isRootDirExist = Environment.getExternalStorageDirectory().exists();

		// With mounted external storage whose root exists, returns its absolute path with a
		// trailing slash; otherwise returns the literal "/sdcard" with no slash. new File in
		// getFilename accepts either form.
		if (isSDCardExist && isRootDirExist) {
			file_dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/";
		} else {
			file_dir = "/sdcard";
		}
		return file_dir;
	}
	
	public static String getFilePath(Context mContext) {
		File dir = mContext.getExternalFilesDir(null);
		// Without shared storage the app's own files directory is used.
		return (dir != null ? dir : mContext.getFilesDir()).getAbsolutePath();
	}

	/**
	 * The file name is put inside path, with or without its trailing separator. The directory that
	 * gets created comes from getFilePath(mContext), not from path.
	 */
	public static String getFilename(Context mContext, String path) {
		String fileName = "uidlist.uid";// 文件名字
		String file_dir = getFilePath(mContext);

		File dir = new File(file_dir);
		// mkdirs also creates missing parent directories; its result is not checked.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		HiLog.e(path);
		return new File(path, fileName).getPath();
	}
	
	public static String getFilename(String path) {
		String fileName = "uidlist.uid";// 文件名字
		String file_dir = getFilePath();

		File dir = new File(file_dir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Here too the file is placed in path, while the directory that gets created comes from
		// getFilePath().
		return new File(path, fileName).getPath();
	}

	public static boolean exists(String filename) {

		File file = new File(filename);
		return file.exists();
	}

	public static int CreateFile(String filename) {

		File file = new File(filename);
		// An existing file is left untouched and the method still returns 1; it returns -1 only
		// when createNewFile throws.
		if (!file.exists()) {
			HiLog.e("");
			try {
				file.createNewFile();
				HiLog.e("");
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 1;
	}

	public static void isExistCreat(Context mContext) {

		// Passing getFilePath(mContext) as path makes the created directory and the file's
		// directory the same.
		String fileName = getFilename(mContext, getFilePath(mContext));
		HiLog.e(fileName);
		if (exists(fileName)) {
			HiLog.e( "");
			int ret = HiCheckFileData(fileName);
			HiLog.e("HiCheckFileData::" + ret);
			if (ret == -2) {
				CreateFile(fileName);
			}

		} else {
			CreateFile(fileName);
		}

		// Runs whether or not creation succeeded, since CreateFile's return value is not checked.
		HiFirstWriteData(fileName, 1);
	}
	
	public static void isExistCreat() {

		// Same flow as the Context variant, but rooted at the external storage path from
		// getFilePath().
		String fileName = getFilename(getFilePath());
		HiLog.e(""+fileName);
		if (exists(fileName)) {
			int ret = HiCheckFileData(fileName);
			HiLog.e("HiCheckFileData::"+ret);
			if (ret == -2) {
				CreateFile(fileName);
			}
			
		} else {
			CreateFile(fileName);
		}
		
		HiFirstWriteData(fileName, 1);
	}

	public static native int Test();

	public static native int HiCheckFileData(String filename);

	public static native int HiFirstWriteData(String filename, int var);

	public static native String HiFindUidP2P(String filename, int[] puid_type);
	public static native String HiFindUidPush(String PushChannel);
	public static native String HiFindUid_2M(String filename, int[] puid_type, int var);
	
	public static native int HiGetUidList(String filename, String msg);
}
