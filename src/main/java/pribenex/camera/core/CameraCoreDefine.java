/*
 * Integer codes shared by the camera layer: connection modes, message kinds, camera and SDK kinds,
 * stream selectors, connection status, query commands, pan-tilt commands, indicator light states
 * and alarm kinds. Each group has its own numbering, so the same small values recur across groups,
 * and only the call that receives a value tells which group it belongs to. The file holds
 * constants only, with no behaviour.
 */
package pribenex.camera.core;

public class CameraCoreDefine {

	/**
	 * 0xFF lies outside the real mode values 1 and 2, so it can mark a mode not yet reported
	 * without clashing with either.
	 */
	public final static int			PPPP_MODE_UNKNOWN 				= 0xFF;
	public final static int			PPPP_MODE_P2P_NORMAL 			= 1;		// P2P模式
	public final static int			PPPP_MODE_P2P_RELAY 			= 2;		// Relay模式
	/**
	 * PPPP参数返回
	 */
	public static final int			PPPP_MSG_TYPE_PPPP_STATUS 		= 0;
	public static final int			PPPP_MSG_TYPE_PPPP_MODE 		= 1;
	
	/**
	 * 相机设备类型
	 */
	public static final int 		CAMERA_TYPE_SP					= 0;
	/**
	 * PPPPCamera keeps one of these in m_nCameraType.
	 */
	public static final int 		CAMERA_TYPE_HX					= 1;
	
	/**
	 * SDK类型
	 */
	public final static int			PPPP_SOLUTION_APLINK 			= 0;
	/**
	 * PPPPCamera.m_nSolutionType starts as PPPP_SOLUTION_APLINK, value 0.
	 */
	public final static int			PPPP_SOLUTION_RUNTOP 			= 1;
	public final static int			PPPP_SOLUTION_VELREVIA 			= 2;
	public final static int			PPPP_SOLUTION_JVT				= 3;
	
	/**
	 * 视频码流类型
	 */
	public final static int			PPPP_STREAM_SUB 				= 0;
	public final static int			PPPP_STREAM_SUB_SUB 			= 1;
	/**
	 * The stream values are 0, 1 and 3, with no 2, so they are not a contiguous range and cannot
	 * be stepped through by counting.
	 */
	public final static int			PPPP_STREAM_MAIN 				= 3;
	
	/**
	 * PPPP SDK状态值
	 */
	public static final int			PPPP_STATUS_UNKNOWN 			= 0xFF;
	/**
	 * Status codes run from 0 to 10 without gaps, with the unknown marker 0xFF well above them, so
	 * any other value outside 0..10 matches no name here.
	 */
	public static final int			PPPP_STATUS_CONNECTING 			= 0;
	public static final int			PPPP_STATUS_INITIALING 			= 1;
	public static final int			PPPP_STATUS_ON_LINE 			= 2;
	public static final int			PPPP_STATUS_CONNECT_FAILED 		= 3;
	public static final int			PPPP_STATUS_DISCONNECT 			= 4;
	public static final int			PPPP_STATUS_INVALID_ID 			= 5;
	public static final int			PPPP_STATUS_DEVICE_NOT_ON_LINE 	= 6;
	public static final int			PPPP_STATUS_CONNECT_TIMEOUT 	= 7;
	public static final int			PPPP_STATUS_INVALID_USER_PWD 	= 8;
	public static final int			PPPP_STATUS_MAX_USER 			= 9;
	public static final int			PPPP_STATUS_USER_OK 			= 10;
	
