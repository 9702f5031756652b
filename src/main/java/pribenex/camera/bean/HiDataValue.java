/*
 * Holds two static lists of UID prefixes; SUBUID repeats the last three entries of limit.
 */
package pribenex.camera.bean;

public class HiDataValue {
	/** UID prefixes LAN search accepts: the HX prefixes PPPPCameraManagement drives. */
	public static String[] limit = { "AAAA", "BBBB", "CCCC", "DDDD", "EEEE", "FFFF", "GGGG", "HHHH", "IIII", "JJJJ", "KKKK", "MMMM", "XXXX", "YYYY", "ZZZZ" };
	/** UID prefixes whose push goes through the second push server (HXCamera.handSubXYZ). */
	public static String[] SUBUID = { "XXXX", "YYYY", "ZZZZ" };
}
