/*
 * Adapts one peer-to-peer camera, identified by its device id, to the shared PPPPCamera interface.
 * Outgoing requests become NativeCaller calls with device-specific command codes. Callbacks from
 * BridgeService, registered in the constructor, are converted and forwarded to the listeners the
 * base class holds, each under its own lock object. Live and playback frames each pass through a
 * single-slot handoff: the callback stores a frame only when the previous one has been drawn, and
 * a Handler renders it as H.264 output or as a decoded bitmap. Recording runs on a writer thread
 * fed by a blocking queue, and SD playback is watched by a thread that reports a stop once data
 * stops arriving.
 */
package pribenex.camera.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrevia.control.HiGLMonitor;
import com.galtelor.utils.AudioPlayer;
import com.galtelor.utils.CustomAudioRecorder;
import com.galtelor.utils.CustomBuffer;
import com.galtelor.utils.CustomBufferData;
import com.galtelor.utils.CustomBufferHead;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import pribenex.camera.bean.SPVideoData;
import pribenex.camera.nativecaller.NativeCaller;
import pribenex.camera.service.BridgeService;
import pribenex.camera.utils.BitmapHandler;
import pribenex.camera.utils.H264Render;
import pribenex.camera.utils.SPGLMonitor;

/**
 * Implements both the bridge callback interface and the recorder result interface, so one instance
 * receives device events, frames and audio, and also the microphone buffers it sends back during
 * talk.
 */
