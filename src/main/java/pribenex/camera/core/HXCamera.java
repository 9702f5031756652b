/*
 * Adapts a HiCamera SDK session to the PPPPCamera interface. Outbound calls turn app-level enums
 * into numeric IO control commands with packed byte payloads. Replies reach the SDK callbacks,
 * which wrap them as Messages for a Handler; the Handler parses each reply, caches the parsed
 * structure and notifies the inherited listeners. Several setters (flip, mail, FTP, record
 * schedule, alarm) edit a cached structure and send nothing until the matching get has been
 * answered. SD playback keeps its own start bytes, duration and started flag, which the play-time
 * callback reads to report a position. After a successful push bind, a second handler sends the
 * subscriber id and push server to the camera.
 */
package pribenex.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiCamera;
import com.velrevia.control.HiGLMonitor;
import com.velrevia.push.HiPushSDK;
import com.velrevia.tools.Packet;
import com.galtelor.base.SharedData;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import pribenex.camera.bean.CamHiDefines;
import pribenex.camera.bean.HiDataValue;
import pribenex.camera.utils.SPGLMonitor;

/**
 * Implements both SDK callback interfaces so the constructor can register this object for IO
 * replies, session states, play states and play timestamps.
 */
public class HXCamera extends PPPPCamera implements ICameraIOSessionCallback, ICameraPlayStateCallback {

	/**
	 * The one SDK session. It is created in the constructor and never reassigned, and every
	 * outbound command goes through it.
	 */
	private HiCamera hicamera = null;
	/**
	 * Set by PPPP_SendCommand to say which light query was sent, so the handler parses only the
	 * matching reply: 16682 is parsed only when this is 1, and 16678 only when it is 2. It stays 0
	 * until one of the two commands is found supported.
	 */
	private int lightModel = 0; //1: HI_P2P_GET_WHITE_LIGHT_EX; 2: HI_P2P_GET_WHITE_LIGHT
	/**
	 * These structures are cached from the last get replies and stay null until the camera
	 * answers. A setter that needs one returns without sending while it is null.
	 */
	private VelreViaDefines.HI_P2P_S_DISPLAY display_param = null;
	private VelreViaDefines.HI_P2P_S_WIFI_PARAM wifi_param = null;
	private VelreViaDefines.HI_P2P_S_EMAIL_PARAM mail_param = null;
	private VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT ftp_param = null;
	/**
	 * One structure per motion-detection area, 1 to 4, filled by 20737 replies. PPPP_SetAlarmParam
	 * sends nothing unless all four are present.
	 */
	private VelreViaDefines.HI_P2P_S_MD_PARAM md_param1 = null;
	private VelreViaDefines.HI_P2P_S_MD_PARAM md_param2 = null;
	private VelreViaDefines.HI_P2P_S_MD_PARAM md_param3 = null;
	private VelreViaDefines.HI_P2P_S_MD_PARAM md_param4 = null;
	private VelreViaDefines.HI_P2P_S_ALARM_PARAM alarm_param = null;
	private VelreViaDefines.HI_P2P_SNAP_ALARM snap_param = null;
	private VelreViaDefines.HI_P2P_S_REC_AUTO_PARAM rec_param = null;
	private VelreViaDefines.HI_P2P_S_SD_INFO sd_info = null;
	private VelreViaDefines.HI_P2P_QUANTUM_TIME quantum_time = null;
	/**
	 * Filled by the 28951 reply. PPPP_StartSDPlayback reads its DST mode.
	 */
	private VelreViaDefines.HI_P2P_S_TIME_ZONE timezone = null;
	private VelreViaDefines.STimeDay camera_time = null;

	/**
	 * Replaced on every PPPP_BindPush call that has a non-null token. pushHandler reads it after a
	 * successful bind.
	 */
	private HiPushSDK push;
	
	private HiGLMonitor hxPlaybackMonitor = null;
	/**
	 * Packed start time of the current playback. Seek and pause requests send it too, so they
	 * depend on PPPP_StartSDPlayback having run first.
	 */
	private byte[] btStartTime;

	/**
	 * 255 means no live show is wanted. Any other value is the SDK quality (0 for main, 1 for sub)
	 * that the handler restarts when the session comes online.
	 */
	private int m_nStreamType = 255;
	/**
	 * Playback length in seconds (end minus start). callbackPlayUTC divides by it.
	 */
	private long m_nPlaybackTotalTime = 0;
	// Both are read on the SDK's thread (callbackPlayUTC) and set on the handler's.
	private volatile long m_oldTime = 0;
	private volatile boolean m_bPlaybackStarted = false;
	private int m_nCurPos = 0;

	/**
	 * Play-control codes placed in playback play requests. PPPP_PauseSDPlayback sends the pause
	 * code.
	 */
	public static final short HI_P2P_PB_PLAY = 1;
	public static final short HI_P2P_PB_STOP = 2;
	public static final short HI_P2P_PB_PAUSE = 3;
	public static final short HI_P2P_PB_SETPOS = 4;
	public static final short HI_P2P_PB_GETPOS = 5;
	
	/**
	 * Step value placed in every PTZ request. Zoom and focus requests pair it with 10 instead of a
	 * second PTZ_STEP.
	 */
	private static final int PTZ_STEP = 25;
	
	/**
	 * Registering both listeners routes the SDK's replies into receiveIOCtrlData,
	 * receiveSessionState, callbackPlayUTC and callbackState. The SDK object is given the
	 * application context rather than the one passed in.
	 */
	public HXCamera(Context context, String did, String user, String pwd) {
		super(context, CameraCoreDefine.CAMERA_TYPE_HX, did,
				user, pwd);

		m_nSolutionType = CameraCoreDefine.PPPP_SOLUTION_VELREVIA;
		hicamera = new HiCamera(context.getApplicationContext(), did, user, pwd);
		hicamera.registerIOSessionListener(this);
		hicamera.registerPlayStateListener(this);
	}

	@Override
	public void PPPP_Connect() {
		hicamera.connect();
	}

	@Override
	public void PPPP_Close() {
		hicamera.disconnect();
	}

	@Override
	public void PPPP_SetLiveShowMonitor(HiGLMonitor hxMonitor, SPGLMonitor spMonitor) {
		super.PPPP_SetLiveShowMonitor(hxMonitor, spMonitor);
	}

	@Override
	public void PPPP_StartLiveShow(int nStream) {
		int quality = 0;
		switch (nStream) {
		case CameraCoreDefine.PPPP_STREAM_SUB:
			quality = 1;
			break;
		case CameraCoreDefine.PPPP_STREAM_SUB_SUB:
			quality = 1;
			break;
		case CameraCoreDefine.PPPP_STREAM_MAIN:
			quality = 0;
			break;
		default:
			break;
		}

		// a different stream quality needs a reconnect; the live show restarts once online
		if (m_nStreamType != 255 && m_nStreamType != quality) {
			m_nStreamType = quality;
			hicamera.disconnect();
			hicamera.connect();
		} else {
			m_nStreamType = quality;
			hicamera.startLiveShow(quality, m_hiMonitor);
		}
	}

