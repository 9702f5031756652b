/*
 * Lists the saved cameras, keeps one network camera object per camera connected through
 * PPPPCameraManagement, and turns each camera's callbacks into screen updates. Connect-status and
 * mode callbacks arrive on camera threads. They are packed into Messages for PPPPMsgHandler, which
 * records them in SystemValue and calls sendUpdateMessage to redraw the three adapters and
 * broadcast "update_status". The snapshot callback stores the image itself and then posts SNAPSHOT
 * so the redraw also happens in the handler. Camera records live in SystemValue in memory and in
 * DataBaseHelper on disk, so adding, editing and deleting change both and rebuild or remove the
 * camera object. Two fields set the screen state: list_mode picks the adapter, and isEdited
 * decides what a row tap does. onCreateView must run before any other method, because it creates
 * the adapters and DB.
 */
package com.galtelor.client.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtelor.adapter.CameraEditAdapter;
import com.galtelor.adapter.CameraListAdapterListMode;
import com.galtelor.adapter.CameraListAdapterPicMode;
import com.galtelor.base.BaseFragment;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.activity.AddCameraActivity;
import com.galtelor.client.activity.AddCameraChooseActivity;
import com.galtelor.client.activity.AlarmCallActivity;
import com.galtelor.client.activity.FourPlayActivity;
import com.galtelor.client.activity.PlayActivity;
import com.galtelor.client.setting.SettingActivity;
import com.galtelor.utils.DataBaseHelper;
import com.galtelor.zxing.QRCodeCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

