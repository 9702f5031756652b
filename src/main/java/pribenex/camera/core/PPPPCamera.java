/*
 * Abstract base for one camera, holding its connection details, display targets, live and playback
 * state, and a listener slot for each kind of camera event. Subclasses implement the connect,
 * stream, audio, control, settings and SD-card playback operations, while the base only stores
 * state and listeners. Each listener setter locks on its own string field. Status listeners form a
 * list with no duplicates, while every other kind keeps a single listener that the next setter
 * call replaces.
 */
package pribenex.camera.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.velrevia.control.HiGLMonitor;

import java.util.ArrayList;
import java.util.List;

import pribenex.camera.utils.SPGLMonitor;

public abstract class PPPPCamera {

	/**
	 * 相机连接参数
	 */
	public int m_nCameraType; // 相机类型
	public String m_strDID; // 相机唯一标识
	public String m_strUser; // 相机用户名
	public String m_strPwd; // 设备用户登录密码
	public HiGLMonitor m_hiMonitor = null;
	public SPGLMonitor m_spMonitor = null;

	public boolean m_bVideoStarted = false; // 是否进行直播
	public boolean m_bAudioStarted = false; // 是否响应音频回调
	public int nVideoWidth = 0; // 视频宽度
	public int nVideoHeight = 0; // 视频高度
	public boolean bPlaybackStarted = false; // 是否进行了回放
	/**
	 * Starts at 1000 and changes only through PPPP_SetSDPlaybackMaxPos or direct access, since the
	 * field is public.
	 */
	public int m_nSDMaxPlayPos = 1000; // 回放最大进度
	public String m_strPlaybackFileName = "";		// 回放文件名称
	/**
	 * These playback fields start empty or zero, and nothing in this class writes them after
	 * construction.
	 */
	public long m_nPlaybackFileSize = 0;			// 回放文件大小
	public long m_nPlaybackStartTime = 0;			// 回放文件开始时间
	public long m_nPlaybackEndTime = 0;				// 回放文件结束时间
	/**
	 * The constructor does not set this, so it stays 0 unless other code assigns it.
	 */
	public int m_nSolutionType = CameraCoreDefine.PPPP_SOLUTION_APLINK; // 方案类型
	public int m_nSubID = 0; // 子ID

	public PPPPCamera(Context context, int nCameraType, String strDID,
			String strUser, String strPwd) {
		// The four identity values are stored exactly as given, without checks, so a null ID or
		// password stays null.
		this.m_nCameraType = nCameraType;
		this.m_strDID = strDID;
		this.m_strUser = strUser;
		this.m_strPwd = strPwd;
	}

	/** 设置视频显示窗口 */
	public void PPPP_SetLiveShowMonitor(HiGLMonitor hxMonitor, SPGLMonitor spMonitor) {
		// Both references are replaced in one call, so setting the target for one camera kind also
		// overwrites the other, with null if that is what was passed.
		this.m_hiMonitor = hxMonitor;
		this.m_spMonitor = spMonitor;
	}

	/** 获得相机类型（SP / HX）  */
	public int PPPP_GetCameraType() {
		return this.m_nCameraType;
	}

	/***************************************************************************
	 * 设置回调
	 ***************************************************************************/

	/** 相机连接状态回调 */
	public interface IPPPPStatusCallback {
		void receivePPPPMode(PPPPCamera camera, int mode);

		void receivePPPPConnectStatus(PPPPCamera camera, int status);
	}

	/** 相机用户参数设置回调 */
	public interface IPPPPUserParamCallback {
		void PPPPUserSettingResult(boolean success);
	}
	
	/** 相机Alarm报警回调 */
	public interface IPPPPAlarmCallback {
		void PPPPAlarmNotify(PPPPCamera camera, int alarmtype);
	}

	/** 相机绑定PUSH回调 */
	public interface IPPPPBindPushCallback {

		void onBindSuccess(PPPPCamera camera);

		void onBindFail(PPPPCamera camera);

		void onUnBindSuccess(PPPPCamera camera);

		void onUnBindFail(PPPPCamera camera);
	}