	@Override
	public void PPPP_StopLiveShow() {
		// Resetting to 255 also stops the handler from restarting the show when the session next
		// comes online.
		m_nStreamType = 255;
		hicamera.stopLiveShow();
	}

	@Override
	public void PPPP_StartAudio() {
		hicamera.startListening();
	}

	@Override
	public void PPPP_StopAudio() {
		hicamera.stopListening();
	}

	@Override
	public void PPPP_StartTalk() {
		hicamera.startTalk();
	}

	@Override
	public void PPPP_StopTalk() {
		hicamera.stopTalk();
	}

	@Override
	public void PPPP_PTZControl(int command) {
		int cmd = -1;
		switch (command) {
		case CameraCoreDefine.PPPP_PTZ_UP:
			cmd = 3;
			break;
		case CameraCoreDefine.PPPP_PTZ_STOP:
			cmd = 0;
			break;
		case CameraCoreDefine.PPPP_PTZ_DOWN:
			cmd = 4;
			break;
		case CameraCoreDefine.PPPP_PTZ_LEFT:
			cmd = 1;
			break;
		case CameraCoreDefine.PPPP_PTZ_RIGHT:
			cmd = 2;
			break;
		case CameraCoreDefine.PPPP_PTZ_ZOOM_ADD:
			cmd = 9;
			break;
		case CameraCoreDefine.PPPP_PTZ_ZOOM_MINUS:
			cmd = 10;
			break;
		case CameraCoreDefine.PPPP_PTZ_FOCUS_ADD:
			cmd = 11;
			break;
		case CameraCoreDefine.PPPP_PTZ_FOCUS_MINUS:
			cmd = 12;
			break;
		default:
			return;
		}
		// Zoom and focus codes (9 to 12) are sent with third field 0 and last field 10. Direction
		// and stop codes are sent with 1 and PTZ_STEP for both step fields.
		if(cmd == 9 ||
		cmd == 10 ||
		cmd == 11 ||
		cmd == 12)
		{
			hicamera.sendIOCtrl(33025, VelreViaDefines.HI_P2P_S_PTZ_CTRL.parseContent(0, cmd, 0, (short)PTZ_STEP, (short)10));			
		}else{
			hicamera.sendIOCtrl(33025, VelreViaDefines.HI_P2P_S_PTZ_CTRL.parseContent(0, cmd, 1, (short)PTZ_STEP, (short)PTZ_STEP));
		}
	}
	
	@Override
	public void PPPP_PresetControl(int cmd, int preset) {

		// Only presets 0 to 15 are accepted; any other value is dropped silently.
		if(preset < 0 || preset >= 16)
			return;
		
		// Only the call command uses code 23. Every other cmd value, known or not, is sent with
		// 24.
		switch(cmd){
		case CameraCoreDefine.PPPP_PTZ_PRESET_CALL:
			hicamera.sendIOCtrl(33027, VelreViaDefines.HI_P2P_S_PTZ_PRESET.parseContent(0, 23, preset));
			break;
		default:
			hicamera.sendIOCtrl(33027, VelreViaDefines.HI_P2P_S_PTZ_PRESET.parseContent(0, 24, preset));
			break;
		}
	}

	@Override
	public void PPPP_CameraControl(int command, int value) {
	}

