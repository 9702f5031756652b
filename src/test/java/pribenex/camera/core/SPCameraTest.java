/*
 * Puts cameras into the database, starts MainActivity and waits for each camera's status. A VSTC
 * id with admin and an empty password reaches 2, which shows as online in its list row along with
 * a 320-pixel-wide thumbnail. A wrong password gives 8 and an id of another form gives 5, and both
 * must still hold after the later closes.
 */
package pribenex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.AppState;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.utils.DataBaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import object.secu.client.R;

/** SP cameras (SPCamera through the native library's stand-in): the status each one reaches. */
@RunWith(RobolectricTestRunner.class)
public class SPCameraTest {

	@Rule
	public final AppState state = new AppState();

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	/**
	 * The arguments come as did and password pairs, so an odd count fails on cameras[i + 1]. The
	 * names follow the index, giving Cam0 and Cam2 for two cameras.
	 */
	private void start(String... cameras) {
		for (int i = 0; i < cameras.length; i += 2) {
			DataBaseHelper.getInstance(app).createCamera("Cam" + i, cameras[i], "admin", cameras[i + 1]);
		}
		main = AppState.startMain();
	}

	@Test
	public void cameraWithAdminAndEmptyPasswordComesOnline() throws Exception {
		String did = "VSTC-123456-ABCDE";
		start(did, "");
		assertEquals(SPCamera.class, PPPPCameraManagement.getPPPPCameraByDID(did).getClass());
		AppState.waitForStatus(did, 2);

		ListView list = (ListView) main.get().findViewById(R.id.listviewCamera);
		// Adapter positions count the header views, so getHeaderViewsCount() is the position of
		// the first camera row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(app.getString(R.string.pppp_status_online),
				((TextView) row.findViewById(R.id.txt_status)).getText().toString());
		// the camera's first picture becomes the row's thumbnail
		for (int i = 0; i < 50 && SystemValue.getCameraItemByDID(did).getBmp() == null; i++) Thread.sleep(20);
		// The loop above waits up to about one second (50 tries of 20 ms). If no picture came,
		// getBmp() is still null and the test fails here.
		assertEquals(320, SystemValue.getCameraItemByDID(did).getBmp().getWidth());
	}

	@Test
	public void wrongPasswordAndInvalidIdAreShown() throws Exception {
		start("VSTB-654321-XYZ", "guess", "XYZ-1234", "");
		AppState.waitForStatus("VSTB-654321-XYZ", 8);
		AppState.waitForStatus("XYZ-1234", 5);
		// the closes that follow do not change what is shown
		Thread.sleep(300);
		// Runs the tasks queued on the main looper, so any status change the closes posted is
		// applied before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, SystemValue.getCameraItemByDID("VSTB-654321-XYZ").getStatus());
		assertEquals(5, SystemValue.getCameraItemByDID("XYZ-1234").getStatus());
	}
}