	/** 相机回放视频搜索 */
	public interface IPPPPSearchSDRecordFileCallback {
		public void PPPPSDRecordFile(PPPPCamera camera, String strFileName, int fileSizeByMB, int recordType, long startTime, long endTime, int length);
	}

	/** 相机回放播放 */
	public interface IPPPPSDRecordPlaybackCallback {
		public void PPPPPlaybackStart(PPPPCamera camera);
		public void PPPPPlaybackPos(PPPPCamera camera, int nPos);
		public void PPPPPlaybackStop(PPPPCamera camera);
	}
	
	/** 相机播放状态回调 */
	public interface IPPPPPlayStateCallback {
		void PPPPPlayStart(PPPPCamera camera);
	}

	/** 相机报警参数回调 */
	public interface IPPPPAlarmParamCallback {
		public void PPPPAlarmParam(PPPPCamera camera, int enable, int sensitivity);
		public void PPPPAlarmEventParam(PPPPCamera camera, int alarmEvent, int enable, int sensitivity);
		public void PPPPAlarmSettingResult(boolean success);
	}

	/** 相机录像计划参数回调 */
	public interface IPPPPRecordSchParamCallback {
		public void PPPPRecordParam(PPPPCamera camera, int recordMode);
		public void PPPPSDParam(PPPPCamera camera, int total, int free);
		public void PPPPRecordSettingResult(boolean success);
	}

	/** 相机邮件参数回调 */
	public interface IPPPPMailParamCallback {
		public void PPPPMailParam(PPPPCamera camera, String strSvr, int port, String strUser, String strPwd, int nSecurity, String strSend, String strTo1, String strTo2, String strTo3);
		public void PPPPMailSettingResult(boolean success);
	}

	/** 相机Ftp参数回调 */
	public interface IPPPPFtpParamCallback {
		public void PPPPFtpParam(PPPPCamera camera, String strSvr, String strUser, String strPwd, String strPath, int port, int mode);
		public void PPPPFtpSettingResult(boolean success);
	}

	/** 相机时间参数回调 */
	public interface IPPPPDatetimeParamCallback {
		public void PPPPDatetimeParam(PPPPCamera camera, int timezone);
		public void PPPPDateSettingResult(boolean success);
	}

	/** 相机Wifi参数回调 */
	public interface IPPPPWiFiParamCallback {
		public void PPPPWiFiParam(PPPPCamera camera, int enable, String strSSID, int channel, int mode, int enctype, String strPwd);
		public void PPPPWiFiScanResult(PPPPCamera camera, String strSSID, int enctype, int strength, int mode, int bEnd);
		public void PPPPWiFiSettingResult(boolean result);
	}

	/** 相机快照回调 */
	public interface IPPPPSnapshotCallback {
		public void PPPPSnapshot(PPPPCamera camera, byte[] data, int len);
	}

	/** 相机显示参数回调 */
	public interface IPPPPDisplayParamCallback {
		public void PPPPDisplayParam(PPPPCamera camera, int flipValue);
	}

	/** 相机指示灯状态回调 */
	public interface IPPPPLightParamCallback {
		public void PPPPLightParam(PPPPCamera camera, int lightState);
	}

	/**
	 * Status listeners form a list, so several observers can watch one camera. Every other event
	 * kind has a single slot below, where setting a new listener drops the previous one and
	 * passing null clears it.
	 */
	List<IPPPPStatusCallback> m_PPPPStatusListener = new ArrayList<IPPPPStatusCallback>();
	