	@Override
	public void PPPP_SendCommand(int command) {
		switch (command) {
		case CameraCoreDefine.PPPP_CMD_GET_DISPLAY_PARAM:
			hicamera.sendIOCtrl(12549, null);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_LIGHT_PARAM:
			// Prefers 16682 when the camera supports it, otherwise tries 16678. If neither was
			// ever chosen, UNSUPPORTED is reported at once on the calling thread, not on the
			// handler's.
			boolean supportlight_ex = hicamera.getCommandFunction(16682);
			if(supportlight_ex){
				lightModel = 1;
				hicamera.sendIOCtrl(16682, null);
			}else{
				if(hicamera.getCommandFunction(16678)){
					lightModel = 2;
					hicamera.sendIOCtrl(16678, null);
				}
				Log.w("HXCamera", "lightModel: " + lightModel);
				if(lightModel == 0){
					synchronized (STR_LIGHT_PARAM_CALL_BACK) {
						if(m_PPPPLightParamListener != null)
							m_PPPPLightParamListener.PPPPLightParam(this, CameraCoreDefine.CAMERA_LIGHT_STATE_UNSUPPORTED);
					}
				}
			}
			break;
		case CameraCoreDefine.PPPP_CMD_GET_WIFI_PARAM:
			hicamera.sendIOCtrl(16643, null);
			break;
		case CameraCoreDefine.PPPP_CMD_SCAN_WIFI_PARAM:
			hicamera.sendIOCtrl(16645, new byte[0]);
			break;
		case CameraCoreDefine.PPPP_CMD_REBOOT_CAMERA:
			hicamera.sendIOCtrl(37121, new byte[0]);
			break;
		case CameraCoreDefine.PPPP_CMD_RESTORE_CAMERA:
			hicamera.sendIOCtrl(37122, new byte[0]);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_MAIL_PARAM:
			hicamera.sendIOCtrl(28931, null);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_FTP_PARAM:
			hicamera.sendIOCtrl(16654, null);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_DATETIME_PARAM:
			// Two requests: the 28935 reply is only cached in camera_time, and the 28951 reply is
			// forwarded to the datetime listener as an offset in seconds.
			hicamera.sendIOCtrl(28935, new byte[0]);
			hicamera.sendIOCtrl(28951, new byte[0]);
			break;
		case CameraCoreDefine.PPPP_CMD_FORMAT_SDCARD:
			hicamera.sendIOCtrl(28947, null);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_RECORDSCH_PARAM:
			// Record settings, schedule and SD card info. The first two replies fill rec_param and
			// quantum_time, which PPPP_SetRecordSchParam needs.
			hicamera.sendIOCtrl(24837, new byte[0]);
			hicamera.sendIOCtrl(24839, new byte[0]);
			hicamera.sendIOCtrl(28946, new byte[0]);
			break;
		case CameraCoreDefine.PPPP_CMD_GET_ALARM_PARAM:
			//motion detection areas 2, 3, 4 and 1
			VelreViaDefines.HI_P2P_S_MD_PARAM mdparam2 = new VelreViaDefines.HI_P2P_S_MD_PARAM(0, new VelreViaDefines.HI_P2P_S_MD_AREA(2,0,0,0,0,0,0));
			hicamera.sendIOCtrl(20737, mdparam2.parseContent());
			VelreViaDefines.HI_P2P_S_MD_PARAM mdparam3 = new VelreViaDefines.HI_P2P_S_MD_PARAM(0, new VelreViaDefines.HI_P2P_S_MD_AREA(3,0,0,0,0,0,0));
			hicamera.sendIOCtrl(20737, mdparam3.parseContent());
			VelreViaDefines.HI_P2P_S_MD_PARAM mdparam4 = new VelreViaDefines.HI_P2P_S_MD_PARAM(0, new VelreViaDefines.HI_P2P_S_MD_AREA(4,0,0,0,0,0,0));
			hicamera.sendIOCtrl(20737, mdparam4.parseContent());
			// Area 1 is requested last. Only the area 1 reply reaches the alarm listener; the
			// replies for areas 2 to 4 are only cached.
			VelreViaDefines.HI_P2P_S_MD_PARAM mdparam = new VelreViaDefines.HI_P2P_S_MD_PARAM(0,new VelreViaDefines.HI_P2P_S_MD_AREA(1,0,0,0,0,0,0));
			hicamera.sendIOCtrl(20737, mdparam.parseContent());
			//alarm param
			hicamera.sendIOCtrl(20743, null);
			//snap param
			hicamera.sendIOCtrl(16656, null);
			break;
		case CameraCoreDefine.PPPP_CMD_SYC_LOCAL_TIME:
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTimeInMillis(System.currentTimeMillis());
			// Calendar months are zero-based, so one is added before packing.
			byte[] time = VelreViaDefines.HI_P2P_S_TIME_PARAM.parseContent(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			hicamera.sendIOCtrl(28936, time);
			// Converts to the sign convention PPPP_SetDatetimeParam also takes. Example: UTC+8 has
			// a raw offset of 28,800,000 ms, so tz is -28,800 and tz / -3600 sends 8. Daylight
			// saving is not included because the raw offset excludes it.
			int tz = -TimeZone.getDefault().getRawOffset() / 1000;
			byte[] tzParams = VelreViaDefines.HI_P2P_S_TIME_ZONE.parseContent(0, tz / -3600, 0);	//time zone
			hicamera.sendIOCtrl(28950, tzParams);
			break;
		default:
			break;
		}
	}

	@Override
	public void PPPP_SetCameraFlipMode(int mode) {

		int u32Flip = 0, u32Mirror = 0;
		switch (mode) {
		case 0:
			u32Flip = 0;
			u32Mirror = 1;
			break;
		case 1:
			u32Flip = 1;
			u32Mirror = 1;
			break;
		case 2:
			u32Flip = 0;
			u32Mirror = 0;
			break;
		case 3:
			u32Flip = 1;
			u32Mirror = 0;
			break;
		default:
			break;
		}

		// The display structure is needed for its other fields, so nothing is sent until a 12549
		// reply has cached it.
		if(display_param != null){
			display_param.u32Flip = u32Flip;
			display_param.u32Mirror = u32Mirror;
			hicamera.sendIOCtrl(12550, display_param.parseContent());
		}
	}
	
	@Override
	public void PPPP_SetLightState(int lightState){
		int u32State = 0;
		switch(lightState){
		case CameraCoreDefine.CAMERA_LIGHT_STATE_CLOSE:
			u32State = 1;
			break;
		case CameraCoreDefine.CAMERA_LIGHT_STATE_OPEN:
			u32State = 0;
			break;
		case CameraCoreDefine.CAMERA_LIGHT_STATE_SMART:
			u32State = 2;
			break;
		default:
			break;
		}
		hicamera.sendIOCtrl(16679, VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO.parseContent(0, u32State));
	}

	@Override
	public Bitmap PPPP_Snapshot() {
		return hicamera.getSnapshot();
	}

	@Override
	public boolean PPPP_StartRecord(String path) {
		hicamera.startRecording(path);
		return true;
	}

	@Override
	public boolean PPPP_StopRecord() {
		hicamera.stopRecording();
		return true;
	}

	@Override
	public void PPPP_SetWiFiParam(String ssid, int mode, int authtype, String password){
		Log.w("HXCamera", "PPPP_SetWiFiParam: " + ssid + " " + mode + " " + authtype);
		// The app auth type is converted by getHXWiFiAuthType. SSID and password are encoded with
		// the platform default charset.
		hicamera.sendIOCtrl(16644, 
								VelreViaDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, 0, (byte)mode, (byte)getHXWiFiAuthType(authtype), ssid.getBytes(), password.getBytes()));
	}
	
	@Override
	public void PPPP_SetMailParam(String strSvr, int port, String strUsernm, String strPwd, 
										int enSsl, String strSendNm, String strRec1, String strRec2, String strRec3){
		if(mail_param != null){
			mail_param.setStrSvr(strSvr);
			mail_param.u32Port = port;
			mail_param.setStrUsernm(strUsernm);
			mail_param.setStrPasswd(strPwd);
			mail_param.setStrFrom(strSendNm);
			mail_param.setStrSubject("Alarm");
			mail_param.setStrText("Alarm Notification");
			
			mail_param.u32LoginType = (enSsl > 0) ? 1 : 3;
			mail_param.u32Auth = enSsl;
			byte[] bTo = strRec1.getBytes();
			// Each slot is zeroed before copying so a shorter new address leaves no tail of the
			// old one. Addresses are cut to 64 bytes; for example, a 70-byte address keeps its
			// first 64.
			Arrays.fill(mail_param.strTo[0], (byte)0);
			int len = bTo.length > 64 ? 64 : bTo.length;
			System.arraycopy(bTo, 0, mail_param.strTo[0], 0, len);
			
			bTo = strRec2.getBytes();
			Arrays.fill(mail_param.strTo[1], (byte)0);
			len = bTo.length > 64 ? 64 : bTo.length;
			System.arraycopy(bTo, 0, mail_param.strTo[1], 0, len);
			
			bTo = strRec3.getBytes();
			Arrays.fill(mail_param.strTo[2], (byte)0);
			len = bTo.length > 64 ? 64 : bTo.length;
			System.arraycopy(bTo, 0, mail_param.strTo[2], 0, len);
			
			byte[] sendParam = VelreViaDefines.HI_P2P_S_EMAIL_PARAM_EXT.parseContent(mail_param, 0);
			hicamera.sendIOCtrl(16653, sendParam);
		}
	}

	@Override
	public void PPPP_SetFtpParam(String strSvr, String strUserName, String strPwd, String strDir, int port, int mode){
		if(ftp_param != null){
			ftp_param.setStrSvr(strSvr);
			ftp_param.u32Port = port;
			ftp_param.setStrUsernm(strUserName);
			ftp_param.setStrPasswd(strPwd);
			ftp_param.setStrFilePath(strDir);
			ftp_param.u32Mode = mode;
			ftp_param.u32Check = 0;
			byte[] sendParam = ftp_param.parseContent();
			hicamera.sendIOCtrl(16655, sendParam);
		}
	}