	/**
	 * 命令类型
	 */
	public static final int			PPPP_CMD_GET_DISPLAY_PARAM 		= 0;		// 获取视频参数
	public static final int			PPPP_CMD_GET_LIGHT_PARAM 		= 1;		// 获取指示灯状态
	public static final int			PPPP_CMD_GET_WIFI_PARAM 		= 2;		// 获取当前WIFI参数
	public static final int			PPPP_CMD_SCAN_WIFI_PARAM 		= 3;		// 扫描WIFI列表
	public static final int			PPPP_CMD_REBOOT_CAMERA 			= 4;		// 重启相机
	public static final int			PPPP_CMD_RESTORE_CAMERA 		= 5;		// 恢复相机
	public static final int			PPPP_CMD_GET_MAIL_PARAM 		= 6;		// 获取邮件参数
	public static final int			PPPP_CMD_GET_FTP_PARAM 			= 7;		// 获取FTP参数
	public static final int			PPPP_CMD_GET_DATETIME_PARAM 	= 8;		// 获取日期时间参数
	/**
	 * Command codes 0 to 12 are contiguous and mix reads of parameters with actions such as
	 * reboot, restore, card format and time sync.
	 */
	public static final int			PPPP_CMD_FORMAT_SDCARD          = 9;
	public static final int			PPPP_CMD_GET_RECORDSCH_PARAM 	= 10;		// 获取录像时间表
	public static final int			PPPP_CMD_GET_ALARM_PARAM 		= 11;		// 获取报警参数
	public static final int			PPPP_CMD_SYC_LOCAL_TIME 		= 12;		// 同步本地时间
	
	/**
	 * 云台控制命令
	 */
	public static final int			PPPP_PTZ_UP 					= 0;
	/**
	 * PPPP_PTZ_STOP and PPPP_PTZ_UP_STOP share value 1, so a switch over these codes can list only
	 * one of them, and both reach the same branch.
	 */
	public static final int			PPPP_PTZ_STOP 					= 1;
	public static final int			PPPP_PTZ_UP_STOP 				= 1;
	/**
	 * Each move has an even code and its stop the next odd code: DOWN 2/3, LEFT 4/5, RIGHT 6/7,
	 * and later UP_DOWN 16/17 and LEFT_RIGHT 18/19, matching UP 0 and its stop 1.
	 */
	public static final int			PPPP_PTZ_DOWN 					= 2;
	public static final int			PPPP_PTZ_DOWN_STOP 				= 3;
	public static final int			PPPP_PTZ_LEFT 					= 4;
	public static final int			PPPP_PTZ_LEFT_STOP 				= 5;
	public static final int			PPPP_PTZ_RIGHT 					= 6;
	public static final int			PPPP_PTZ_RIGHT_STOP 			= 7;
	/**
	 * Codes 8 to 15 are single commands with no paired stop value, which breaks the even/odd
	 * pattern until 16.
	 */
	public static final int			PPPP_PTZ_PRESET_CALL 			= 8;
	public static final int			PPPP_PTZ_PRESET_SET 			= 9;
	public static final int			PPPP_PTZ_PRESET_DEL 			= 10;
	public static final int			PPPP_PTZ_ZOOM_ADD 				= 11;
	public static final int			PPPP_PTZ_ZOOM_MINUS 			= 12;
	public static final int			PPPP_PTZ_FOCUS_ADD 				= 13;
	public static final int			PPPP_PTZ_FOCUS_MINUS 			= 14;
	public static final int			PPPP_PTZ_CENTER 				= 15;
	public static final int			PPPP_PTZ_UP_DOWN 				= 16;
	public static final int			PPPP_PTZ_UP_DOWN_STOP 			= 17;
	public static final int			PPPP_PTZ_LEFT_RIGHT 			= 18;
	public static final int			PPPP_PTZ_LEFT_RIGHT_STOP 		= 19;
	
	/**
	 * 相机指示灯状态
	 */
	public static final int			CAMERA_LIGHT_STATE_CLOSE 		= 0;
	public static final int			CAMERA_LIGHT_STATE_OPEN 		= 1;
	public static final int			CAMERA_LIGHT_STATE_SMART 		= 2;
	/**
	 * 255 sits far from the light states 0 to 2, so it cannot be mistaken for a real setting.
	 */
	public static final int			CAMERA_LIGHT_STATE_UNSUPPORTED  = 255;
	
	
	/**
	 * 报警值
	 */
	public static final int 		PPPP_ALARM_TYPE_MOTION 			= 0;
	public static final int 		PPPP_ALARM_TYPE_IO 				= 1;
	public static final int 		PPPP_ALARM_TYPE_SOUND 			= 2;
}