	IPPPPSnapshotCallback		m_PPPPSnapshotListener		= null;
	IPPPPDisplayParamCallback	m_PPPPDisplayParamListener 	= null;
	IPPPPLightParamCallback 	m_PPPPLightParamListener 	= null;
	IPPPPWiFiParamCallback 		m_PPPPWiFiParamListener 	= null;
	IPPPPMailParamCallback		m_PPPPMailParamListener 	= null;
	IPPPPFtpParamCallback		m_PPPPFtpParamListener 		= null;
	IPPPPDatetimeParamCallback 	m_PPPPDatetimeParamListener = null;
	IPPPPRecordSchParamCallback m_PPPPRecordSchParamListener = null;
	IPPPPAlarmParamCallback 	m_PPPPAlarmParamListener 	= null;
	IPPPPPlayStateCallback 		m_PPPPPlayStateListener 	= null;
	IPPPPSearchSDRecordFileCallback 	m_PPPPSearchSDRecordFileListener 	= null;
	IPPPPSDRecordPlaybackCallback 		m_PPPPSDRecordPlaybackListener 		= null;
	IPPPPBindPushCallback 		m_PPPPBindPushListener 		= null;
	IPPPPAlarmCallback 			m_PPPPAlarmListener 		= null;
	IPPPPUserParamCallback 		m_PPPPUserParamListener 	= null;
	
	/** 设置用户参数设置回调 */
	public void PPPP_SetUserParamListener(IPPPPUserParamCallback listener) {
		// The lock is the string literal held in STR_USER_PARAM_CALL_BACK. Literals are interned,
		// so it is the same object in every PPPPCamera, and setters for this kind on different
		// cameras also exclude each other.
		synchronized (STR_USER_PARAM_CALL_BACK) {
			this.m_PPPPUserParamListener = listener;
		}
	}

	/** 设置用户Alarm报警回调 */
	public void PPPP_SetAlarmListener(IPPPPAlarmCallback listener) {
		synchronized (STR_ALARM_CALL_BACK) {
			this.m_PPPPAlarmListener = listener;
		}
	}

	/** 设置绑定PUSH回调 */
	public void PPPP_SetBindPushListener(IPPPPBindPushCallback listener) {
		synchronized (STR_BIND_PUSH_CALL_BACK) {
			this.m_PPPPBindPushListener = listener;
		}
	}

	/** 设置设备回放视频文件回调 */
	public void PPPP_SetSearchSDRecordFileListener(IPPPPSearchSDRecordFileCallback listener) {
		synchronized (STR_SEARCH_SD_RECORDFILE_CALL_BACK) {
			this.m_PPPPSearchSDRecordFileListener = listener;
		}
	}