	@Override
	public void PPPP_SetDatetimeParam(int tz){
		byte[] tzParams = VelreViaDefines.HI_P2P_S_TIME_ZONE.parseContent(0, tz / -3600, 0);	//time zone
		hicamera.sendIOCtrl(28950, tzParams);
	}
	
	@Override
	public void PPPP_SetPassword(String newPassword) {
		byte[] old_auth = VelreViaDefines.HI_P2P_S_AUTH.parseContent(0, m_strUser, m_strPwd);
		byte[] new_auth = VelreViaDefines.HI_P2P_S_AUTH.parseContent(0, m_strUser, newPassword);
		hicamera.sendIOCtrl(28934, 
									VelreViaDefines.HI_P2P_SET_AUTH.parseContent(new_auth, old_auth));
	}
	
	@Override
	public void PPPP_SetRecordSchParam(int enable){
		if(rec_param != null){
			rec_param.u32Enable = enable;
			rec_param.u32FileLen = 600;
			hicamera.sendIOCtrl(24838, rec_param.parseContent());
			
			if(quantum_time != null){
				// Writes the same byte into all 7 × 48 entries so every slot of the schedule is
				// identical, then sends it only if the 24839 reply has been cached.
				int i, j;
				byte val = 0x50;
				for(j = 0; j < 7; j++)
					for(i = 0; i < 48; i++)
						quantum_time.sDayData[j][i] = val;
				quantum_time.u32QtType = 1;
				hicamera.sendIOCtrl(24840, quantum_time.parseContent());
			}
		}
	}
	
	@Override
	public void PPPP_SetAlarmParam(int motion_enable, int motion_sensitivity, int mail, int record, int upload){
		if(md_param1 != null && md_param2 != null && md_param3 != null && md_param4 != null){
			int motion_sens = 25;
			if(motion_sensitivity == 1)
				motion_sens = 75;
			else if(motion_sensitivity == 5)
				motion_sens = 50;
			
			md_param1.struArea.u32Enable = motion_enable;
			md_param1.struArea.u32Sensi = motion_sens;
			hicamera.sendIOCtrl(20738, md_param1.parseContent());
			md_param2.struArea.u32Enable = motion_enable;
			md_param2.struArea.u32Sensi = motion_sens;
			hicamera.sendIOCtrl(20738, md_param2.parseContent());
			md_param3.struArea.u32Enable = motion_enable;
			md_param3.struArea.u32Sensi = motion_sens;
			hicamera.sendIOCtrl(20738, md_param3.parseContent());
			md_param4.struArea.u32Enable = motion_enable;
			md_param4.struArea.u32Sensi = motion_sens;
			hicamera.sendIOCtrl(20738, md_param4.parseContent());
			
			if(alarm_param != null){
				// upload drives both the FTP snapshot flag and the FTP record flag.
				alarm_param.u32SDRec = record;
				alarm_param.u32EmailSnap = mail;
				alarm_param.u32FtpSnap = upload;
				alarm_param.u32FtpRec = upload;
				hicamera.sendIOCtrl(20744, alarm_param.parseContent());
			}
			
			if(snap_param != null){
				// Snapshot count and interval are fixed at 1 and 5 whatever the caller passes.
				snap_param.u32Number = 1;
				snap_param.u32Interval = 5;
				hicamera.sendIOCtrl(16657, snap_param.parseContent());
			}
		}
	}
	
	/**
	 * App-to-SDK table: 0→1, 1→2, 2→4, 3→3, 4→6, 5→5, and anything else→0. getPPPPWiFiAuthType
	 * inverts it, so app 2 goes out as 4 and comes back as 2.
	 */
	private int getHXWiFiAuthType(int authtype){
		int EncType = 0;
		switch(authtype){
		case 0:
			EncType = 1;
			break;
		case 1:
			EncType = 2;
			break;
		case 2:
			EncType = 4;
			break;
		case 3:
			EncType = 3;
			break;
		case 4:
			EncType = 6;
			break;
		case 5:
			EncType = 5;
			break;
		default:
			break;
		}
		return EncType;
	}
	
	/**
	 * SDK-to-app table: 0 and 1 both give 0, 2→1, 3→3, 4→2, 5→5, 6→4, and anything else→0.
	 */
	private int getPPPPWiFiAuthType(int HXWiFIAuthtype){
		int authtype = 0;
		switch(HXWiFIAuthtype){
		case 0:
			authtype = 0;
			break;
		case 1:
			authtype = 0;
			break;
		case 2:
			authtype = 1;
			break;
		case 3:
			authtype = 3;
			break;
		case 4:
			authtype = 2;
			break;
		case 5:
			authtype = 5;
			break;
		case 6:
			authtype = 4;
			break;
		default:
			break;
		}
		
		return authtype;
	}
	
	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that constructs
	 * HXCamera. All reply parsing and most listener calls happen on that thread.
	 */
	private Handler handler = new Handler() {

		// Kept across messages, so an unmapped state code re-reports the previous status.
		int PPPPStatus = CameraCoreDefine.PPPP_STATUS_UNKNOWN;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0x90000001: //session state
				switch (msg.arg1) {
				case 0:
					PPPPStatus = CameraCoreDefine.PPPP_STATUS_DISCONNECT;
					break;
				case 1:
					PPPPStatus = CameraCoreDefine.PPPP_STATUS_CONNECTING;
					break;
				case 3:
					PPPPStatus = CameraCoreDefine.PPPP_STATUS_INVALID_USER_PWD;
					break;
				case 4:
					// Coming online restarts any live show that is still wanted and always
					// requests the date and time parameters.
					PPPPStatus = CameraCoreDefine.PPPP_STATUS_ON_LINE;
					if (m_nStreamType != 255)
					{
						Log.w("HXCamera", "PPPPStatus = CameraCoreDefine.PPPP_STATUS_ON_LINE....");
						hicamera.startLiveShow(m_nStreamType, m_hiMonitor);
					}
					PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_DATETIME_PARAM);
					break;
				default:
					break;
				}

				// Every registered status listener receives every session message.
				for(IPPPPStatusCallback listener : m_PPPPStatusListener)
				{
					listener.receivePPPPConnectStatus(HXCamera.this,  PPPPStatus);
				}
				