public class CameraFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, PPPPCamera.IPPPPAlarmCallback,
        PPPPCamera.IPPPPBindPushCallback, PPPPCamera.IPPPPSnapshotCallback, PPPPCamera.IPPPPStatusCallback {

    /**
     * Tag used only for the log line written when a snapshot cannot be decoded.
     */
    private static final String TAG = "IpcamClientActivity";
    /**
     * Bundle keys shared by receivePPPPConnectStatus/receivePPPPMode, which write them, and
     * PPPPMsgHandler, which reads them.
     */
    private final static String STR_MSG_PARAM = "msgparam";
    private final static String STR_DID = "did";
    /**
     * Message type posted by PPPPSnapshot. Because it is a case label beside the CameraCoreDefine
     * message types, Java requires it to differ from them. Its message carries no Bundle.
     */
    private final int SNAPSHOT = 200;

    private Button main_done;
    /**
     * 0 shows listAdapter_pic and 1 shows listAdapter_list. It is kept in step with
     * PreferencesSetting as the strings "0" and "1".
     */
    private int list_mode;

    private Button btnEdit;
    private Button btnSelectAll;
    private Button btnSelectReverse;
    private Button btnDelCamera;

    private LinearLayout delBottomLayout;

    private DataBaseHelper DB = null;
    /**
     * 0 is normal mode, where a row tap plays the camera. 1 is edit mode, where a tap opens
     * AddCameraActivity. 2 is delete mode, where a tap toggles the camera's selection. onBtnDone
     * resets it to 0, and so does the delete dialog once no cameras are left.
     */
    private int isEdited = 0;

    private ListView cameraListView;
    
    private ImageButton app_icon;

    /**
     * Set to the instance in onCreateView, so it stays null until a view has been built.
     */
    public static CameraFragment cameraContext;

    /**
     * Static and replaced each time onCreateView inflates a new view. sendUpdateMessage notifies
     * both of them whichever one is attached.
     */
    public static CameraListAdapterListMode listAdapter_list = null;
    public static CameraListAdapterPicMode listAdapter_pic = null;
    private CameraEditAdapter editAdapter;

    private LinearLayout ipcam_ui;
    private ImageView imgsj;
    private LinearLayout menu_btn;
    private LinearLayout menu_btn_list_mode;
    private LinearLayout menu_btn_pic_mode;
    private LinearLayout menu_btn_scan;
    private LinearLayout menu_btn_add;
    private LinearLayout menu_btn_edit;
    private LinearLayout menu_btn_del;
    private TextView menu_bg;
    private TextView menu_bg2;
    private FrameLayout linear_add_new;
    private TextView big_add_camera;
    private LinearLayout addCameraListHeader;

    private ImageButton imageButton_apphome;

    /**
     * Tracks whether the popup menu is shown. Only the main_edit button toggles it; every menu
     * action, background tap and row tap sets it to false.
     */
    private boolean bShowMenu = false;
    /**
     * Cached so that later onCreateView calls return the same view, keeping its widgets, adapters
     * and listeners.
     */
    View view = null;
    int old_sec = 0;

    private ImageButton imageButtonRefresh;
    private ProgressBar progressBar;

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the fragment. Camera callbacks from other threads therefore reach the adapters on
     * that thread.
     */
    private Handler PPPPMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bd;
            int msgParam = 0;
            int msgType = -1;
            String did = null;
            PPPPCamera camera = null;
            bd = msg.getData();
            // For a SNAPSHOT message, getData returns an empty Bundle, so msgParam is 0 and did is
            // null; that case uses neither.
            msgParam = bd.getInt(STR_MSG_PARAM);
            msgType = msg.what;
            did = bd.getString(STR_DID);
            Log.w("PPPPMsgHandler", "did==" + did + "  msgType=" + msgType);
            switch (msgType) {
                case CameraCoreDefine.PPPP_MSG_TYPE_PPPP_STATUS:
                    camera = PPPPCameraManagement.getPPPPCameraByDID(did);
                    if (msgParam == CameraCoreDefine.PPPP_STATUS_USER_OK) {
                        // only rebind push, the status itself is not stored
                        if (camera != null) {
                            camera.PPPP_SetBindPushListener(CameraFragment.this);
                            camera.PPPP_BindPush(true, SharedData.XGToken);
                        }
                        break;
                    }
                    // ON_LINE rebinds push like USER_OK, but then goes on to store the status and
                    // refresh the lists.
                    if (msgParam == CameraCoreDefine.PPPP_STATUS_ON_LINE) {
                        if (camera != null) {
                            camera.PPPP_SetBindPushListener(CameraFragment.this);
                            camera.PPPP_BindPush(true, SharedData.XGToken);
                        }
                    }
                    // Reached for every status except USER_OK, which left at its own break.
                    SystemValue.updateCameraStatus(did, msgParam);
                    // For these failure statuses the camera connection is closed. Tapping the row
                    // later reaches playVideo's default branch, which calls PPPP_Connect again.
                    if (msgParam == CameraCoreDefine.PPPP_STATUS_INVALID_ID
                            || msgParam == CameraCoreDefine.PPPP_STATUS_CONNECT_FAILED
                            || msgParam == CameraCoreDefine.PPPP_STATUS_DEVICE_NOT_ON_LINE
                            || msgParam == CameraCoreDefine.PPPP_STATUS_CONNECT_TIMEOUT
                            || msgParam == CameraCoreDefine.PPPP_STATUS_INVALID_USER_PWD
                            || msgParam == CameraCoreDefine.PPPP_STATUS_MAX_USER) {

                        if (camera != null) {
                            camera.PPPP_Close();
                        }
                    }

                    sendUpdateMessage();

                    break;
                // The stored mode is read back in playVideo and sent to PlayActivity as
                // camera_type.
                case CameraCoreDefine.PPPP_MSG_TYPE_PPPP_MODE:
                    SystemValue.updateCameraMode(did, msgParam);
                    sendUpdateMessage();
                    break;
                // PPPPSnapshot has already stored the bitmap, so this case only redraws.
                case SNAPSHOT:
                    sendUpdateMessage();
                    break;
            }
        }
    };

    public CameraFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.w("CameraFragment"," CameraFragment onAttach ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w("CameraFragment"," CameraFragment onCreate ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        Log.w("CameraFragment"," CameraFragment onDestroy ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.w("CameraFragment"," CameraFragment onDestroyView ");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.w("CameraFragment"," CameraFragment onDetach ");
    }

    /**
     * Writes the static cameraStatus field declared at the end of the class.
     */
    public static void changeCameraStatus(int nStatus){
        cameraStatus = nStatus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.w("CameraFragment"," CameraFragment onCreateView ");


        // Returning the cached view skips inflation and setup, so the adapters and listeners from
        // the first call stay in use.
        if(view != null){
            return view;
        }

        view = inflater.inflate(R.layout.fragment_camera,container,false);


        findView(view);
        setControlListener();

        // The two display adapters receive the fragment, while the edit adapter receives only the
        // activity.
        listAdapter_list = new CameraListAdapterListMode(CameraFragment.this);
        listAdapter_pic = new CameraListAdapterPicMode(CameraFragment.this);
        editAdapter = new CameraEditAdapter(getActivity());
        cameraContext = this;

        DB = DataBaseHelper.getInstance(getActivity());

        bShowMenu = false;

        // The stored string is parsed as an int. Any value other than 0 falls into the list-mode
        // branch.
        list_mode = Integer.valueOf(PreferencesSetting.getListMode(getActivity()));
        // In picture mode, an empty camera list shows the large add-camera panel in place of the
        // header row. In list mode the header row is always shown.
        if (list_mode == 0) {
            System.out.println(" list_mode: 0");
            cameraListView.setAdapter(listAdapter_pic);
            if (SystemValue.getCount() > 0) {
                linear_add_new.setVisibility(View.GONE);
            } else {
                linear_add_new.setVisibility(View.VISIBLE);
            }
            addCameraListHeader.setVisibility(View.GONE);
        } else {
            cameraListView.setAdapter(listAdapter_list);
            addCameraListHeader.setVisibility(View.VISIBLE);
            System.out.println(" list_mode: 1");
        }

        return view;
    }

    /**
     * Runs StartCameraPPPP on a new thread after StartPPPPThread's 100 ms delay, so the caller
     * does not block.
     */
    public void startPPPP() {
        new Thread(new StartPPPPThread()).start();
    }

    /**
     * Restarts every known camera in SystemValue order. For each one it resets the sub id to 0 and
     * registers this fragment for alarm, push-bind, snapshot and status callbacks. It then closes
     * and reconnects, which forces a fresh connection even if one is already open. Cameras with no
     * object in PPPPCameraManagement are skipped.
     */
    private void StartCameraPPPP() {
        int count = SystemValue.getCount();
        PPPPCamera camera;
        for (int i = 0; i < count; ++i) {

            CameraParamsBean camera_bean = SystemValue.getCameraItem(i);

            try {
                // 100 ms pause before each camera spreads out the connects. With 5 cameras, the
                // last connect starts about 100 + 5 × 100 = 600 ms after startPPPP. An interrupt
                // is swallowed and the loop goes on.
                Thread.sleep(100);
            } catch (Exception e) {

            }

            String did = camera_bean.getDid();
            camera = PPPPCameraManagement.getPPPPCameraByDID(did);
            if (camera != null) {
                camera.PPPP_SetSubID(0);
                camera.PPPP_SetAlarmListener(this);
                camera.PPPP_SetBindPushListener(this);
                camera.PPPP_SetSnapshotListener(this);
                camera.PPPP_RegisterStatusListener(this);

                camera.PPPP_Close();
                camera.PPPP_Connect();
            }
        }
    }

    /**
     * Starts a fresh GetDataTask each time, since an AsyncTask instance can only be executed once.
     */
    private void refreshCamera() {
        GetDataTask task = new GetDataTask();
        task.execute();
    }

    /**
     * Shows the spinner for a fixed 5 seconds. doInBackground starts StartPPPPThread and does not
     * wait for it, so the spinner does not follow when the connections actually finish.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work. Hiding the refresh button means it
            // cannot be tapped again until onPostExecute brings it back.
            progressBar.setVisibility(View.VISIBLE);
            imageButtonRefresh.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            new Thread(new StartPPPPThread()).start();

            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            imageButtonRefresh.setVisibility(View.VISIBLE);

            super.onPostExecute(result);
        }
    }

    /**
     * The arrow image, menu panel and menu_bg backdrop change together. INVISIBLE keeps their
     * layout space, and menu_bg's own click listener closes the menu again.
     */
    private void showMenu(boolean bShow) {

        if (bShow) {
            imgsj.setVisibility(View.VISIBLE);
            menu_btn.setVisibility(View.VISIBLE);
            menu_bg.setVisibility(View.VISIBLE);
        } else {
            imgsj.setVisibility(View.INVISIBLE);
            menu_btn.setVisibility(View.INVISIBLE);
            menu_bg.setVisibility(View.INVISIBLE);
        }
    }

    private void startQRCodeScan() {
        // The camera permission is only checked when SharedData.ANDROID_VERSION is 6 or more;
        // below that the scanner opens at once. Request code 1 is the one onActivityResult
        // handles.
        if(SharedData.ANDROID_VERSION >= 6 && !SystemValue.checkPermission(this.getActivity(),Manifest.permission.CAMERA)) {
            showToast(R.string.string_no_camera_permission);
        } else {
            Intent scanintent = new Intent(getActivity(), QRCodeCaptureActivity.class);
            startActivityForResult(scanintent, 1);
        }

    }

    /**
     * Binds every widget from the inflated layout and attaches anonymous listeners to the menu
     * items and panels. setControlListener then routes the remaining buttons and row taps to this
     * fragment.
     */
    private void findView(View view) {
        cameraListView = (ListView) view.findViewById(R.id.listviewCamera);
        cameraListView.setFadingEdgeLength(0);
        imageButton_apphome = (ImageButton)view.findViewById(R.id.app_home);
        addCameraListHeader = (LinearLayout) view.findViewById(R.id.addvidicon_listitem);
        imageButtonRefresh = (ImageButton) view.findViewById(R.id.refresh);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        btnEdit = (Button) view.findViewById(R.id.main_edit);
        btnSelectAll = (Button) view.findViewById(R.id.main_selectall);
        btnSelectReverse = (Button) view.findViewById(R.id.main_selectreverse);
        btnDelCamera = (Button) view.findViewById(R.id.main_delete_camera);
        delBottomLayout = (LinearLayout) view.findViewById(R.id.del_bottom_layout);
        ipcam_ui = (LinearLayout) view.findViewById(R.id.ipcam_ui);
        imgsj = (ImageView) view.findViewById(R.id.img_sj);
        menu_btn = (LinearLayout) view.findViewById(R.id.menu_btn);
        menu_btn_scan = (LinearLayout) view.findViewById(R.id.menu_btn_scan);
        menu_btn_add = (LinearLayout) view.findViewById(R.id.menu_btn_add);
        menu_btn_edit = (LinearLayout) view.findViewById(R.id.menu_btn_edit);
        menu_btn_del = (LinearLayout) view.findViewById(R.id.menu_btn_del);
        menu_btn_pic_mode = (LinearLayout) view.findViewById(R.id.menu_btn_pic_mode);
        menu_btn_list_mode = (LinearLayout) view.findViewById(R.id.menu_btn_list_mode);

        app_icon = (ImageButton) view.findViewById(R.id.app_icon);
        main_done = (Button) view.findViewById(R.id.main_done);

        menu_bg = (TextView) view.findViewById(R.id.menu_bg);
        menu_bg2 = (TextView) view.findViewById(R.id.menu_bg2);
        linear_add_new = (FrameLayout) view.findViewById(R.id.linear_add_new);
        big_add_camera = (TextView) view.findViewById(R.id.big_add_camera);

        // The large panel, the menu's add item and the list header all open
        // AddCameraChooseActivity.
        big_add_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);
            }
        });

        // Switches to list mode and saves "1". menu_bg2 is shown here and hidden again 5 ms later
        // by splashhandler.
        menu_btn_list_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                cameraListView.setAdapter(listAdapter_list);
                addCameraListHeader.setVisibility(View.VISIBLE);
                linear_add_new.setVisibility(View.GONE);
                menu_bg2.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new splashhandler(), 5);

                PreferencesSetting.setListMode(getActivity(), "1");
                list_mode = 1;
            }
        });

        // Switches to picture mode and saves "0". The add panel is shown only when there are no
        // cameras.
        menu_btn_pic_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                addCameraListHeader.setVisibility(View.GONE);
                cameraListView.setAdapter(listAdapter_pic);
                PreferencesSetting.setListMode(getActivity(), "0");
                list_mode = 0;
                if (SystemValue.getCount() == 0) {
                    linear_add_new.setVisibility(View.VISIBLE);
                }else {
                    linear_add_new.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the backdrop or the main area closes the menu without doing anything else.
        menu_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
            }
        });

        ipcam_ui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
            }
        });

        main_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnDone();
            }
        });

        menu_btn_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                startQRCodeScan();
            }
        });

        menu_btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);
            }
        });

        // Enters edit mode only if there is at least one camera; otherwise a toast asks the user
        // to add one. It swaps in editAdapter with delete mode off, hides the normal toolbar
        // buttons, and hides the tab bar through MainActivity.main_activity.
        menu_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                int count = SystemValue.getCount();
                if (count == 0) {
                    showToast(R.string.main_plea_addcam);
                } else {
                    editAdapter.setDelMode(false);
                    cameraListView.setAdapter(editAdapter);
                    imageButton_apphome.setVisibility(View.INVISIBLE);
                    btnEdit.setVisibility(View.INVISIBLE);
                    addCameraListHeader.setVisibility(View.GONE);
                    app_icon.setVisibility(View.VISIBLE);
                    main_done.setVisibility(View.VISIBLE);
                    MainActivity.main_activity.showTabbar(false);
                    isEdited = 1;
                }
            }
        });

        // Same as edit mode but with delete mode on. It also shows the bottom bar whose buttons
        // select all, reverse the selection and delete the selected cameras.
        menu_btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowMenu = false;
                showMenu(bShowMenu);
                int count = SystemValue.getCount();
                if (count == 0) {
                    showToast(R.string.main_plea_addcam);
                } else {
                    editAdapter.setDelMode(true);
                    cameraListView.setAdapter(editAdapter);
                    imageButton_apphome.setVisibility(View.INVISIBLE);
                    btnEdit.setVisibility(View.INVISIBLE);
                    addCameraListHeader.setVisibility(View.GONE);
                    app_icon.setVisibility(View.VISIBLE);
                    main_done.setVisibility(View.VISIBLE);
                    delBottomLayout.setVisibility(View.VISIBLE);
                    MainActivity.main_activity.showTabbar(false);
                    isEdited = 2;
                }
            }
        });

        addCameraListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(getActivity(), AddCameraChooseActivity.class);
                startActivity(in);

            }
        });

        // Each tap starts a new GetDataTask, but the button is hidden while one is running.
        imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshCamera();

            }
        });

        imageButton_apphome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 四画面播放

                Intent in = new Intent(getActivity(), FourPlayActivity.class);
                startActivity(in);
            }
        });
    }

    /**
     * Hides menu_bg2 again after the 5 ms delay posted when switching to list mode.
     */
    class splashhandler implements Runnable {
        public void run() {
            menu_bg2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only request code 1, from startQRCodeScan, is handled. Other codes and non-OK results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner's result is taken to carry the qr_scan_result extra. It is
                    // trimmed and passed to AddCameraActivity as the camera id.
                    String strResult = data.getExtras().getString("qr_scan_result").trim();
                    Intent in = new Intent(getActivity(), AddCameraActivity.class);
                    in.putExtra("cameraid", strResult);

                    startActivity(in);
                }
                break;

        }
    }

    /**
     * Leaves edit or delete mode: restores the adapter chosen by list_mode, the normal toolbar and
     * the tab bar, and sets isEdited back to 0.
     */
    void onBtnDone() {

        if (list_mode == 0) {
            cameraListView.setAdapter(listAdapter_pic);
            addCameraListHeader.setVisibility(View.GONE);
        } else {
            cameraListView.setAdapter(listAdapter_list);
            addCameraListHeader.setVisibility(View.VISIBLE);
        }
        imageButton_apphome.setVisibility(View.VISIBLE);
        btnEdit.setVisibility(View.VISIBLE);
        app_icon.setVisibility(View.INVISIBLE);
        main_done.setVisibility(View.INVISIBLE);
        delBottomLayout.setVisibility(View.GONE);
        MainActivity.main_activity.showTabbar(true);
        isEdited = 0;
    }

    /**
     * These listeners all go to this fragment's onClick and onItemClick; the menu items were wired
     * with their own listeners in findView.
     */
    private void setControlListener() {
        cameraListView.setOnItemClickListener(this);
        btnEdit.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        btnSelectReverse.setOnClickListener(this);
        btnDelCamera.setOnClickListener(this);
    }

    /**
     * Handles only the buttons registered in setControlListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_edit:
                bShowMenu = !bShowMenu ;
                showMenu(bShowMenu);
                break;
            case R.id.main_selectall:
                // Marks every camera in SystemValue as selected, then redraws the edit rows.
                SystemValue.selectAll(true);
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_selectreverse:
                // Updates the selection flags through SystemValue.reverseSelect, then redraws the
                // edit rows.
                SystemValue.reverseSelect(false);
                editAdapter.notifyDataSetChanged();
                break;
            case R.id.main_delete_camera:
                // With nothing selected the delete button does nothing and shows no message.
                if (editAdapter.hasSelect) {
                    showDelSureDialog();
                }
                break;
        }
    }

    /**
     * Adds a camera only while there are fewer than 256. With 255 cameras one more is accepted; at
     * 256 the call returns without a message. It writes to SystemValue first, and goes on to the
     * database and the camera object only if SystemValue accepts the camera. If no camera object
     * can be created, the row is marked INVALID_ID, so playVideo ignores taps on it.
     */
    public void smartAddCamera(String name, String did, String user, String pwd) {
        int count = SystemValue.getCount();
        if (count < 256) {
            if (SystemValue.addCamera(name, did, user, pwd, 0)) {
                // The list view may have been hidden by the delete dialog when the last camera was
                // removed, so it is made visible again here.
                cameraListView.setVisibility(View.VISIBLE);
                linear_add_new.setVisibility(View.GONE);
                DB.createCamera(name, did, user, pwd);
                PPPPCamera camera = PPPPCameraManagement.createPPPPCamera(getActivity(), did, user, pwd);
                if (camera != null) {
                    Log.w("CameraActivity333","smartAddCamera did: "+did);
                    camera.PPPP_SetAlarmListener(this);
                    camera.PPPP_SetBindPushListener(this);
                    camera.PPPP_SetSnapshotListener(this);
                    camera.PPPP_RegisterStatusListener(this);
                    camera.PPPP_Close();
                    camera.PPPP_Connect();
                } else {
                    SystemValue.updateCameraStatus(did, CameraCoreDefine.PPPP_STATUS_INVALID_ID);
                }
                sendUpdateMessage();

            }
        }
    }

    /**
     * Must run on the UI thread, because it notifies adapters. The callers are PPPPMsgHandler and
     * UI actions. The adapters are notified even when the fragment is detached; only the broadcast
     * needs the activity.
     */
    public void sendUpdateMessage() {
        listAdapter_list.notifyDataSetChanged();
        listAdapter_pic.notifyDataSetChanged();
        editAdapter.notifyDataSetChanged();

        // a camera's answer may come after the screen has left
        if (getActivity() == null) {
            return;
        }
        // Implicit broadcast that other screens can listen for to refresh their own camera state.
        Intent in = new Intent("update_status");
        getActivity().sendBroadcast(in);

    }
    /**
     * SystemValue.updateCamera and DB.updateCamera take (old_did, name, did, ...), while this
     * method takes (old_did, did, name, ...). The old camera object is always removed and a new
     * one created for the new did, so the connection is rebuilt even if the did is unchanged. On
     * success the screen leaves edit mode.
     */
    public void updateCamera(String old_did, String did, String name, String user, String pwd) {
        if (SystemValue.updateCamera(old_did, name, did, user, pwd)) {
            DB.updateCamera(old_did, name, did, user, pwd);
            PPPPCameraManagement.removePPPPCameraByDID(old_did);
            PPPPCamera camera = PPPPCameraManagement.createPPPPCamera(getActivity(), did, user, pwd);
            if (camera != null) {
                camera.PPPP_SetAlarmListener(this);
                camera.PPPP_SetBindPushListener(this);
                camera.PPPP_SetSnapshotListener(this);
                camera.PPPP_RegisterStatusListener(this);
                camera.PPPP_Close();
                camera.PPPP_Connect();
            } else {
                SystemValue.updateCameraStatus(did, CameraCoreDefine.PPPP_STATUS_INVALID_ID);
            }
            onBtnDone();
            sendUpdateMessage();
        }
    }

    /**
     * Asks before deleting. Cancel only dismisses the dialog.
     */
    private void showDelSureDialog() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.del_alert);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The selected ids are collected once before any deletion. Only ids that
                        // SystemValue actually removes are deleted from the database and have
                        // their camera object removed.
                        ArrayList<String> didList = SystemValue.getSelectedCamera();
                        for (int i = 0; i < didList.size(); i++) {
                            String did = didList.get(i);
                            if (SystemValue.delCamera(did)) {
                                DB.deleteCamera(did);
                                PPPPCameraManagement.removePPPPCameraByDID(did);
                            }
                        }

                        sendUpdateMessage();

                        // When the last camera has been deleted, the screen leaves delete mode as
                        // onBtnDone does. It also hides the list view and shows either the add
                        // panel or the header row, depending on list_mode.
                        if (editAdapter.getCount() == 0) {
                            cameraListView.setVisibility(View.GONE);
                            isEdited = 0;
                            if (list_mode == 0) {
                                cameraListView.setAdapter(listAdapter_pic);
                                linear_add_new.setVisibility(View.VISIBLE);
                                addCameraListHeader.setVisibility(View.GONE);
                            } else {
                                cameraListView.setAdapter(listAdapter_list);
                                addCameraListHeader.setVisibility(View.VISIBLE);
                                linear_add_new.setVisibility(View.GONE);
                            }

                            imageButton_apphome.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.VISIBLE);
                            app_icon.setVisibility(View.INVISIBLE);
                            main_done.setVisibility(View.INVISIBLE);
                            delBottomLayout.setVisibility(View.GONE);
                            MainActivity.main_activity.showTabbar(true);
                        }
                        editAdapter.notifyDataSetChanged();

                    }
                });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * An online camera opens PlayActivity. A camera with an invalid id is ignored. Any other
     * status retries PPPP_Connect without closing first, and the next status callback redraws the
     * row. A position with no camera does nothing.
     */
    public void playVideo(int position) {

        bShowMenu = false;
        showMenu(bShowMenu);
        CameraParamsBean camera = SystemValue.getCameraItem(position);
        String did = null;
        if (camera != null) {
            int status = camera.getStatus();

            switch (status) {

                case CameraCoreDefine.PPPP_STATUS_ON_LINE:
                    did = camera.getDid();
                    String user = camera.getUser();
                    String pwd = camera.getPwd();
                    String camera_name = camera.getName();
                    int camera_type = camera.getMode();

                    Intent in = new Intent(getActivity(), PlayActivity.class);
                    in.putExtra("camera_name", camera_name);
                    in.putExtra("cameraid", did);
                    in.putExtra("camera_type", camera_type);
                    startActivity(in);
                    break;

                case CameraCoreDefine.PPPP_STATUS_INVALID_ID:
                    break;

                default:

                    did = camera.getDid();
                    PPPPCamera mCamera = PPPPCameraManagement.getPPPPCameraByDID(did);
                    if (mCamera != null) {
                        mCamera.PPPP_Connect();
                    }

                    break;

            }
        }

    }

    /**
     * Settings open only for an online camera; any other status shows a prompt instead.
     */
    public void showSetting(int position) {
        CameraParamsBean camera = SystemValue.getCameraItem(position);
        int status = camera.getStatus();
        switch (status) {
            case CameraCoreDefine.PPPP_STATUS_ON_LINE:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("cameraid", camera.getDid());
                intent.putExtra("camera_name", camera.getName());
                startActivity(intent);
                break;
            default:
                showToast(R.string.main_setting_prompt);
                break;

        }
    }

    /**
     * The row position is used directly as an index into SystemValue, so every adapter must list
     * cameras in SystemValue's order.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        bShowMenu = false;
        showMenu(bShowMenu);

        // Opens AddCameraActivity with camera_option 2 and the camera's current values; its
        // changes come back through updateCamera.
        if (isEdited == 1) {
            if (editAdapter != null) {
                CameraParamsBean camera = SystemValue.getCameraItem(position);
                String c_name = camera.getName();
                String c_did = camera.getDid();
                String c_user = camera.getUser();
                String c_pwd = camera.getPwd();

                Intent in = new Intent(getActivity(), AddCameraActivity.class);
                in.putExtra("camera_option", 2);
                in.putExtra("camera_name", c_name);
                in.putExtra("cameraid", c_did);
                in.putExtra("camera_user", c_user);
                in.putExtra("camera_pwd", c_pwd);
                startActivity(in);
            }
        } else if (isEdited == 2) {
            // Toggles the flag on the camera bean itself; getSelectedCamera later collects the
            // flagged cameras for deletion.
            CameraParamsBean camera = SystemValue.getCameraItem(position);
            boolean isSelect = camera.isSelected();
            camera.setSelected(!isSelect);
            editAdapter.notifyDataSetChanged();
        } else
            playVideo(position);
    }

    /**
     * Any exception, including one thrown by a camera call, ends the loop for the remaining
     * cameras without logging.
     */
    class StartPPPPThread implements Runnable {
        public void run() {
            try {
                Thread.sleep(100);
                StartCameraPPPP();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Called on a camera thread. Synchronizing on the fragment logs alarms from several cameras
     * one at a time. Only alarm type 0 is handled: it is logged with the local time in the pattern
     * shown, then the notification and ring screen are shown if their SharedData switches are on.
     */
    @Override
    public void PPPPAlarmNotify(PPPPCamera camera, int nAlarmType) {
        synchronized (this) {
            if (nAlarmType == 0) {
                // 存储报警信息
                Date date = new Date();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDate = f.format(date);
                DB.insertAlarmLogToDB(camera.m_strDID, getResources().getString(R.string.alerm_motion_alarm), strDate);

                if (SharedData.g_bPushState) {
                    showNotification(camera.m_strDID, nAlarmType);
                }
                if (SharedData.g_bAlarmRingState) {
                    showRingCall(camera.m_strDID, nAlarmType);
                }

            }
        }
    }

    /**
     * SharedData.g_bOpenAlarmCallDlg lets only one call screen be opened. It is set true once the
     * activity starts, and while it stays true, later alarms open no new call screen.
     * FLAG_ACTIVITY_NEW_TASK lets the start work even though the alarm arrives on a camera thread.
     */
    private void showRingCall(String did, int nAlarmType) {

        /** 弹出报警对话框 */
        if (!SharedData.g_bOpenAlarmCallDlg) {
            // 启动报警通话界面Activity
            Intent ringIntent = new Intent(getActivity(), AlarmCallActivity.class);
            ringIntent.putExtra("CAMERA_DID", did);
            ringIntent.putExtra("ALARM_TYPE", nAlarmType);
            ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(ringIntent);
            SharedData.g_bOpenAlarmCallDlg = true;
        }
    }

    /**
     * Each alarm raises notificationId by one before posting, so notifications stack rather than
     * replace each other: the first uses id 1, the second id 2. All of them share request code 0
     * with FLAG_UPDATE_CURRENT, so they share one PendingIntent, which opens MainActivity the way
     * the launcher does.
     */
    private void showNotification(String did, int nAlarmType) {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.app, did, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        notificationId += 1;
        notification.setLatestEventInfo(getActivity(), // context上下文
                getResources().getString(R.string.alerm_motion_alarm), // 标题
                did, // 内容
                pendingIntent);
        manager.notify(notificationId, notification);
    }

    /**
     * Counts per fragment instance and starts at 0, so the first notification gets id 1.
     */
    private int notificationId = 0;

    /**
     * Stores the sub id the camera reports after a successful push bind, keyed by its did.
     */
    @Override
    public void onBindSuccess(PPPPCamera camera) {
        Log.w("CameraActivity","onBindSuccess  did: "+camera.m_strDID+" subid: "+camera.m_nSubID);

        SystemValue.updateSubid(camera.m_strDID,camera.m_nSubID);

    }

    @Override
    public void onBindFail(PPPPCamera camera) {

    }

    @Override
    public void onUnBindSuccess(PPPPCamera camera) {

    }

    @Override
    public void onUnBindFail(PPPPCamera camera) {

    }

    /**
     * BitmapFactory returns null for bytes it cannot decode; that case is only logged. The lists
     * are redrawn only when SystemValue accepts the image, and the redraw goes through the handler
     * because this runs on a camera thread.
     */
    @Override
    public void PPPPSnapshot(PPPPCamera camera, byte[] bImage, int len) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
        if (bmp == null) {

            Log.d(TAG, "bmp can't be decode...");

        } else {

            if (SystemValue.updateCameraImage(camera.m_strDID, bmp)) {
                PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
            }
        }
    }

    /**
     * Runs on a camera thread. It only packs the status and did into a message, and PPPPMsgHandler
     * does the work on its own thread.
     */
    @Override
    public void receivePPPPConnectStatus(PPPPCamera camera, int nStatus) {

        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = CameraCoreDefine.PPPP_MSG_TYPE_PPPP_STATUS;
        bd.putInt(STR_MSG_PARAM, nStatus);
        bd.putString(STR_DID, camera.m_strDID);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Same hand-off as receivePPPPConnectStatus, for the camera's mode.
     */
    @Override
    public void receivePPPPMode(PPPPCamera camera, int nMode) {
        Bundle bd = new Bundle();
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = CameraCoreDefine.PPPP_MSG_TYPE_PPPP_MODE;
        bd.putInt(STR_MSG_PARAM, nMode);
        bd.putString(STR_DID, camera.m_strDID);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);
    }

    /**
     * Written only by changeCameraStatus.
     */
    private static int cameraStatus;
}