	/** 设置设备回放相关参数回调 */
	public void PPPP_SetSDRecordPlaybackListener(IPPPPSDRecordPlaybackCallback listener) {
		synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK) {
			this.m_PPPPSDRecordPlaybackListener = listener;
		}
	}

	/** 设置设备播放回调 */
	public void PPPP_SetPlayStateListener(IPPPPPlayStateCallback listener) {
		synchronized (STR_PLAY_STATE_CALL_BACK) {
			this.m_PPPPPlayStateListener = listener;
		}
	}
	
	/** 设置相机的联动报警参数回调 */
	public void PPPP_SetAlarmParamListener(IPPPPAlarmParamCallback listener) {
		synchronized (STR_ALARM_PARAM_CALL_BACK) {
			this.m_PPPPAlarmParamListener = listener;
		}
	}
	
	/** 设置相机录像计划回调 */
	public void PPPP_SetRecordSchParamListener(IPPPPRecordSchParamCallback listener) {
		synchronized (STR_RECORD_SCH_PARAM_CALL_BACK) {
			this.m_PPPPRecordSchParamListener = listener;
		}
	}
	
	/** 设置相机邮件参数回调 */
	public void PPPP_SetMailParamListener(IPPPPMailParamCallback listener) {
		synchronized (STR_MAIL_PARAM_CALL_BACK) {
			this.m_PPPPMailParamListener = listener;
		}
	}
	
	/** 设置相机FTP参数回调 */
	public void PPPP_SetFtpParamListener(IPPPPFtpParamCallback listener) {
		synchronized (STR_FTP_PARAM_CALL_BACK) {
			this.m_PPPPFtpParamListener = listener;
		}
	}
	
	/** 设置相机时间参数回调 */
	public void PPPP_SetDatetimeParamListener(IPPPPDatetimeParamCallback listener) {
		synchronized (STR_DATETIME_PARAM_CALL_BACK) {
			this.m_PPPPDatetimeParamListener = listener;
		}
	}

	/** 设置相机WIFI参数回调 */
	public void PPPP_SetWiFiParamListener(IPPPPWiFiParamCallback listener) {
		synchronized (STR_WIFI_PARAM_CALL_BACK) {
			this.m_PPPPWiFiParamListener = listener;
		}
	}

	/** 设置相机快照回调 */
	public void PPPP_SetSnapshotListener(IPPPPSnapshotCallback listener) {
		synchronized (STR_SNAPSHOT_CALL_BACK) {
			this.m_PPPPSnapshotListener = listener;
		}
	}

	/** 设置相机显示参数回调 */
	public void PPPP_SetDisplayParamListener(IPPPPDisplayParamCallback listener) {
		synchronized (STR_DISPLAY_PARAM_CALL_BACK) {
			this.m_PPPPDisplayParamListener = listener;
		}
	}

	/** 设置相机指示灯状态回调  */
	public void PPPP_SetLightParamListener(IPPPPLightParamCallback listener) {
		synchronized (STR_LIGHT_PARAM_CALL_BACK) {
			this.m_PPPPLightParamListener = listener;
		}
	}

	/** 注册相机连接状态 */
	public void PPPP_RegisterStatusListener(IPPPPStatusCallback listener) {
		synchronized (STR_STATUS_CALL_BACK) {
			boolean exist = false;
			// The check compares by identity, so the same object is added only once, while two
			// distinct objects are both kept. A null listener is also added the first time, since
			// ArrayList accepts null.
			for (IPPPPStatusCallback item : m_PPPPStatusListener) {
				if (item == listener) {
					exist = true;
					break;
				}
			}

			if (!exist) {
				m_PPPPStatusListener.add(listener);
			}
		}
	}

	/** 取消相机连接状态 */
	public void PPPP_UnRegisterStatusListener(IPPPPStatusCallback listener) {
		synchronized (STR_STATUS_CALL_BACK) {
			for (IPPPPStatusCallback item : m_PPPPStatusListener) {
				if (item == listener) {
					// The loop breaks right after the removal, because continuing a for-each over
					// a list that has just changed would throw ConcurrentModificationException.
					m_PPPPStatusListener.remove(listener);
					break;
				}
			}
		}
	}

	/**
	 * These strings serve only as lock objects for the setters above. As literals they are
	 * interned, so each is one object shared by all cameras and by any other code that locks on an
	 * equal literal. The fields are not final, so reassigning one would split the locking for that
	 * kind.
	 */
	String STR_STATUS_CALL_BACK = "IPPPPStatusCallback";
	String STR_SNAPSHOT_CALL_BACK = "IPPPPSnapshotCallback";
	String STR_DISPLAY_PARAM_CALL_BACK = "IPPPPDisplayParamCallback";
	String STR_LIGHT_PARAM_CALL_BACK = "IPPPPLightParamCallback";
	String STR_WIFI_PARAM_CALL_BACK = "IPPPPWiFiParamCallback";
	String STR_MAIL_PARAM_CALL_BACK = "IPPPPMailParamCallback";
	String STR_FTP_PARAM_CALL_BACK = "IPPPPFtpParamCallback";
	String STR_DATETIME_PARAM_CALL_BACK = "IPPPPDatetimeParamCallback";
	String STR_RECORD_SCH_PARAM_CALL_BACK = "IPPPPRecordSchParamCallback";
	String STR_ALARM_PARAM_CALL_BACK = "IPPPPAlarmParamCallback";
	String STR_PLAY_STATE_CALL_BACK = "IPPPPPlayStateCallback";
	String STR_SEARCH_SD_RECORDFILE_CALL_BACK = "IPPPPSearchSDRecordFileCallback";
	String STR_SD_RECORD_PLAYBACK_CALL_BACK = "IPPPPSDRecordPlaybackCallback";
	String STR_BIND_PUSH_CALL_BACK = "IPPPPBindPushCallback";
	String STR_ALARM_CALL_BACK = "IPPPPAlarmCallback";
	String STR_USER_PARAM_CALL_BACK = "IPPPPUserParamCallback";

	/***************************************************************************
	 * 基类抽象方法，子类实现
	 ***************************************************************************/

	/*********************************
	 * 通用实时接口
	 *******************************/

	/** 设置回放最大进度 */
	public void PPPP_SetSDPlaybackMaxPos(int maxPos) {
		// There is no range check, so any int, including zero or a negative value, is stored as
		// given.
		this.m_nSDMaxPlayPos = maxPos;
	}

	/**	设置相机子ID */
	public void PPPP_SetSubID(int id) {
		this.m_nSubID = id;
	}

	/** 设备开启 */
	public abstract void PPPP_Connect();

	/** 设备关闭 */
	public abstract void PPPP_Close();

	/** 开启设备视频直播 */
	public abstract void PPPP_StartLiveShow(int nStream);

	/** 关闭设备视频直播 */
	public abstract void PPPP_StopLiveShow();

	/** 开启设备音频回调 */
	public abstract void PPPP_StartAudio();

	/** 关闭设备音频回调 */
	public abstract void PPPP_StopAudio();

	/** 开启设备发送音频 */
	public abstract void PPPP_StartTalk();

	/** 停止发送音频 */
	public abstract void PPPP_StopTalk();

	/** 设置相机灯光模式 */
	public abstract void PPPP_SetLightState(int status);

	/** 开始视频录制 */
	public abstract boolean PPPP_StartRecord(String filename);

	/** 停止视频录制 */
	public abstract boolean PPPP_StopRecord();

	/** 控制相机翻转模式 */
	public abstract void PPPP_SetCameraFlipMode(int mode);

	/** 控制相机预置位 */
	public abstract void PPPP_PresetControl(int cmd, int preset);

	/** 控制相机参数 */
	public abstract void PPPP_CameraControl(int command, int value);

	/** 发送命令 */
	public abstract void PPPP_SendCommand(int command);

	/** 设备Wifi参数设置 */
	public abstract void PPPP_SetWiFiParam(String strSSID, int mode, int enctype, String strPwd);

	/** 绑定相机Push接口 */
	public abstract void PPPP_BindPush(boolean isBind, String strPushID);

	/** 修改密码 */
	public abstract void PPPP_SetPassword(String pwd);

	/** 相机Ftp参数设置 */
	public abstract void PPPP_SetFtpParam(String strSvr, String strUser, String strPwd, String strDir, int port, int nMode);

	/** 相机Mail参数设置 */
	public abstract void PPPP_SetMailParam(String strSvr, int port, String strUser, String strPwd, int nSecurity, String strSend, String strTo1, String strTo2, String strTo3);

	/** 相机录像计划参数设置 */
	public abstract void PPPP_SetRecordSchParam(int enable);

	/** 相机联动报警参数设置 */
	public abstract void PPPP_SetAlarmParam(int motion_enable, int motion_sensitivity, int mail, int record, int upload);

	/** 相机时间参数设置 */
	public abstract void PPPP_SetDatetimeParam(int timezone);

	/** 相机快照 */
	public abstract Bitmap PPPP_Snapshot();

	/*********************************
	 * 回放接口
	 *******************************/

	public abstract void PPPP_SearchSDRecordFile(long startTime, long endTime);

	/**
	 * The display targets arrive as parameters here rather than coming from the fields set by
	 * PPPP_SetLiveShowMonitor.
	 */
	public abstract void PPPP_StartSDPlayback(String strFilePath, long fileSize, long startTime, long endTime, HiGLMonitor hiMonitor, SPGLMonitor spMonitor);

	public abstract void PPPP_StopSDPlayback();

	public abstract void PPPP_SetSDPlaybackPos(int pos);

	/**
	 * The pause state is passed as an int flag rather than a boolean, and its values are left to
	 * each subclass.
	 */
	public abstract void PPPP_PauseSDPlayback(int flag);

	/**
	 * Takes a single code with no second value, unlike PPPP_PresetControl and PPPP_CameraControl,
	 * which each take two ints.
	 */
	public abstract void PPPP_PTZControl(int type);

}