				break;
			case 0x90000003: //io control data
				// A nonzero result code (the type passed to receiveIOCtrlData) is a failure. Set
				// commands report false to their listener, other commands are dropped, and nothing
				// is parsed.
				if(msg.arg2 != 0){
					switch (msg.arg1) {
					case 16644:
						synchronized (STR_WIFI_PARAM_CALL_BACK) {
							if (m_PPPPWiFiParamListener != null)
								m_PPPPWiFiParamListener.PPPPWiFiSettingResult(false);
						}
						break;
					case 16653:
						synchronized (STR_MAIL_PARAM_CALL_BACK) {
							if (m_PPPPMailParamListener != null)
								m_PPPPMailParamListener.PPPPMailSettingResult(false);
						}
						break;
					case 16655:
						synchronized (STR_FTP_PARAM_CALL_BACK) {
							if (m_PPPPFtpParamListener != null)
								m_PPPPFtpParamListener.PPPPFtpSettingResult(false);
						}
						break;
					case 20744:
						synchronized (STR_ALARM_PARAM_CALL_BACK) {
							if (m_PPPPAlarmParamListener != null)
								m_PPPPAlarmParamListener.PPPPAlarmSettingResult(false);
						}
						break;
					case 24840:
						synchronized (STR_RECORD_SCH_PARAM_CALL_BACK) {
							if (m_PPPPRecordSchParamListener != null)
								m_PPPPRecordSchParamListener.PPPPRecordSettingResult(false);
						}
						break;
					case 28934:
						if (m_PPPPUserParamListener != null)
							m_PPPPUserParamListener.PPPPUserSettingResult(false);
						break;
					case 28950:
						synchronized (STR_DATETIME_PARAM_CALL_BACK) {
							if (m_PPPPDatetimeParamListener != null)
								m_PPPPDatetimeParamListener.PPPPDateSettingResult(false);
						}
						break;
					default:
						break;
					}
					return;
				}
				
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				switch (msg.arg1) {
				// Reverses the flip mapping: (0,0) gives 2, (0,1) gives 0, (1,0) gives 3, and
				// (1,1) falls to the default of 1.
				case 12549:
					display_param = new VelreViaDefines.HI_P2P_S_DISPLAY(data);
					synchronized (STR_DISPLAY_PARAM_CALL_BACK) {
						if (m_PPPPDisplayParamListener != null)
						{
							int ret = 1;
							int flip = display_param.u32Flip;
							int mirror = display_param.u32Mirror;
							if(flip == 0 && mirror == 0)
								ret = 2;
							else if(flip == 0 && mirror == 1)
								ret = 0;
							else if(flip == 1 && mirror == 0)
								ret = 3;
							m_PPPPDisplayParamListener.PPPPDisplayParam(HXCamera.this, ret);
						}
							
					}
					break;
				case 16643: {
					wifi_param = new VelreViaDefines.HI_P2P_S_WIFI_PARAM(data);
					String ssid = Packet.getString(wifi_param.strSSID);
					// EncType is mapped back to the app's auth values before the listener sees it.
					int authtype = getPPPPWiFiAuthType(wifi_param.EncType);
					synchronized (STR_WIFI_PARAM_CALL_BACK) {
						if (m_PPPPWiFiParamListener != null)
							m_PPPPWiFiParamListener.PPPPWiFiParam(HXCamera.this, wifi_param.u32Enable, ssid, wifi_param.u32Channel, wifi_param.Mode, authtype, Packet.getString(wifi_param.strKey));
					}
					break;
				}
				case 16644:
					synchronized (STR_WIFI_PARAM_CALL_BACK) {
						if (m_PPPPWiFiParamListener != null)
							m_PPPPWiFiParamListener.PPPPWiFiSettingResult(true);
					}
					break;
				case 16645: {
					// The reply starts with a little-endian count, then records of SWifiAp size
					// from offset 4. Each record holds a 32-byte SSID followed by mode,
					// encryption, signal and status bytes.
					int num = Packet.byteArrayToInt_Little(data, 0);
					int pos = 4;
					int size = VelreViaDefines.SWifiAp.getTotalSize();
					if(num > 0 && data.length >= 40){
						// Entry i fits when its first 36 bytes end inside the array, which gives
						// floor((length - 40) / size) + 1 entries. A 40-byte reply holds exactly
						// one, and a larger count is clamped to this.
						int fitting = (data.length - pos - 36) / size + 1;
						if(num > fitting)
							num = fitting;
						for(int i = 0; i < num; i++)
						{
							byte[] bty_ssid = new byte[32];
							System.arraycopy(data, pos + i * size, bty_ssid, 0, 32);
							byte mode = data[pos + i * size + 32];
							byte enctype = data[pos + i * size + 32 + 1];
							byte signal = data[pos + i * size + 32 + 2];
							byte status = data[pos + i * size + 32 + 3];
							String ssid = Packet.getString(bty_ssid);
							int over = 0;
							// over is 1 only for index num - 1. Entries with an empty SSID are not
							// reported.
							if(i == num -1)
								over = 1;
							if(ssid.length() > 0)
							{
								synchronized (STR_WIFI_PARAM_CALL_BACK) {
									if(m_PPPPWiFiParamListener != null)
										m_PPPPWiFiParamListener.PPPPWiFiScanResult(HXCamera.this, ssid, getPPPPWiFiAuthType(enctype), signal, mode, over);
								}
							}
						}
					}
					break;
				}
				case 28931:
					mail_param = new VelreViaDefines.HI_P2P_S_EMAIL_PARAM(data);
					synchronized (STR_MAIL_PARAM_CALL_BACK) {
						if (m_PPPPMailParamListener != null)
							m_PPPPMailParamListener.PPPPMailParam(HXCamera.this, Packet.getString(mail_param.strSvr), mail_param.u32Port, 
									Packet.getString(mail_param.strUsernm), Packet.getString(mail_param.strPasswd), mail_param.u32Auth, Packet.getString(mail_param.strFrom), 
									Packet.getString(mail_param.strTo[0]), Packet.getString(mail_param.strTo[1]), Packet.getString(mail_param.strTo[2]));
					}
					break;
				case 16653:
					synchronized (STR_MAIL_PARAM_CALL_BACK) {
						if (m_PPPPMailParamListener != null)
							m_PPPPMailParamListener.PPPPMailSettingResult(true);
					}
					break;
				case 16654:
					ftp_param = new VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT(data);
					synchronized (STR_FTP_PARAM_CALL_BACK) {
						if (m_PPPPFtpParamListener != null)
							m_PPPPFtpParamListener.PPPPFtpParam(HXCamera.this, Packet.getString(ftp_param.strSvr), Packet.getString(ftp_param.strUsernm), 
																			Packet.getString(ftp_param.strPasswd), Packet.getString(ftp_param.strFilePath), ftp_param.u32Port, ftp_param.u32Mode);
					}
					break;
				case 16655:
					synchronized (STR_FTP_PARAM_CALL_BACK) {
						if (m_PPPPFtpParamListener != null)
							m_PPPPFtpParamListener.PPPPFtpSettingResult(true);
					}
					break;
				case 28950:
					synchronized (STR_DATETIME_PARAM_CALL_BACK) {
						if (m_PPPPDatetimeParamListener != null)
							m_PPPPDatetimeParamListener.PPPPDateSettingResult(true);
					}
					break;
				case 20737: {
					// The area number in the reply decides which cache slot it fills.
					VelreViaDefines.HI_P2P_S_MD_PARAM md_param_temp = new VelreViaDefines.HI_P2P_S_MD_PARAM(data);
					if(md_param_temp.struArea.u32Area == 1){
						md_param1 = md_param_temp;
						int sensitivity = md_param1.struArea.u32Sensi;
						Log.w("HXCamera", "sensitivity: " + sensitivity);
						// Converts the camera's value to the app scale: 0 to 25 gives 10, 26 to 50
						// gives 5, and above 50 gives 1. A negative value passes through
						// unchanged.
						if(sensitivity >= 0 && sensitivity <= 25)
							sensitivity = 10;
						else if(sensitivity > 25&& sensitivity <= 50)
							sensitivity = 5;
						else if(sensitivity > 50)
							sensitivity = 1;
	
						synchronized (STR_ALARM_PARAM_CALL_BACK) {
							if (m_PPPPAlarmParamListener != null)
								m_PPPPAlarmParamListener.PPPPAlarmParam(HXCamera.this, md_param_temp.struArea.u32Enable, sensitivity);
						}
					}						
					else if(md_param_temp.struArea.u32Area == 2)
						md_param2 = md_param_temp;
					else if(md_param_temp.struArea.u32Area == 3)
						md_param3 = md_param_temp;
					else if(md_param_temp.struArea.u32Area == 4)
						md_param4 = md_param_temp;
					break;
				}
				case 20743:
					// The listener receives the email, SD record and FTP snapshot flags in that
					// order.
					alarm_param = new VelreViaDefines.HI_P2P_S_ALARM_PARAM(data);
					synchronized (STR_ALARM_PARAM_CALL_BACK) {
						if (m_PPPPAlarmParamListener != null)
							m_PPPPAlarmParamListener.PPPPAlarmEventParam(HXCamera.this, alarm_param.u32EmailSnap, alarm_param.u32SDRec, alarm_param.u32FtpSnap);
					}
					break;
				case 20744:
					synchronized (STR_ALARM_PARAM_CALL_BACK) {
						if (m_PPPPAlarmParamListener != null)
							m_PPPPAlarmParamListener.PPPPAlarmSettingResult(true);
					}
					break;
				case 24837:
					rec_param = new VelreViaDefines.HI_P2P_S_REC_AUTO_PARAM(data);
					synchronized (STR_RECORD_SCH_PARAM_CALL_BACK) {
						if (m_PPPPRecordSchParamListener != null)
							m_PPPPRecordSchParamListener.PPPPRecordParam(HXCamera.this, rec_param.u32Enable);
					}
					break;
				case 24839:
					quantum_time = new VelreViaDefines.HI_P2P_QUANTUM_TIME(data);
					break;
				case 24840:
					synchronized (STR_RECORD_SCH_PARAM_CALL_BACK) {
						if (m_PPPPRecordSchParamListener != null)
							m_PPPPRecordSchParamListener.PPPPRecordSettingResult(true);
					}
					break;
				case 28946: {
					sd_info = new VelreViaDefines.HI_P2P_S_SD_INFO(data);
					// Integer division truncates; for example, 3,000 becomes 2.
					int sdtotal = sd_info.u32Space / 1024;
					int sdfree = sd_info.u32LeftSpace / 1024 ;
					synchronized (STR_RECORD_SCH_PARAM_CALL_BACK) {
						if (m_PPPPRecordSchParamListener != null)
							m_PPPPRecordSchParamListener.PPPPSDParam(HXCamera.this, sdtotal, sdfree);
					}
					break;
				}
				case 28935:
					camera_time = new VelreViaDefines.STimeDay(data, 0);
					break;
				case 16678:
					if(lightModel == 2){
						// Only state 0 reads as open; every other value is reported as closed.
						VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO light_info = new VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO(data);
						synchronized (STR_LIGHT_PARAM_CALL_BACK) {
							if (m_PPPPLightParamListener != null)
							{
								
								int ret = CameraCoreDefine.CAMERA_LIGHT_STATE_CLOSE;
								switch(light_info.u32State){
								case 0:
									ret = CameraCoreDefine.CAMERA_LIGHT_STATE_OPEN;
									break;
								case 1:
									ret = CameraCoreDefine.CAMERA_LIGHT_STATE_CLOSE;
									break;
								default:
									break;
								}
								m_PPPPLightParamListener.PPPPLightParam(HXCamera.this, ret);
							}
						}
					}
					break;
				case 16656:
					snap_param = new VelreViaDefines.HI_P2P_SNAP_ALARM(data);
					break;
				case 16682:
					if(lightModel == 1){
						VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO_EXT light_info_ex = new VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO_EXT(data);
						synchronized (STR_LIGHT_PARAM_CALL_BACK) {
							if (m_PPPPLightParamListener != null)
							{
								
								int ret = CameraCoreDefine.CAMERA_LIGHT_STATE_CLOSE;
								// This reply adds state 2, reported as smart; any other unknown
								// value reads as closed.
								switch(light_info_ex.u32State){
								case 0:
									ret = CameraCoreDefine.CAMERA_LIGHT_STATE_OPEN;
									break;
								case 1:
									ret = CameraCoreDefine.CAMERA_LIGHT_STATE_CLOSE;
									break;
								case 2:
									ret = CameraCoreDefine.CAMERA_LIGHT_STATE_SMART;
									break;
								default:
									break;
								}
								m_PPPPLightParamListener.PPPPLightParam(HXCamera.this, ret);
							}
						}
					}
					break;
				case 61444: {
					Log.w("HXCamera", "case VelreViaDefines.HI_P2P_ALARM_EVENT!!!!");
					VelreViaDefines.HI_P2P_EVENT event = new VelreViaDefines.HI_P2P_EVENT(data);
					synchronized (STR_ALARM_CALL_BACK) {
						// Only event 0 is forwarded, always as a motion alarm.
						if (m_PPPPAlarmListener != null && event.u32Event == 0){
							m_PPPPAlarmListener.PPPPAlarmNotify(HXCamera.this, CameraCoreDefine.PPPP_ALARM_TYPE_MOTION);	
						}
					}
					break;
				}
				case 28934:
					synchronized (STR_USER_PARAM_CALL_BACK) {
						if (m_PPPPUserParamListener != null)
							m_PPPPUserParamListener.PPPPUserSettingResult(true);
					}
					break;
				case 28936:
					Log.w("HXCamera", "VelreViaDefines.HI_P2P_SET_TIME_PARAM finish");
					break;
				case 28951:
					timezone = new VelreViaDefines.HI_P2P_S_TIME_ZONE(data);
					Log.w("HXCamera", "timezone.s32TimeZone: " + timezone.s32TimeZone);
					synchronized (STR_DATETIME_PARAM_CALL_BACK) {
						if (m_PPPPDatetimeParamListener != null)
							m_PPPPDatetimeParamListener.PPPPDatetimeParam(HXCamera.this, timezone.s32TimeZone * -3600);
					}
					break;
				// Both list commands share this parser because PPPP_SearchSDRecordFile picks
				// either one.
				case 8193:
				case 16729:
					//record file list
					synchronized (STR_SEARCH_SD_RECORDFILE_CALL_BACK) {
						if (m_PPPPSearchSDRecordFileListener != null && data.length >= 12) {
							byte index = data[8];
							// Byte 9 holds the count. Records start at offset 12, and the first 24
							// bytes of each are decoded. A count byte of 0x80 or higher reads as
							// negative and goes to the empty branch.
							int total = data[9];
							// Record i fits when offset 12 + i × size + 24 stays within the array,
							// which gives floor((length - 36) / size) + 1 records. A reply shorter
							// than 36 bytes holds none.
							int fitting = data.length < 12 + 24 ? 0 : (data.length - 12 - 24) / VelreViaDefines.HI_P2P_FILE_INFO.sizeof() + 1;
							if (total > fitting) {
								total = fitting;
							}
							if (total > 0) {
								int bEnd = 0;
								for (int i = 0; i < total; i++) {
									int pos = 12;
									int size = VelreViaDefines.HI_P2P_FILE_INFO.sizeof();
									byte[] t = new byte[24];
									System.arraycopy(data, i * size + pos, t, 0, 24);
									VelreViaDefines.HI_P2P_FILE_INFO file_info = new VelreViaDefines.HI_P2P_FILE_INFO(t);
									if(i == total - 1) bEnd = 1;
									Calendar cal = Calendar.getInstance(TimeZone.getDefault());
									// Calendar months are zero-based, hence the -1. This is the
									// reverse of the +1 in PPPP_SendCommand and PPPP_StartSDPlayback.
									cal.set(file_info.sStartTime.year,
											file_info.sStartTime.month - 1,
											file_info.sStartTime.day,
											file_info.sStartTime.hour,
											file_info.sStartTime.minute,
											file_info.sStartTime.second);
									// Calendar.set leaves the millisecond field at the current
									// time's value; dividing by 1000 drops it and leaves
									// local-time epoch seconds.
									long start_time = cal.getTimeInMillis() / 1000;
									cal.set(file_info.sEndTime.year,
											file_info.sEndTime.month - 1,
											file_info.sEndTime.day,
											file_info.sEndTime.hour,
											file_info.sEndTime.minute,
											file_info.sEndTime.second);
									long end_time = cal.getTimeInMillis() / 1000;
									// The file name is always empty, and the size is multiplied by
									// 1024.
									m_PPPPSearchSDRecordFileListener.PPPPSDRecordFile(HXCamera.this, "", file_info.u32size * 1024, file_info.EventType, start_time, end_time, bEnd);
								}
							} else {
								// A single record with a null name and bEnd 1 marks a search with
								// no results.
								m_PPPPSearchSDRecordFileListener.PPPPSDRecordFile(HXCamera.this, null, 0, 0, 0, 0, 1);
							}
						}
					}
					break;
				default:
					break;
				}
				break;
				
