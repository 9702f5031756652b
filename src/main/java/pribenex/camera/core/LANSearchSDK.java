/*
 * Runs two LAN device searches at once, one through the native SP layer and one through
 * HiSearchSDK, and forwards each hit to a single ILANSearchCallback as a name and a device ID. SP
 * results are passed on unfiltered. HX results pass only when their UID prefix is in
 * HiDataValue.limit. startSearch registers this object as BridgeService's static SP search
 * listener, and stopSearch clears it, so the two calls must be paired.
 */
package pribenex.camera.core;

import android.util.Log;

import com.velrevia.tools.HiSearchSDK;

import pribenex.camera.bean.HiDataValue;
import pribenex.camera.nativecaller.NativeCaller;
import pribenex.camera.service.BridgeService;

public class LANSearchSDK implements BridgeService.ISPLANSearchCallback, HiSearchSDK.ISearchResult{

	public interface ILANSearchCallback {
		public void LANSearchResult(String strName, String strDeviceID);
	}
	
	private HiSearchSDK searchSDK = null;
	
	private ILANSearchCallback	m_LANSearchListener = null;
	public void SetLANSearchListener(ILANSearchCallback listener) {
		m_LANSearchListener = listener;
	}
	
	public void startSearch() {
		// The listener is registered before the native search starts, so results that arrive at
		// once are not dropped.
		BridgeService.setSPLANSearchListener(this);
		NativeCaller.StartSearch();
		
		searchSDK = new HiSearchSDK(this);
		if(searchSDK!=null){
			searchSDK.search2();
		}
		
	}
	
	public void stopSearch() {
		BridgeService.setSPLANSearchListener(null);
		NativeCaller.StopSearch();
		
		if(searchSDK!=null){
			searchSDK.stop();
			searchSDK=null;
		}
	}

	@Override
	public void SPLANSearchResult(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
		// Only the name and ID are forwarded; the camera type, MAC, IP address and port are
		// dropped.
		if(m_LANSearchListener != null) {
			m_LANSearchListener.LANSearchResult(strName, strDeviceID);
		}
	}

	@Override
	public void onReceiveSearchResult(HiSearchSDK.HiSearchResult searchResult) {
		// The prefix is the first four characters of the UID, and a UID shorter than four throws
		// StringIndexOutOfBoundsException. For example, UID "ABCD123" gives "ABCD", which passes
		// if limit holds "abcd", because the match ignores case.
		String prefix = searchResult.uid.substring(0, 4);
		Log.w("LANSearchSDK", "uid: " + searchResult.uid + " prefix: " + prefix);
		// 只上报UID前缀在允许列表中的设备
		for(String limit : HiDataValue.limit){
			if(prefix.equalsIgnoreCase(limit)==true){
				if(m_LANSearchListener != null) {
					m_LANSearchListener.LANSearchResult(searchResult.name, searchResult.uid);
				}
				// The loop stops at the first match, so a device is reported at most once even if
				// its prefix appears twice in the list.
				break;
			}
				
		}
	}
}
