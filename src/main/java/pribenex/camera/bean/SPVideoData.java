/*
 * Plain holder pairing a media byte buffer with a type code and a valid length, stored as given
 * without copying.
 */
package pribenex.camera.bean;

public class SPVideoData {
	public byte[] 	m_video;	// 数据
	public int 		m_type;		// 数据类型0-头 1-数据 2-音频
	public int 		m_len;		// 数据长度
	
	public SPVideoData(byte[] data, int dataType, int dataLen) {
		this.m_video = data;
		this.m_type = dataType;
		this.m_len = dataLen;
	}
}