			case 0x80000001: //play state
				{
					int state;
					Bundle callBundle = msg.getData();
					// Play state 0 is start and 1 is stop; other states are ignored.
					state = callBundle.getInt("command");
					switch (state) {
					case 0:
						Log.w("HXCamera", "ICameraPlayStateCallback.PLAY_STATE_START");
						synchronized (STR_PLAY_STATE_CALL_BACK) {
							if (m_PPPPPlayStateListener != null)
								m_PPPPPlayStateListener.PPPPPlayStart(HXCamera.this);
						}
						synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK) {
							if(m_PPPPSDRecordPlaybackListener != null){
								// Clearing the time origin and raising the started flag makes
								// callbackPlayUTC take the next timestamp as zero position. Both
								// steps happen only when a playback listener is set.
								m_oldTime = 0;
								m_bPlaybackStarted = true;
								m_PPPPSDRecordPlaybackListener.PPPPPlaybackStart(HXCamera.this);
							}
						}
						break;
					case 1:
						synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK) {
							if(m_PPPPSDRecordPlaybackListener != null)
								m_PPPPSDRecordPlaybackListener.PPPPPlaybackStop(HXCamera.this);
						}
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * `command` carries the command code and `type` carries the result, and the handler
	 * switches on both.
	 */
	@Override
	public void receiveIOCtrlData(HiCamera camera, int command,
			byte[] avIOCtrlMsg, int type) {
		// Runs on the SDK's thread. The Message moves parsing to the handler's thread; msg.obj is
		// not read there.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", avIOCtrlMsg);
		Message msg = handler.obtainMessage();
		msg.what = 0x90000003;
		msg.obj = camera;
		msg.arg1 = command;
		msg.arg2 = type;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionState(HiCamera camera, int state) {
		Message msg = handler.obtainMessage();
		msg.what = 0x90000001;
		msg.arg1 = state;
		msg.obj = camera;
		handler.sendMessage(msg);
		
	}

	@Override
	public void callbackPlayUTC(HiCamera camera, int timestamp) {
		if (m_bPlaybackStarted) //保证已经开始了才开始显示位置
		{
			if(m_oldTime == 0)
				m_oldTime = timestamp;
			synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK) {
				if(m_PPPPSDRecordPlaybackListener != null)
				{
					// Example: total 600 s, origin 5,000,000 and timestamp 5,300,000 give a step
					// of 300, so the position is m_nSDMaxPlayPos × 300 / 600, half of the maximum.
					long step = (int) ((timestamp - m_oldTime) / 1000);
					int pos = (int) (m_nSDMaxPlayPos * step / m_nPlaybackTotalTime);
					m_PPPPSDRecordPlaybackListener.PPPPPlaybackPos(HXCamera.this, pos);
				}
			}
		}
		
	}