public class SPCamera extends PPPPCamera implements BridgeService.ISPMessageCallback,
        CustomAudioRecorder.AudioRecordResult {

    /**
     * Stamped on the head of every buffered audio packet, for live audio and playback audio alike.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;

    /**
     * Taken from the SP monitor in PPPP_SetLiveShowMonitor. It must be set before the first H.264
     * live frame reaches mHandler, because case 1 writes to it directly.
     */
    H264Render h264Render = null;
    /**
     * Gate for the live single-slot handoff. It is false from the moment a frame is handed to
     * mHandler until the handler has drawn or dropped it. Frames that arrive in between are not
     * displayed, but they can still be queued for recording.
     */
    boolean bDisplayFinished = true;
    /**
     * The frame most recently handed to mHandler. It is written on the callback thread and read on
     * the handler's thread, and only while the gate is closed.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;

    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;
    private CustomAudioRecorder customAudioRecorder = null;

    private boolean bAudioRecordStart = false;
    /**
     * Last displayed live frame, kept for PPPP_Snapshot. It holds H.264 output for YUV4202RGB32
     * when m_bH264 is true and JPEG bytes otherwise. It stays null until a frame passes the gate.
     */
    private byte[] YUVTemp = null;
    private int YUVLen = 0;
    private boolean m_bH264 = true;
    /**
     * Set by PPPP_StartRecord and cleared by PPPP_StopRecord. The writer thread also clears it
     * when opening or writing the file fails, and that in turn stops both frame callbacks from
     * queuing.
     */
    private volatile boolean m_bStartRecord = false;
    // Filled by the device callback threads and drained by the writer thread.
    private LinkedBlockingQueue<SPVideoData> m_videoDataList = new LinkedBlockingQueue<SPVideoData>();
    /**
     * Writer thread for the current recording, joined and cleared by PPPP_StopRecord.
     */
    private MyTakeVideoThread recordThread = null;
    private String strRecordPath;
    /**
     * Whether a key frame (type 0) has been queued since recording started. Until one is queued,
     * SPVideoData drops all other frames.
     */
    private boolean m_bIFindFrame = false;
    /**
     * Result written by the writer thread after it closes the file, and read by PPPP_StopRecord
     * after join.
     */
    private boolean m_bRecordSuccess = false;
    /**
     * Whether PPPPPlayStart has been reported since the last PPPP_StartLiveShow.
     */
    private boolean m_bStartPlay = false;

    private H264Render playbackRender;
    private SPGLMonitor m_SPPlaybackMonitor;

    /**
     * Set once a playback audio packet is buffered. From then on, each drawn playback frame that
     * finds the audio buffer empty calls PlayBackVideoLoss.
     */
    private boolean m_bVideoLossMode = false;
    private boolean bPlaybackDisplayFinished = true;
    private boolean bPlaybackVideoStart = false;
    /**
     * Bytes of the current playback file accounted for so far. A seek seeds it with the byte
     * offset, and SPPlaybackDataSize adds to it to derive the position.
     */
    private long m_nPlaybackSize = 0;

    private int playback_videoDataLen;
    private byte[] playback_videodata;
    private int playback_nVideoWidth;
    private int playback_nVideoHeight;
    private int playback_nTimestamp;

    /**
     * Watchdog state. The flag stops the loop, m_nSecondPass counts seconds since the last
     * playback data, and m_checkThread names the current watchdog. Any older watchdog exits once
     * it sees it is no longer current.
     */
    private volatile boolean m_bCheckThreadRunning = false;
    public volatile int m_nSecondPass = 0;
    private volatile CheckThread m_checkThread = null;

    /**
     * Registers this instance with BridgeService under the device id, so callbacks for that device
     * land here. It also creates the audio buffer shared by the player and both audio callbacks.
     * The solution type starts as APLINK until SPCameraStatus reports another.
     */
    public SPCamera(Context context, String did, String userName, String userPwd){
        super(context, CameraCoreDefine.CAMERA_TYPE_SP, did, userName, userPwd);

        Log.w("SPCamera", "SPCamera did: " + did);

        m_nSolutionType = CameraCoreDefine.PPPP_SOLUTION_APLINK;
        BridgeService.registerSPMessageListener(did, this);

        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);
        customAudioRecorder = new CustomAudioRecorder(this);
    }

    @Override
    public void PPPP_Connect() {
        // Starts the native session with the stored credentials. Connection and mode changes come
        // back through SPStatus.
        NativeCaller.StartPPPP(m_strDID, m_strUser, m_strPwd);
    }

    @Override
    public void PPPP_Close() {
        NativeCaller.StopPPPP(m_strDID);
    }

    @Override
    public void PPPP_SetLiveShowMonitor(HiGLMonitor hxMonitor, SPGLMonitor spMonitor){
        super.PPPP_SetLiveShowMonitor(hxMonitor, spMonitor);

        Log.w("SPCamera", "setLiveShowMonitor ");

        // Keeps the SP monitor's renderer for H.264 live frames. spMonitor must not be null here.
        h264Render = spMonitor.h264Render;
    }

    @Override
    public void SPStatus(int type, int status) {
        Log.w("SPCamera", "PPPPStatus.. type: " + type + " status: " + status + "");
        // Each registered status listener gets one call: the connection status when the type is
        // PPPP_MSG_TYPE_PPPP_STATUS, and the mode for any other type.
        for(IPPPPStatusCallback listener : m_PPPPStatusListener){
            if(type == CameraCoreDefine.PPPP_MSG_TYPE_PPPP_STATUS){
                listener.receivePPPPConnectStatus(this, status);
            }else{
                listener.receivePPPPMode(this, status);
            }
        }
    }

    @Override
    public void SPSnapshot(byte[] bImage, int len) {
        synchronized(STR_SNAPSHOT_CALL_BACK){
            if(m_PPPPSnapshotListener != null){
                m_PPPPSnapshotListener.PPPPSnapshot(this, bImage, len);
            }
        }
    }

    @Override
    public void PPPP_StartLiveShow(int nStream) {
        // Sends camera control 0 before the stream starts, with value 1 for the main stream and 0
        // for any other stream.
        if(nStream == CameraCoreDefine.PPPP_STREAM_MAIN){
            NativeCaller.PPPPCameraControl(m_strDID, 0, 1);
        }else{
            NativeCaller.PPPPCameraControl(m_strDID, 0, 0);
        }
        // Cleared so that the first frame of this new stream reports PPPPPlayStart again.
        m_bStartPlay = false;
        NativeCaller.StartPPPPLivestream(m_strDID, nStream);
        // SPYUVData ignores frames unless this flag is set, so frames that arrive after
        // PPPP_StopLiveShow are dropped.
        m_bVideoStarted = true;
    }

    @Override
    public void PPPP_StopLiveShow() {
        NativeCaller.StopPPPPLivestream(m_strDID);
        m_bVideoStarted = false;
    }

    @Override
    public void SPYUVData(byte[] videobuf, int h264Data, int len, int width, int height) {
        if (m_bVideoStarted) {
            // Only frames with h264Data 0 are recorded here. H.264 recording data arrives
            // separately through SPVideoData.
            if(m_bStartRecord){
                if(h264Data == 0){
                    // non-H264 live frames are recorded as JPEG (type 3)
                    m_videoDataList.add(new SPVideoData(videobuf, 3, len));
                }

            }

            // While the previous frame is still being drawn, this frame is neither shown nor kept,
            // so the slot always holds at most one pending frame.
            if(bDisplayFinished){
                bDisplayFinished = false;
                videodata = videobuf;
                videoDataLen = len;
                // The buffer, its length, type and size are swapped under the same monitor that
                // PPPP_Snapshot uses, so a snapshot never pairs one frame's bytes with another
                // frame's length, type or size.
                Message msg = new Message();
                synchronized (this){
                    YUVTemp = videobuf;
                    YUVLen = len;
                    // Only H.264 frames carry their size here. For JPEG frames, the size is read
                    // from the decoded bitmap in mHandler, and the writer thread later uses those
                    // dimensions in OpenAvi.
                    if(h264Data == 1){
                        m_bH264 = true;
                        nVideoWidth = width;
                        nVideoHeight = height;
                        msg.what = 1;
                    }else{
                        msg.what = 2;
                        m_bH264 = false;
                    }
                }

                // Play start is reported once per live session, before the first frame is posted
                // for drawing.
                if(!m_bStartPlay){
                    m_bStartPlay= true;
                    synchronized(STR_PLAY_STATE_CALL_BACK) {
                        if (m_PPPPPlayStateListener != null) {
                            m_PPPPPlayStateListener.PPPPPlayStart(this);
                        }
                    }
                }
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Bound to the Looper of the thread that constructs the camera. It draws the slot frame and
     * then reopens the gate. Only codes 1 and 2 are sent, so any other code would leave the gate
     * closed.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    h264Render.writeSample(videodata, nVideoWidth, nVideoHeight);
                    break;
                case 2:
                    // Decodes the JPEG with its stored length. If decoding fails, the gate is
                    // reopened and the method returns early, so the next frame can still be shown.
                    Bitmap mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
                    if(mBmp == null){
                        bDisplayFinished = true;
                        return;
                    }
                    // The decoded size becomes the camera's video size, which the recording thread
                    // passes to OpenAvi.
                    nVideoWidth = mBmp.getWidth();
                    nVideoHeight = mBmp.getHeight();
                    m_spMonitor.setBackgroundDrawable(new BitmapDrawable(mBmp));
                    break;
                default:
                    break;
            }
            if(msg.what == 1 || msg.what == 2){
                bDisplayFinished = true;

            }
        }

    };

    /**
     * Same flow as mHandler, but it uses the playback slot fields, the playback renderer and the
     * playback monitor.
     */
    private Handler mPlaybackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    playbackRender.writeSample(playback_videodata, playback_nVideoWidth, playback_nVideoHeight);
                    break;
                case 2:
                    Bitmap mBmp = BitmapFactory.decodeByteArray(playback_videodata, 0, playback_videoDataLen);
                    if(mBmp == null){
                        bPlaybackDisplayFinished = true;
                        return;
                    }
                    playback_nVideoWidth = mBmp.getWidth();
                    playback_nVideoHeight = mBmp.getHeight();
                    m_SPPlaybackMonitor.setBackgroundDrawable(new BitmapDrawable(mBmp));
                    break;
                default:
                    break;
            }
            if(msg.what == 1 || msg.what == 2){
                bPlaybackDisplayFinished = true;
                // Runs after each playback frame is drawn. Once audio has been seen and the audio
                // buffer has drained, the device is told through PlayBackVideoLoss.
                if(AudioBuffer.GetSize() == 0 && m_bVideoLossMode){
                    NativeCaller.PlayBackVideoLoss(m_strDID);
                }
            }
        }
    };

    @Override
    public void SPAudioData(byte[] pcm, int len) {
        if(audioPlayer.isAudioPlaying()){
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData data = new CustomBufferData();
            head.length = len;
            head.startcode = AUDIO_BUFFER_START_CODE;

            data.head = head;
            data.data = pcm;
            AudioBuffer.addData(data);
        }
    }

    @Override
    public void SPVideoData(byte[] data, int type, int size) {
        // Receives the recording data for H.264 streams. Once the first type 0 frame has opened
        // the sequence, every type is queued in arrival order.
        if(m_bStartRecord){
            if(m_bIFindFrame){
                m_videoDataList.add(new SPVideoData(data, type, size));
            }else{
                // recording starts at the first key frame
                if(type == 0){
                    m_videoDataList.add(new SPVideoData(data, type, size));
                    m_bIFindFrame = true;
                }
            }
        }
    }

    @Override
    public void PPPP_StartAudio() {
        // The buffer is cleared before the player starts, so packets left from an earlier session
        // are not played. The monitor is the same one used by snapshot and the recording start and
        // stop.
        synchronized(this){
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            NativeCaller.PPPPStartAudio(m_strDID);
        }
    }

    @Override
    public void PPPP_StopAudio() {
        synchronized (this){
            // The device stream is stopped before the player, and the buffer is cleared last so it
            // drops anything queued during the stop.
            NativeCaller.PPPPStopAudio(m_strDID);
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
        }
    }

    @Override
    public void PPPP_StartTalk() {
        // The flag is set only after the recorder and native talk have started, and it is what
        // lets AudioRecordData forward microphone buffers.
        if(customAudioRecorder != null){
            customAudioRecorder.StartRecord();
            NativeCaller.PPPPStartTalk(m_strDID);
            bAudioRecordStart = true;
        }
    }

    @Override
    public void PPPP_StopTalk() {
        if(customAudioRecorder != null){
            customAudioRecorder.StopRecord();
            NativeCaller.PPPPStopTalk(m_strDID);
            bAudioRecordStart = false;
        }
    }

    @Override
    public void PPPP_PTZControl(int command){
        // Maps the library's PTZ constants to device codes. An unmapped command returns without
        // sending anything.
        int cmd = 0;

        switch(command){
            case CameraCoreDefine.PPPP_PTZ_UP:
                cmd = 0;
                break;
            case CameraCoreDefine.PPPP_PTZ_STOP:
                cmd = 1;
                break;
            case CameraCoreDefine.PPPP_PTZ_DOWN:
                cmd = 2;
                break;
            case CameraCoreDefine.PPPP_PTZ_LEFT:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_PTZ_RIGHT:
                cmd = 6;
                break;
            case CameraCoreDefine.PPPP_PTZ_ZOOM_ADD:
                cmd = 99;
                break;
            case CameraCoreDefine.PPPP_PTZ_ZOOM_MINUS:
                cmd = 100;
                break;
            case CameraCoreDefine.PPPP_PTZ_FOCUS_ADD:
                cmd = 101;
                break;
            case CameraCoreDefine.PPPP_PTZ_FOCUS_MINUS:
                cmd = 102;
                break;
            case CameraCoreDefine.PPPP_PTZ_UP_DOWN:
                cmd = 26;
                break;
            case CameraCoreDefine.PPPP_PTZ_UP_DOWN_STOP:
                cmd = 27;
                break;
            case CameraCoreDefine.PPPP_PTZ_LEFT_RIGHT:
                cmd = 28;
                break;
            case CameraCoreDefine.PPPP_PTZ_LEFT_RIGHT_STOP:
                cmd = 29;
                break;
            default:
                return;
        }
        NativeCaller.PPPPPTZControl(m_strDID, cmd);
    }

    @Override
    public void PPPP_PresetControl(int cmd, int preset) {
        // Only presets 0 to 15 are accepted. For example, preset 3 is called with code 37 and set
        // with code 36. A cmd that is neither call nor set sends nothing.
        if(preset < 0 || preset >= 16){
            return;
        }
        // device PTZ codes: call preset = 31 + 2n, set preset = 30 + 2n
        if(cmd == CameraCoreDefine.PPPP_PTZ_PRESET_CALL){
            int command = preset*2+31;
            NativeCaller.PPPPPTZControl(m_strDID, command);
        }else if(cmd == CameraCoreDefine.PPPP_PTZ_PRESET_SET){
            int command = preset*2+30;
            NativeCaller.PPPPPTZControl(m_strDID, command);
        }
    }

    @Override
    public void PPPP_CameraControl(int command, int value) {
        NativeCaller.PPPPCameraControl(m_strDID, command, value);
    }

    @Override
    public void PPPP_SendCommand(int command) {
        // Several constants share one device code: display and light both map to 2, and WiFi,
        // mail, FTP, datetime and alarm all map to 4. Formatting the SD card and syncing the time
        // use their own calls and return early.
        int cmd = 0;
        switch(command){
            case CameraCoreDefine.PPPP_CMD_GET_DISPLAY_PARAM:
                cmd = 2;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_LIGHT_PARAM:
                cmd = 2;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_WIFI_PARAM:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_CMD_SCAN_WIFI_PARAM:
                cmd = 20;
                break;
            case CameraCoreDefine.PPPP_CMD_REBOOT_CAMERA:
                cmd = 8;
                break;
            case CameraCoreDefine.PPPP_CMD_RESTORE_CAMERA:
                cmd = 9;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_MAIL_PARAM:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_FTP_PARAM:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_DATETIME_PARAM:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_CMD_FORMAT_SDCARD:
                NativeCaller.PPPPFormatSD(m_strDID);
                return;
            case CameraCoreDefine.PPPP_CMD_GET_RECORDSCH_PARAM:
                cmd = 22;
                break;
            case CameraCoreDefine.PPPP_CMD_GET_ALARM_PARAM:
                cmd = 4;
                break;
            case CameraCoreDefine.PPPP_CMD_SYC_LOCAL_TIME:
                // getRawOffset ignores daylight saving. Its negated value in seconds is sent, so
                // UTC+8 gives -28800. The current time goes as epoch seconds narrowed to int.
                TimeZone timeZone = TimeZone.getDefault();
                int tz = -timeZone.getRawOffset()/1000;
                Calendar calendar = Calendar.getInstance();
                int now = (int)(calendar.getTimeInMillis() / 1000);
                NativeCaller.PPPPDatetimeSetting(m_strDID, now, tz, 1, "time.nist.gov");
                return;
            default:
                return;
        }
        NativeCaller.PPPPGetSystemParams(m_strDID, cmd);

    }

    @Override
    public void SPCameraParams(int resolution, int brightness, int contrast,
                               int hue, int saturation, int flip, int fram, int mode,
                               int ircut) {
        // Of all the reported values, only flip goes to the display listener and only ircut goes
        // to the light listener.
        synchronized(STR_DISPLAY_PARAM_CALL_BACK){
            if(m_PPPPDisplayParamListener != null){
                m_PPPPDisplayParamListener.PPPPDisplayParam(this, flip);
            }
        }
        synchronized(STR_LIGHT_PARAM_CALL_BACK){
            if(m_PPPPLightParamListener != null){
                m_PPPPLightParamListener.PPPPLightParam(this, ircut);
            }
        }
    }

    @Override
    public void PPPP_SetCameraFlipMode(int flip) {
        // Flip uses camera control 5, and PPPP_SetLightState below uses control 14, both with the
        // caller's value passed unchanged.
        NativeCaller.PPPPCameraControl(m_strDID, 5, flip);
    }

    @Override
    public void PPPP_SetLightState(int state) {
        NativeCaller.PPPPCameraControl(m_strDID, 14, state);
    }

    @Override
    public void AudioRecordData(byte[] data, int len) {

        // Microphone buffers are sent only between PPPP_StartTalk and PPPP_StopTalk, and only when
        // they are non-empty.
        if(bAudioRecordStart && len > 0){
            NativeCaller.PPPPTalkAudioData(m_strDID, data, len);
        }
    }

    @Override
    public Bitmap PPPP_Snapshot() {
        Bitmap mBmp;
        // Returns null when no live frame has passed the gate yet. The buffer, its length, type
        // and size are then read under the same monitor SPYUVData uses to write them.
        if(YUVTemp == null){
            return null;
        }else{
            synchronized(this){
                if(m_bH264){
                    // Holds four bytes per pixel for RGB32, so a 640 by 480 frame needs 1,228,800
                    // bytes. The bitmap built from it is passed through
                    // BitmapHandler.reverseBitmap with mode 1 before it is returned.
                    byte[] rgb = new byte[nVideoWidth * nVideoHeight * 4];
                    NativeCaller.YUV4202RGB32(YUVTemp, rgb, nVideoWidth, nVideoHeight);
                    ByteBuffer buffer = ByteBuffer.wrap(rgb);
                    Bitmap mmBmp = Bitmap.createBitmap(nVideoWidth, nVideoHeight, Bitmap.Config.ARGB_8888);
                    mmBmp.copyPixelsFromBuffer(buffer);
                    mBmp = BitmapHandler.reverseBitmap(mmBmp, 1);
                }else{
                    // The non-H.264 slot holds JPEG bytes, and decodeByteArray returns null when
                    // they cannot be decoded.
                    mBmp = BitmapFactory.decodeByteArray(YUVTemp, 0, YUVLen);
                }
            }

            return mBmp;
        }
    }

    @Override
    public boolean PPPP_StartRecord(String path) {
        // m_bIFindFrame is cleared before the flag is raised, so the first queued H.264 frame of
        // the new file is a key frame.
        synchronized (this) {
            strRecordPath = path;
            m_bIFindFrame = false;
            m_bStartRecord = true;
            recordThread = new MyTakeVideoThread();
            recordThread.start();
            return true;
        }
    }

    @Override
    public boolean PPPP_StopRecord(){
        // m_bRecordSuccess is cleared first and m_bStartRecord is cleared next, which lets the
        // writer loop end. join() then waits for the thread to close the file and set the result,
        // so the value returned is the one the thread computed. The monitor stays held while
        // joining.
        synchronized (this) {
            m_bRecordSuccess = false;
            m_bStartRecord = false;
            m_bIFindFrame = false;
            try {
                if (recordThread != null) {
                    recordThread.join();
                    recordThread = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Read after leaving the monitor. After join, it holds whatever the writer thread set in
        // its cleanup.
        return m_bRecordSuccess;
    }

    /**
     * Writer loop. It polls the shared queue, opens the container on the first frame, writes one
     * frame per pass, and on exit closes and judges the file.
     */
    class MyTakeVideoThread extends Thread{
        /**
         * bOpenAvi becomes true once the container is open. nAllSize counts the payload bytes
         * written, which is what the size check after the loop uses.
         */
        boolean bOpenAvi = false;
        int nAllSize = 0;
        @Override
        public void run() {
            while(m_bStartRecord){
                // Once the file is open, each pass sleeps 50 ms, which paces writing at about 20
                // frames per second, matching the rate given to OpenAvi.
                if(bOpenAvi){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // With the file open and no frame queued, a zero-length write with flag 0 is
                // issued and the loop continues.
                if(m_videoDataList.size() <= 0){
                    if(bOpenAvi){
                        byte[] dataByte = new byte[0];
                        NativeCaller.WriteData(dataByte, 0, 0);
                    }
                    continue;
                }
                SPVideoData data = m_videoDataList.poll();
                if(!bOpenAvi){

                    // The container codec follows the first frame's type: type 3 gives mjpg and
                    // any other gives h264. Height is passed before width and the rate is 20. A
                    // return of 0 ends the loop before anything is written.
                    if(NativeCaller.OpenAvi(strRecordPath, data.m_type == 3 ? "mjpg":"h264", nVideoHeight, nVideoWidth, 20) == 0){
                        break;
                    }
                    bOpenAvi = true;
                }
                // Types 0 and 3 are written with flag 1 and the other types with 0. A return of 0
                // ends recording.
                if(NativeCaller.WriteData(data.m_video, data.m_len, (data.m_type == 0 || data.m_type == 3) ? 1:0) == 0){
                    break;
                }
                nAllSize += data.m_len;
            }
            // The cleanup runs whether the caller or a failure ended the loop. Clearing the flag
            // stops the callbacks from queuing, and frames not yet written are discarded.
            bOpenAvi = false;
            m_bStartRecord = false;
            m_videoDataList.clear();
            NativeCaller.CloseAvi();
            // recordings under 128 KB are discarded
            if(nAllSize < 128 * 1024){
                File delFile= new File(strRecordPath);
                delFile.delete();
                m_bRecordSuccess = false;
            }else{
                m_bRecordSuccess = true;
            }
        }
    }

    @Override
    public void SPWiFiParams(int enable, String ssid, int channel, 
                             int mode, int authtype, String key) {
        // Scan results and the current parameters share the WiFi lock and the same listener.
        synchronized(STR_WIFI_PARAM_CALL_BACK){
            if(m_PPPPWiFiParamListener != null){
                m_PPPPWiFiParamListener.PPPPWiFiParam(this, enable, ssid, channel, mode, authtype, key);
            }
        }
    }

    @Override
    public void SPWiFiScanResult(String ssid, int authtype, int signal,
                                 int mode, int bEnd) {
        synchronized(STR_WIFI_PARAM_CALL_BACK){
            if(m_PPPPWiFiParamListener != null){
                m_PPPPWiFiParamListener.PPPPWiFiScanResult(this, ssid, authtype, signal, mode, bEnd);
            }
        }
    }

    @Override
    public void PPPP_SetWiFiParam(String ssid, int mode, int authtype,
                                  String key) {
        // letters and digits 1-9 pass through, everything else becomes %<hex>
        String encodedSsid = "";
        String encodedKey = "";
        // Both loops below encode the same way. For example, "My Net" becomes "My%20Net", and '0'
        // becomes "%30". Integer.toHexString gives lowercase hex with no padding, so a newline
        // becomes "%a".
        int len = ssid.length();
        for(int i = 0; i < len; i++)
        {
            char c = ssid.charAt(i);

            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '1' && c <= '9'))
            {
                encodedSsid += c;
            }else
            {
                encodedSsid += "%";
                encodedSsid += Integer.toHexString(c);
            }
        }

        len = key.length();
        for(int i = 0; i < len; i++)
        {
            char c = key.charAt(i);

            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '1' && c <= '9'))
            {
                encodedKey += c;
            }else
            {
                encodedKey += "%";
                encodedKey += Integer.toHexString(c);
            }
        }
        // The encoded key is sent in several key positions of the call, and the remaining
        // arguments are fixed.
        NativeCaller.PPPPWifiSetting(m_strDID, 1, encodedSsid, 0, mode, authtype, 1, 1, 0, encodedKey, encodedKey, encodedKey, encodedKey, 0, 0, 0, 0, encodedKey);
    }

    @Override
    public void SPMailParams(String svr, int port, String user, String pwd,
                             int ssl, String sender, String receiver1, String receiver2,
                             String receiver3, String receiver4) {
        synchronized(STR_MAIL_PARAM_CALL_BACK){
            if(m_PPPPMailParamListener != null){
                // Only the first three receivers are forwarded, and receiver4 is dropped.
                m_PPPPMailParamListener.PPPPMailParam(this, svr, port, user, pwd, ssl, sender, receiver1, receiver2, receiver3);
            }
        }
    }

    @Override
    public void SPFtpParams(String svr_ftp, String user, String pwd,
                            String dir, int port, int mode, int upload_interval) {
        synchronized(STR_FTP_PARAM_CALL_BACK){
            if(m_PPPPFtpParamListener != null){
                // upload_interval is not forwarded to the FTP listener.
                m_PPPPFtpParamListener.PPPPFtpParam(this, svr_ftp, user, pwd, dir, port, mode);
            }
        }
    }

    @Override
    public void SPDatetimeParams(int now, int tz, int ntp_enable, String ntp_svr) {
        synchronized(STR_DATETIME_PARAM_CALL_BACK){
            if(m_PPPPDatetimeParamListener != null){
                // Only the time zone is forwarded, and the device time and NTP settings are
                // dropped.
                m_PPPPDatetimeParamListener.PPPPDatetimeParam(this, tz);
            }
        }
    }

    @Override
    public void PPPP_SetMailParam(String svr, int port, String user,
                                  String pwd, int ssl, String sender, String receiver1, String receiver2,
                                  String receiver3) {
        // The device takes a fourth receiver, which is always sent as an empty string.
        NativeCaller.PPPPMailSetting(m_strDID, svr, port, user, pwd, ssl, sender, receiver1, receiver2, receiver3, "");

    }

    @Override
    public void PPPP_SetFtpParam(String svr_ftp, String user, String pwd,
                                 String dir, int port, int mode) {
        NativeCaller.PPPPFtpSetting(m_strDID, svr_ftp, user, pwd, dir, port, mode, 0);
    }

    @Override
    public void PPPP_SetDatetimeParam(int tz) {
        // Sends the time as 0 with the caller's zone, unlike the local time sync in
        // PPPP_SendCommand, which sends the current epoch seconds.
        NativeCaller.PPPPDatetimeSetting(m_strDID, 0, tz, 1, "time.nist.gov");

    }

    @Override
    public void PPPP_SetPassword(String pwd) {
        // Only the password for the admin position is set, and the other user fields are sent
        // empty.
        NativeCaller.PPPPUserSetting(m_strDID, "", "", "", "", "admin", pwd);
    }

    @Override
    public void SPRecordSchParams(int record_cover_enable, int record_timer,
                                  int record_size, int record_time_enable,
                                  int record_schedule_sun_0, int record_schedule_sun_1,
                                  int record_schedule_sun_2, int record_schedule_mon_0,
                                  int record_schedule_mon_1, int record_schedule_mon_2,
                                  int record_schedule_tue_0, int record_schedule_tue_1,
                                  int record_schedule_tue_2, int record_schedule_wed_0,
                                  int record_schedule_wed_1, int record_schedule_wed_2,
                                  int record_schedule_thu_0, int record_schedule_thu_1,
                                  int record_schedule_thu_2, int record_schedule_fri_0,
                                  int record_schedule_fri_1, int record_schedule_fri_2,
                                  int record_schedule_sat_0, int record_schedule_sat_1,
                                  int record_schedule_sat_2, int record_sd_status,
                                  int sdtotal, int sdfree) {
        synchronized(STR_RECORD_SCH_PARAM_CALL_BACK){
            if(m_PPPPRecordSchParamListener != null){
                // Of the schedule data, only record_time_enable and the SD card totals are
                // forwarded.
                m_PPPPRecordSchParamListener.PPPPRecordParam(this, record_time_enable);
                m_PPPPRecordSchParamListener.PPPPSDParam(this, sdtotal, sdfree);
            }
        }
    }

    @Override
    public void PPPP_SetRecordSchParam(int enable) {
        // Only the enable value varies, and every schedule slot is sent as -1.
        NativeCaller.PPPPSDRecordSetting(m_strDID, 1, 10, 128, enable, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }

    @Override
    public void SPAlarmParams(int motion_armed, int motion_sensitivity,
                              int alarm_audio, int input_armed, int ioin_level,
                              int iolinkage, int ioout_level, final int alarmpresetsit,
                              int mail, int snapshot, int record, int upload_interval,
                              int schedule_enable, int schedule_sun_0, int schedule_sun_1,
                              int schedule_sun_2, int schedule_mon_0, int schedule_mon_1,
                              int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
                              int schedule_tue_2, int schedule_wed_0, int schedule_wed_1,
                              int schedule_wed_2, int schedule_thu_0, int schedule_thu_1,
                              int schedule_thu_2, int schedule_fri_0, int schedule_fri_1,
                              int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
                              int schedule_sat_2) {
        synchronized(STR_ALARM_PARAM_CALL_BACK){
            if(m_PPPPAlarmParamListener != null){
                // The motion part and the event part are reported as two separate calls to the
                // same listener.
                m_PPPPAlarmParamListener.PPPPAlarmParam(this, motion_armed, motion_sensitivity);
                m_PPPPAlarmParamListener.PPPPAlarmEventParam(this, mail, record, upload_interval);
            }
        }
    }

    @Override
    public void PPPP_SetAlarmParam(int motion_enable, int motion_sensitivity, int mail,
                                   int record, int upload) {
        NativeCaller.PPPPAlarmSetting(m_strDID, motion_enable, motion_sensitivity, 0, 0, 0, 0, 0, mail, 1, record, upload, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0);

    }

    @Override
    public void PPPP_StartSDPlayback(String name, long size, long start_time,
                                     final long end_time, HiGLMonitor hxMonitor, SPGLMonitor spMonitor) {
        // The monitor and renderer are stored before playback starts, so mPlaybackHandler finds
        // them when the first frame arrives. Audio state and loss mode are reset, any running
        // playback is stopped, and the file then starts from byte 0.
        m_SPPlaybackMonitor = spMonitor;
        playbackRender = spMonitor.h264Render;
        m_strPlaybackFileName = name;
        m_nPlaybackFileSize = size;
        bPlaybackStarted = true;
        AudioBuffer.ClearAll();
        m_bVideoLossMode = false;
        audioPlayer.AudioPlayStart();
        bPlaybackVideoStart = false;
        m_nPlaybackSize = 0;
        NativeCaller.StopPlayBack(m_strDID);
        NativeCaller.StartPlayBack(m_strDID, name, 0);
        // The counter is reset before the new watchdog starts. Assigning m_checkThread makes any
        // older watchdog exit at its next loop check.
        m_nSecondPass = 0;
        m_bCheckThreadRunning = true;
        m_checkThread = new CheckThread();
        m_checkThread.start();
    }

    @Override
    public void PPPP_StopSDPlayback() {
        // Clearing the flag stops the watchdog at its next loop check, and the audio buffer is
        // cleared both before and after the device stops.
        m_bCheckThreadRunning = false;
        AudioBuffer.ClearAll();
        audioPlayer.AudioPlayStop();
        NativeCaller.StopPlayBack(m_strDID);
        bPlaybackStarted = false;
        AudioBuffer.ClearAll();
        bPlaybackVideoStart = false;
    }

    @Override
    public void PPPP_SetSDPlaybackPos(int pos) {
        // A position above the maximum, or a maximum of 0, is rejected, which also keeps the
        // division below from dividing by zero.
        if(pos > m_nSDMaxPlayPos || m_nSDMaxPlayPos == 0){
            return;
        }
        // The multiplication is done in long before the division. For example, a 10,000,000-byte
        // file with maximum 100 and pos 25 restarts at byte 2,500,000, which also seeds the
        // progress total.
        int startpos = (int) (m_nPlaybackFileSize * pos / m_nSDMaxPlayPos);
        AudioBuffer.ClearAll();
        m_nPlaybackSize = startpos;
        NativeCaller.StopPlayBack(m_strDID);
        NativeCaller.StartPlayBack(m_strDID, m_strPlaybackFileName, startpos);
    }

    @Override
    public void PPPP_PauseSDPlayback(int bPause) {
        NativeCaller.PlayBackPause(m_strDID, bPause);
        // Any nonzero bPause pauses the audio player as well as the device, and 0 resumes both.
        audioPlayer.AudioPlayPause(bPause == 0 ? false : true);
    }

    @Override
    public void PPPP_SearchSDRecordFile(long start_time, long end_time) {
        // The search times are narrowed to int before they are sent.
        NativeCaller.PPPPGetSDCardRecordFileList(m_strDID, (int)start_time, (int)end_time);
    }

    @Override
    public void SPRecordFileSearchResult(String filename, int nFileSize,
                                         int nFileTime, int nRecordCount, int bEnd) {
        synchronized (STR_SEARCH_SD_RECORDFILE_CALL_BACK) {
            if (m_PPPPSearchSDRecordFileListener != null) {
                // A null filename marks the end of the list and is forwarded with zeros and the
                // bEnd value.
                if (filename == null) {
                    m_PPPPSearchSDRecordFileListener.PPPPSDRecordFile(this, null, 0, 0, 0, 0, bEnd);
                } else {
                    long nfile_time;
                    // When the device gives no time, it is parsed from the name in the local time
                    // zone. Names shorter than 15 characters, or with year 1970, are skipped
                    // without calling the listener. Integer.valueOf throws on non-digits.
                    if (nFileTime == 0) {
                        // file name starts with yyyyMMddHHmmss
                        if (filename.length() < 15) {
                            return;
                        }
                        String str_year = filename.substring(0, 4);
                        int year = Integer.valueOf(str_year);
                        if (1970 == year) {
                            return;
                        }
                        String str_month = filename.substring(4, 6);
                        String str_day = filename.substring(6, 8);
                        String str_hour = filename.substring(8, 10);
                        String str_min = filename.substring(10, 12);
                        String str_sec = filename.substring(12, 14);
                        int month = Integer.valueOf(str_month);
                        int day = Integer.valueOf(str_day);
                        int hour = Integer.valueOf(str_hour);
                        int minute = Integer.valueOf(str_min);
                        int second = Integer.valueOf(str_sec);

                        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                        // Calendar months start at 0, hence month - 1. Milliseconds are not reset,
                        // but the division by 1000 truncates them.
                        cal.set(year, month - 1, day, hour, minute, second);

                        nfile_time = (cal.getTimeInMillis() / 1000);
                    } else {
                        nfile_time = nFileTime;
                    }
                    m_PPPPSearchSDRecordFileListener.PPPPSDRecordFile(this, filename, nFileSize, 0, nfile_time, 0, bEnd);
                }
            }
        }
    }

    @Override
    public void SPPlaybackVideoData(byte[] videobuf, int h264Data, int len,
                                    final int width, final int height, final int timestamp) {
        // Any playback video or audio resets the watchdog count.
        m_nSecondPass = 0;
        if (bPlaybackDisplayFinished) {
            bPlaybackDisplayFinished = false;
            // The first frame of each playback session reports PPPPPlaybackStart before it is
            // posted for drawing.
            if (!bPlaybackVideoStart) {
                bPlaybackVideoStart = true;
                synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK) {
                    if (m_PPPPSDRecordPlaybackListener != null) {
                        m_PPPPSDRecordPlaybackListener.PPPPPlaybackStart(this);
                    }
                }
            }
            playback_videodata = videobuf;
            playback_videoDataLen = len;
            playback_nVideoWidth = width;
            playback_nVideoHeight = height;
            playback_nTimestamp = timestamp;
            if (h264Data == 1) {
                mPlaybackHandler.sendEmptyMessage(1);
            } else {
                mPlaybackHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public int SPPlaybackAudioData(byte[] audiobuf, int len) {
        m_nSecondPass = 0;
        if (audioPlayer.isAudioPlaying()) {
            if (AudioBuffer.GetSize() <= 8) {
                CustomBufferHead head = new CustomBufferHead();
                CustomBufferData data = new CustomBufferData();
                head.length = len;
                head.startcode = AUDIO_BUFFER_START_CODE;

                data.head = head;
                data.data = audiobuf;
                AudioBuffer.addData(data);
                if (AudioBuffer.GetSize() > 0) {
                    m_bVideoLossMode = true;
                }
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void SPPlaybackDataSize(final int size) {
        // The running total gives the position as max × bytes / file size. For example, with
        // maximum 100 and 2,500,000 of 10,000,000 bytes, the position is 25.
        m_nPlaybackSize += size;
        synchronized (STR_SD_RECORD_PLAYBACK_CALL_BACK)
        {
            if (m_PPPPSDRecordPlaybackListener != null && m_nPlaybackSize != 0
                    && m_nPlaybackFileSize != 0) {
                int curpos = (int) (m_nSDMaxPlayPos * m_nPlaybackSize / m_nPlaybackFileSize);
                m_PPPPSDRecordPlaybackListener.PPPPPlaybackPos(this, curpos);
            }
        }
    }

    @Override
    public void PPPP_BindPush(boolean bBind, String XGToken) {
        // The bind flag is sent as 1 or 0.
        NativeCaller.PPPPBindPush(m_strDID, "YOUR_XG_ACCESS_ID", "YOUR_XG_ACCESS_KEY", XGToken, bBind ? 1:0);
    }

    @Override
    public void SPAlarmNotify(final int alarmtype) {
        int nAlarmType;
        // Device codes 1, 2 and 4 map to IO, motion and sound, and any other code is ignored. Of
        // these, only motion reaches the alarm listener.
        switch(alarmtype){
            case 1:
                nAlarmType = CameraCoreDefine.PPPP_ALARM_TYPE_IO;
                break;
            case 2:
                nAlarmType = CameraCoreDefine.PPPP_ALARM_TYPE_MOTION;
                break;
            case 4:
                nAlarmType = CameraCoreDefine.PPPP_ALARM_TYPE_SOUND;
                break;
            default:
                return;
        }

        synchronized(STR_ALARM_CALL_BACK){
            if(m_PPPPAlarmListener != null){
                if(nAlarmType == CameraCoreDefine.PPPP_ALARM_TYPE_MOTION){
                    m_PPPPAlarmListener.PPPPAlarmNotify(this, nAlarmType);
                }
            }
        }
    }

    @Override
    public void SPSetSystemParamsResult(int paramType, int result) {
        // Device parameter types map to listeners as 10 user, 11 WiFi, 12 datetime, 16 mail, 17
        // FTP, 18 alarm and 28 record schedule. Any nonzero result counts as success.
        switch(paramType){
            case 10:
                synchronized(STR_USER_PARAM_CALL_BACK){
                    if(m_PPPPUserParamListener != null){
                        m_PPPPUserParamListener.PPPPUserSettingResult(result != 0 ? true:false);
                    }
                }
                break;
            case 18:
                synchronized(STR_ALARM_PARAM_CALL_BACK){
                    if(m_PPPPAlarmParamListener != null){
                        m_PPPPAlarmParamListener.PPPPAlarmSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            case 17:
                synchronized(STR_FTP_PARAM_CALL_BACK){
                    if(m_PPPPFtpParamListener != null){
                        m_PPPPFtpParamListener.PPPPFtpSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            case 16:
                synchronized(STR_MAIL_PARAM_CALL_BACK){
                    if(m_PPPPMailParamListener != null){
                        m_PPPPMailParamListener.PPPPMailSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            case 12:
                synchronized(STR_DATETIME_PARAM_CALL_BACK){
                    if(m_PPPPDatetimeParamListener != null){
                        m_PPPPDatetimeParamListener.PPPPDateSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            case 28:
                synchronized(STR_RECORD_SCH_PARAM_CALL_BACK){
                    if(m_PPPPRecordSchParamListener != null){
                        m_PPPPRecordSchParamListener.PPPPRecordSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            case 11:
                synchronized(STR_WIFI_PARAM_CALL_BACK){
                    if(m_PPPPWiFiParamListener != null){
                        m_PPPPWiFiParamListener.PPPPWiFiSettingResult(result != 0 ? true : false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void SPCameraStatus(int solution_type) {
        // Replaces the APLINK default set in the constructor.
        m_nSolutionType = solution_type;
    }

    // reports playback stop when no playback data has arrived for more than 10 seconds
    class CheckThread extends Thread{

        @Override
        public void run() {
            // The loop ends after a single stop report, once the flag is cleared, or once a newer
            // playback has started its own watchdog. Both are checked only before each sleep.
            while(m_bCheckThreadRunning && m_checkThread == this){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count goes up once per second and is reset by the playback callbacks. After
                // 11 straight seconds without data, it reaches 11 and the stop is reported.
                m_nSecondPass++;
                if(m_nSecondPass <= 10){
                    continue;
                }
                synchronized(STR_SD_RECORD_PLAYBACK_CALL_BACK){
                    if(m_PPPPSDRecordPlaybackListener != null){
                        m_PPPPSDRecordPlaybackListener.PPPPPlaybackStop(SPCamera.this);
                    }
                }
                // Exits right after the report, so each watchdog reports at most one stop.
                break;
            }
        }

    }

}