	/**
	 * The handler reads only "command", not "width" and "height".
	 */
	@Override
	public void callbackState(HiCamera camera, int state, int width,
			int height) {
		Bundle bundle = new Bundle();
		bundle.putInt("command", state);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		Message msg = handler.obtainMessage();
		msg.what = 0x80000001;
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}
	
	@Override
	public void PPPP_StartSDPlayback(String file, long size, long start_time, long end_time, HiGLMonitor hxMonitor, SPGLMonitor spMonitor) {
		Log.w("HXCamera", "size: " + size + " start_time: " + start_time + " end_time: " + end_time );
		hxPlaybackMonitor = hxMonitor; 
		m_nCurPos = 0;
		m_strPlaybackFileName = file;
		m_nPlaybackFileSize = size;
		m_nPlaybackStartTime = start_time;
		m_nPlaybackEndTime = end_time;
		m_nPlaybackTotalTime = end_time - start_time;
		long startTime = start_time * 1000;
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(startTime);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		
		btStartTime = VelreViaDefines.STimeDay.parseContent(year,
				month,
				day,
				week,
				hour,
				minute,
				second);
		
		// When the camera lacks 16729 and the cached time zone has DST mode 1, the packed start is
		// adjusted with resetData(-1).
		if (!hicamera.getCommandFunction(16729)) {
			if (timezone != null && timezone.u32DstMode == 1) {
				VelreViaDefines.STimeDay newTime = new VelreViaDefines.STimeDay(btStartTime, 0);
				newTime.resetData(-1);
				btStartTime = newTime.parseContent();
			}
		}
		
		// The flag and origin are cleared before the previous playback is stopped. Only a later
		// play-state 0 sets the flag again.
		m_bPlaybackStarted = false;
		m_oldTime = 0;
		PPPP_StopSDPlayback();
		hicamera.startPlayback(new VelreViaDefines.STimeDay(btStartTime, 0), hxPlaybackMonitor);
	}
	
	@Override
	public void PPPP_StopSDPlayback() {
		hicamera.stopPlayback();
		m_bPlaybackStarted = false;
	}
	
	@Override
	public void PPPP_SetSDPlaybackPos(int pos) {
		m_nCurPos = pos;
		hicamera.sendIOCtrl(16677, 
								VelreViaDefines.HI_P2P_PB_SETPOS_REQ.parseContent(0, pos * 100 / m_nSDMaxPlayPos, btStartTime));
	}

	@Override
	public void PPPP_PauseSDPlayback(int bPause) {
		hicamera.sendIOCtrl(8195, 
								VelreViaDefines.HI_P2P_S_PB_PLAY_REQ.parseContent(0, HI_P2P_PB_PAUSE, btStartTime));
	}
	
	@Override
	public void PPPP_SearchSDRecordFile(long startTime, long endTime) {
		if(hicamera.getCommandFunction(16729))
		{
			hicamera.sendIOCtrl(16729, VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime * 1000, endTime * 1000, (byte)0));
		}else{
			hicamera.sendIOCtrl(8193, VelreViaDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime * 1000, endTime * 1000, (byte)0));
		}
	}

	/**
	 * Compares the first four characters of the DID, ignoring case, with each entry in
	 * HiDataValue.SUBUID.
	 */
	public boolean handSubXYZ() {
		boolean is_xyz = false;
		String subUid = m_strDID.substring(0, 4);
		for (String prefix : HiDataValue.SUBUID) {
			if (prefix.equalsIgnoreCase(subUid)) {
				is_xyz = true;
				break;
			}
		}
		return is_xyz;
	}

	/**
	 * 绑定/解绑推送
	 */
	@Override
	public void PPPP_BindPush(boolean isBind, String token) {
		Log.w("HXCamera", "PPPP_BindPush.. XGToken: "+ token + " subid: " +m_nSubID);
		if (token != null) {
			if (hicamera.getCommandFunction(16735)
					&& !handSubXYZ()) {
				push = new HiPushSDK(SharedData.XGToken, m_strDID, "pribenex", pushResult, "47.91.149.233");
			}else if (hicamera.getCommandFunction(16735)
					&& handSubXYZ()) {
				push = new HiPushSDK(SharedData.XGToken, m_strDID, "pribenex", pushResult, "47.90.64.173");
			} else {
				push = new HiPushSDK(SharedData.XGToken, m_strDID, "pribenex", pushResult, "49.213.12.136");
			}
			if (isBind) {
				push.bind();
			} else {
				// Unbinding uses the subscriber id stored by the last successful bind.
				push.unbind(m_nSubID);
			}
		}
	}

	/**
	 * 回调绑定推送的结果
	 */
	private HiPushSDK.OnPushResult pushResult = new HiPushSDK.OnPushResult() {
		@Override
		public void pushBindResult(int subID, int type, int result) {
			if (type == 0) {
				Log.w("HXCamera", "dana bind subID " + subID + " result " + result);
				if (result == 0) {
					// The id is stored before posting message 0 because pushHandler reads m_nSubID
					// when it builds the token info.
					m_nSubID = subID;
					pushHandler.sendEmptyMessage(0);
					synchronized (STR_BIND_PUSH_CALL_BACK) {
						if (m_PPPPBindPushListener != null) {
							m_PPPPBindPushListener.onBindSuccess(HXCamera.this);
						}
					}
				} else if (-1 == result || -2 == result) {
					synchronized (STR_BIND_PUSH_CALL_BACK) {
						if (m_PPPPBindPushListener != null) {
							m_PPPPBindPushListener.onBindFail(HXCamera.this);
						}
					}
				}
			} else if (type == 1) {
				Log.w("HXCamera", "dana unbind subID "+subID+"result "+result);
				if (result == 0) {
					synchronized (STR_BIND_PUSH_CALL_BACK) {
						if (m_PPPPBindPushListener != null) {
							m_PPPPBindPushListener.onUnBindSuccess(HXCamera.this);
						}
					}
				} else if (-1 == result) {
					synchronized (STR_BIND_PUSH_CALL_BACK) {
						if (m_PPPPBindPushListener != null) {
							m_PPPPBindPushListener.onUnBindFail(HXCamera.this);
						}
					}
				}
			}
		}
	};

	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (hicamera.getCommandFunction(16690)) {
						// The time field is hours since the epoch; for example, 1,800,000,000,000
						// ms gives 500,000. The last field is 1 only for a positive subscriber id.
						byte[] info = CamHiDefines.HI_P2P_ALARM_TOKEN_INFO.parseContent(0, m_nSubID, (int)(System.currentTimeMillis() / 1000 / 3600), (m_nSubID > 0)? 1 : 0);
						hicamera.sendIOCtrl(16690, info);
					}
					if (hicamera.getCommandFunction(16735) && push != null) {
						// The server is sent only when it splits on dots into exactly four parts
						// that each pass isInteger.
						String[] strs = push.getPushServer().split("\\.");
						if (strs.length == 4) {
							if(isInteger(strs[0])&&isInteger(strs[1])&&isInteger(strs[2])&&isInteger(strs[3])) {
								byte[] info = CamHiDefines.HI_P2P_ALARM_ADDRESS.parseContent(push.getPushServer());
								hicamera.sendIOCtrl(16735, info);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	public static boolean isInteger(String string) {
		// Accepts an optional sign followed by digits. The pattern is compiled again on each call.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(string).matches();
	}

}
