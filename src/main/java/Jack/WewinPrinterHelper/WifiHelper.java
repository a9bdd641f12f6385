/*
 * Wraps Android Wi-Fi control and one TCP socket, used to join a given network and then exchange
 * length-prefixed byte messages with a device on it. The usual sequence is: startScan fills the
 * scan and saved-network lists; connectConfiguration turns Wi-Fi on, waits for it, then adds and
 * enables the network through addNetwork and takes a Wi-Fi lock; connectSocket opens the socket
 * once the phone has an IPv4 address; and the SendData and ReceiveData overloads share the
 * socket's streams until close. The SSID, BSSID and network ID getters fall back to
 * mCurrWifiConfiguration when the connection info has no value. The class also lists Wi-Fi Direct
 * peers through its PeerListListener callback.
 */
package Jack.WewinPrinterHelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * WIFI操作类
 * @connectConfiguration 连接WIFI热点
 * @lookUpScan 查找所有WIFI设备
 * @openWifi 打开WIFI
 * @connectSocket 创建Socket连接
 * @ReceiveData 接收数据
 * @SendData 发送数据
 * @close 关闭连接 
 * */
public class WifiHelper implements WifiP2pManager.PeerListListener {

	/**
	 * Taken from the context in the constructor and again in refreshWifi; most methods call it
	 * directly and assume it is not null.
	 */
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	/**
	 * Starts as UNKNOWN and is only read, by the connectConfiguration overloads after their
	 * one-second wait.
	 */
	private NetworkInfo.State mNetworkState = NetworkInfo.State.UNKNOWN;
	/**
	 * Stays null until a startScan call whose scan request is accepted, so lookUpScan and
	 * getWifiList need that call first.
	 */
	private List<ScanResult> mWifiList;
	/**
	 * Filled by startScan or getConfiguration; connectConfiguration(String) searches only this
	 * cached list, not the live saved configurations.
	 */
	private List<WifiConfiguration> mWifiConfiguration;
	/**
	 * Null until creatWifiLock runs; acquireWifiLock and releaseWifiLock do nothing while it is
	 * null.
	 */
	WifiManager.WifiLock mWifiLock;
	/**
	 * Set by connectConfiguration(WifiConfiguration) and cleared by disconnectConfiguration;
	 * getSSID, getBSSID and getNetworkId read it when the connection info has no value.
	 */
	private WifiConfiguration mCurrWifiConfiguration = null;
	
	/**
	 * The socket and its two streams are set together by connectSocket and cleared together by
	 * close; socketIsClosed reports closed if any one of them is null.
	 */
	private Socket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;
	private boolean sendRetried = false;				//SendData正在重发一次失败的数据
	private Context context = null;	
	/**
	 * Wi-Fi Direct manager and channel; the channel is bound to the main looper, so peer-list
	 * callbacks arrive on the main thread.
	 */
	private WifiP2pManager p2pManager = null;
	private WifiP2pManager.Channel channel = null;
	/**
	 * Created on the first onPeersAvailable callback, so getWifiP2pList returns null until
	 * requestPeers has delivered a result.
	 */
	private List<WifiP2pDevice> wifiP2pList = null;
	
	private String _connectWrongMsg = "";				//连接Socket失败提示信息

	public WifiConfiguration getmCurrWifiConfiguration() {
		return mCurrWifiConfiguration;
	}

	public void setmCurrWifiConfiguration(WifiConfiguration mCurrWifiConfiguration) {
		this.mCurrWifiConfiguration = mCurrWifiConfiguration;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	//构造函数	
	public WifiHelper(Context _context) {
		
		//获取WIFI连接:扫描，连接指定的wifi等等
		mWifiManager = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE); 
		//获取WIFI连接信息：连接的名称、mac address、ip address、连接速度、信号强度等
		mWifiInfo = mWifiManager.getConnectionInfo(); 
		
		p2pManager = (WifiP2pManager)_context.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel created here is passed to every later requestPeers and discoverPeers call.
		channel = p2pManager.initialize(_context, _context.getMainLooper(), null);
		
		setContext(_context);
	}

	//得到WIFI管理类对象。
	public WifiManager wifiManager() {
		return mWifiManager;
	}  
	
	//检查设备是否有WIFI硬件模块
	public boolean hasWifi(){
		// False only when the system returned no Wi-Fi service from getSystemService.
		if (mWifiManager == null)
			return false;
		else
			return true;
	}

	//获取WIFI配置列表
	public List<WifiConfiguration> getConfiguration() {
		// Refreshes the cached list that connectConfiguration(String) searches, as well as
		// returning it.
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
		return mWifiConfiguration;
	}
	
	//获取扫描到的WIFI列表。

	public List<ScanResult> getWifiList() {
		return mWifiList;
	}

	//列出扫描到的所有WIFI设备，需要扫描好后才可以使用
	public StringBuilder lookUpScan() {
		StringBuilder stringBuilder = new StringBuilder();
		// Produces one line per scan result, numbered from 1; for example, two results give
		// "Index_1:..." and "Index_2:...", each followed by a newline.
		for (int i = 0; i < mWifiList.size(); i++) {
			stringBuilder
					.append("Index_" + (i + 1) + ":");
			// 将ScanResult信息转换成一个字符串包
			// 其中把包括：BSSID、SSID、capabilities、frequency、level
			stringBuilder.append((mWifiList.get(i)).toString());
			stringBuilder.append("\n");
		}
		return stringBuilder;
	}
	
	//返回手机的MAC地址。
	public String getMacAddress() {
		// Reads the WifiInfo captured by the constructor or the last refreshWifi, so the value can
		// be older than the current connection.
		return (mWifiInfo == null) ? "" : mWifiInfo.getMacAddress();
	}

	//返回当前连接WIFI的BSSID
	public String getBSSID() {
		// A null BSSID in the connection info is treated like an empty one, so the saved
		// configuration's BSSID is used instead.
		String BSSID = "";
		if (null != mWifiInfo.getBSSID()) { 
			BSSID = mWifiInfo.getBSSID();
		}

		if (BSSID.length() == 0 && mCurrWifiConfiguration!=null) {
			BSSID = mCurrWifiConfiguration.BSSID;
		}

		return BSSID;
	}

	//返回手机的IP地址
	public String getIPAddress() {
		return this.getLocalIpAddress();
	}

	//当前连接网络的ID
	public int getNetworkId() {
		// The connection info reports -1 when no network is joined; only then is the ID of the
		// saved configuration used.
		int NetworkId = -1;
		if (-1 != mWifiInfo.getNetworkId()) { 
			NetworkId = mWifiInfo.getNetworkId();
		}

		if (NetworkId == -1 && mCurrWifiConfiguration != null) {
			NetworkId = mCurrWifiConfiguration.networkId;
		}
		return NetworkId;
	}

	//获取WIFI信息
	public String getWifiInfo() {
		return (mWifiInfo == null) ? "" : mWifiInfo.toString();
	}

	//当前连接网络的SSID
	public String getSSID() {
		String SSID = "";
		if (null != mWifiInfo.getSSID()) { 			
			// Saved SSIDs carry surrounding quotes; a reported "\"Printer\"" becomes Printer here.
			SSID = mWifiInfo.getSSID().replace("\"", "");
		}

		if (SSID.isEmpty() && mCurrWifiConfiguration!=null) {
			SSID = mCurrWifiConfiguration.SSID.replace("\"", "");
		}

		return SSID;
	}
	
	public Socket getSocket(){
		return socket;
	}
	//打开WIFI设备
	public void openWifi() { 
		if (!mWifiManager.isWifiEnabled()) { 
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	//关闭WIFI模块
	public void closeWifi() { 
		// The lock is released before Wi-Fi is switched off, so it is not left held.
		releaseWifiLock(); 
		
		if (mWifiManager.isWifiEnabled()) { 
			mWifiManager.setWifiEnabled(false); 
		}
	}
	
	//刷新WIFI对象
	public void refreshWifi() { 
		// Needed after the connection changes, because the getters read the WifiInfo snapshot held
		// in mWifiInfo.
		mWifiManager = (WifiManager)context.getSystemService(android.content.Context.WIFI_SERVICE);    
		mWifiInfo = mWifiManager.getConnectionInfo(); 
	}
	
	//获取当前WIFI的状态
    public wifiState getState(){ 
        try{ 
            // Maps the platform's integer state onto wifiState; any value outside the four known
            // states, or an exception, gives unknown.
            int reInt = mWifiManager.getWifiState();      
            switch(reInt){ 
                case WifiManager.WIFI_STATE_DISABLED:    
                    return wifiState.disabled; 
                case WifiManager.WIFI_STATE_DISABLING:    
                    return wifiState.disabling; 
                case WifiManager.WIFI_STATE_ENABLED:    
                    return wifiState.enabled; 
                case WifiManager.WIFI_STATE_ENABLING:    
                    return wifiState.enabling; 
                default: 
                    return wifiState.unknown; 
            } 
        } 
        catch(Exception ex){ 
            System.out.println("返回WIFI状态异常，原因：" + ex.getMessage());
            return wifiState.unknown; 
        } 
    } 
    
	//锁定WIFI
	public void acquireWifiLock() {
		// The isHeld checks here and in releaseWifiLock keep acquire and release balanced when
		// either is called twice.
		if (mWifiLock != null && !mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}
	
	//解锁WIFI
	public void releaseWifiLock() { 
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}
	
	//创建WIFI锁
	public void creatWifiLock() {
		// A lock that is still held is released first, so that it is not lost while held.
		releaseWifiLock();
		mWifiLock = mWifiManager.createWifiLock("MyWifiLock");
	}
	
	//等待WIFI打开：每2秒检查一次，20秒后仍未打开则返回false
	private boolean waitForWifiEnabled() throws InterruptedException {
		// Checks, then sleeps 2 s, and gives up on the eleventh check; Wi-Fi therefore has about
		// 20 s to come on. If it is already on, the method returns at once.
		int waits = 0;
		while (!mWifiManager.isWifiEnabled()) {
			if (++waits > 10) return false;
			Thread.sleep(2000);
		}
		return true;
	}
	
	//直接连接指定的WIFI配置
	public boolean connectConfiguration(WifiConfiguration config) { 
		try 
		{
			if(config == null) 
			{
				return false; 
			}
			
			// Stored before the connect is attempted, so the getters fall back to this
			// configuration even if the connect fails.
			setmCurrWifiConfiguration(config);
			openWifi(); 				 
			// Adding a network needs Wi-Fi to be on; if it is still off after the wait, the connect
			// fails.
			if (!waitForWifiEnabled()) return false;
			
			// True means the network was enabled and reached CURRENT status within the wait in
			// addNetwork; the lock is then taken to keep Wi-Fi awake.
			boolean rebool = addNetwork(config); 
			if(rebool)
			{
				creatWifiLock();
				acquireWifiLock();
				return rebool;
			}
			
			// On failure, a reconnect is requested and the thread waits one second on a local
			// monitor that nothing notifies, so the wait always runs out after one second.
			final Object mConnectMonitor = new Object();
			synchronized (mConnectMonitor) {
				mWifiManager.reconnect(); 
				mConnectMonitor.wait(1000);
				if (mNetworkState != NetworkInfo.State.CONNECTED) {
					System.out.println("程序连接目标网络失败！");
				}
				else {
					System.out.println("程序连接目标网络成功！");
				}
			}
			// At this point rebool is false, so the method reports failure whichever message was
			// printed.
			return rebool;
		}
		catch(Exception ex)
		{
			System.out.println("创建连接失败，原因：" + ex);
			return false;
		}
	}

	//按SSID连接已保存配置中的WIFI，需先扫描获取配置列表
	public boolean connectConfiguration(String SSID){ 
		try 
		{
			// A blank or whitespace-only SSID is rejected before Wi-Fi is turned on.
			if(SSID.trim().length() == 0) 
			{
				return false; 
			}
			openWifi(); 				 
			if (!waitForWifiEnabled()) return false;
			// mWifiConfiguration must already be filled by startScan or getConfiguration; if it is
			// null, the size call throws and the catch returns false.
			if(mWifiConfiguration.size() > 0 && SSID.length() != 0){ 
				for(int i=0; i<mWifiConfiguration.size(); ++i){ 
					// Case-insensitive match with quotes stripped: a saved "\"printer\"" matches a
					// request for PRINTER. Only the first match is tried.
					if(	mWifiConfiguration.get(i).SSID.toUpperCase(Locale.US).replace("\"", "").equals(SSID.toUpperCase(Locale.US)) )
					{
						boolean rebool = addNetwork(mWifiConfiguration.get(i));
						if(rebool)
						{
							creatWifiLock();
							acquireWifiLock();
							return rebool;
						}
						final Object mConnectMonitor = new Object();
						synchronized (mConnectMonitor) {
							mWifiManager.reconnect(); 
							mConnectMonitor.wait(1000);
							if (mNetworkState != NetworkInfo.State.CONNECTED) {
								System.out.println("程序连接目标网络失败！");
							}
							else {
								System.out.println("程序连接目标网络成功！");
							}
						}
						return rebool;
					}
				}
			
				// Reached when no saved configuration has the requested SSID.
				return false; 
			}
			return false; 
		}
		catch(Exception ex)
		{
			System.out.println("创建连接失败，原因：" + ex);
			return false;
		}
	} 
	
	//按WIFI配置的ID禁用并断开指定的WIFI
	public void disconnectConfiguration(int netId){ 
		if(mWifiManager != null){ 
			// Disables the network so the system does not rejoin it at once, then drops the
			// current connection and clears the fallback configuration.
			mWifiManager.disableNetwork(netId); 
			mWifiManager.disconnect(); 
			setmCurrWifiConfiguration(null);
		} 
	}
	
	//删除指定的WIFI热点 
	public void forgetConfiguration(int netId){ 
		if(mWifiManager != null){ 
			// getNetworkId can return the fallback configuration's ID, so a network that was only
			// attempted also counts as current here.
			if(netId == getNetworkId()){ 
				disconnectConfiguration(netId); 
			}

			// The removal is persisted with saveConfiguration so it does not return after a Wi-Fi
			// restart.
			mWifiManager.removeNetwork(netId); 
			mWifiManager.saveConfiguration(); 
		} 
	}
	
	//启动WIFI扫描
	public boolean startScan() { 
        try{ 
        	openWifi(); 				 
			if (!waitForWifiEnabled()) return false;
			
            // Results are read straight after the scan request, so they may be those of an earlier
            // scan rather than this one.
            boolean rebool = mWifiManager.startScan(); 
            if(rebool){
             	// Both lists are refreshed only when the scan request is accepted; otherwise the
             	// earlier lists are kept.
             	mWifiList = mWifiManager.getScanResults(); 
                mWifiConfiguration = mWifiManager.getConfiguredNetworks(); 
            }
             
            return rebool;
        } 
        catch(Exception ex)
        { 
            System.out.println("WIFI扫描异常，原因：" + ex.getMessage());
            return false; 
        } 
        
    } 

	//生成指定WIFI的配置，已存在的同名配置会被移除
	//SSID名称
	//BSSID未使用
	//passKey密码
	//mode 分三大类（NONE、WPA、WEP）
	public WifiConfiguration addWifiConfiguration( 
			String SSID, String BSSID, String passKey, passMode mode) { 
		// Only builds the configuration; the caller passes it to addNetwork or
		// connectConfiguration to join. Any saved configuration with the same SSID is removed
		// first, so the later add finds no older entry.
		WifiConfiguration wc = new WifiConfiguration();
		
		//1.重置WifiConfiguration属性 
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();
		//2.为WifiConfiguration属性赋值
		wc.SSID = "\"" + SSID + "\"";
		//判断指定的WIFI是否已经存在WIFI配置里面
		WifiConfiguration tempConfig = WifiIsExsits(SSID);
		if (tempConfig != null) {
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		if (mode == passMode.NONE) {
			wc.wepKeys[0] = "";
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.wepTxKeyIndex = 0;
		}
		// WEP and WPA configurations are marked as hidden networks, which makes the system probe
		// for the SSID directly.
		if (mode == passMode.WEP) {
			wc.hiddenSSID = true; 
			wc.wepKeys[0] = "\"" + passKey + "\""; 
			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.wepTxKeyIndex = 0;
		}
		if (mode == passMode.WPA) {
			wc.hiddenSSID = true; 
			// A key of exactly 64 hex digits is passed unquoted as a raw pre-shared key; any other
			// key is quoted as a passphrase, so secret123 becomes "\"secret123\"".
			if(passKey.matches("[0-9A-Fa-f]{64}")){
				wc.preSharedKey = passKey;	
			}else{
				wc.preSharedKey = "\"" + passKey + "\"";
			}

			wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.status = WifiConfiguration.Status.ENABLED;
		}

		return wc;
	}	
	
	//返回本机的ip地址
	public String getLocalIpAddress(){ 
        try { 
            // Scans every interface, not just Wi-Fi, and returns the first IPv4 address that is
            // not loopback; it returns null if there is none or if the interfaces cannot be
            // listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
                NetworkInterface intf = en.nextElement(); 
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
                    InetAddress inetAddress = enumIpAddr.nextElement(); 
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) { 
                        return inetAddress.getHostAddress(); 
                    } 
                } 
            } 
        } catch (SocketException ex) { 
            System.out.println(ex.toString());
        } 
        return null; 
    } 
	
	//获取指定WIFI扫描结果的安全等级
    public static int getSecurity(ScanResult result) { 
        // Order matters: capabilities that contain both WEP and PSK give 1. Results give 1 for
        // WEP, 2 for PSK, 3 for EAP and 0 otherwise.
        if (result.capabilities.contains("WEP")) { 
                return 1; 
        } else if (result.capabilities.contains("PSK")) { 
                return 2; 
        } else if (result.capabilities.contains("EAP")) { 
                return 3; 
        } 
        return 0; 
    } 
    
    //判断是否已经连接网络
    public boolean isConnected(){
		// Asks the connectivity service about the Wi-Fi network type; without a context or network
		// info, the answer is false.
		Context context = this.getContext();
		ConnectivityManager mConnectivityManager;
		NetworkInfo mNetworkInfo;
	    if(context != null){
	    	mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	if(mNetworkInfo != null){
	    		return mNetworkInfo.isConnected();
	    	}
	    }
	    return false;
	}
    
    //判断Wifi能否用
    public boolean isWifiConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                // The type name must equal "WIFI" exactly; the first connected network with
	                // that name gives true.
	                if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}
    
    //设置静态IP地址,DNS1:首选DNS DNS2 备用DNS 网关 子网掩码 地址
	public boolean setStaticAddress(String dns1, String dns2, String gateway, String netmask, String address)
	{
	    try 
	    {
	    	Context context = this.getContext();
		    if(context == null)
		    	return false;    
		    
		    // Writes the six settings in order and stops at the first one that fails, so the
		    // earlier ones stay written; if the gateway write fails, the static flag and both DNS
		    // values remain set.
		    boolean result = true;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_USE_STATIC_IP, "1");	    
		    if(result == false)
		    	return result;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_STATIC_DNS1, dns1);		    
		    if(result == false)
		    	return result;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_STATIC_DNS2, dns2); 	    
		    if(result == false)
		    	return result;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_STATIC_GATEWAY, gateway);	    
		    if(result == false)
		    	return result;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_STATIC_NETMASK, netmask);	    
		    if(result == false)
		    	return result;
		    result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_STATIC_IP, address);
		    return result;
	    } 
	    catch(Exception ex)
	    {
	    	System.out.println("设置静态IP失败，原因：" + ex.getMessage());
	    	return false;
	    }
	}

	//取消静态IP
	public boolean cancelStaticAddress()
	{
	    try
	    {
	    	Context context = this.getContext();
		    if(context == null)
		    	return false;
		    
		    // Only the static flag is reset; the stored addresses are left in place for the next
		    // setStaticAddress call.
		    boolean result = Settings.System.putString(context.getContentResolver(), android.provider.Settings.System.WIFI_USE_STATIC_IP, "0");
		    return result;
	    }
	    catch(Exception ex){
	    	System.out.println("取消静态IP失败，原因：" + ex.getMessage());
	    	return false;
	    }
	}
	
	//判断指定的网络SSID在WIFI配置中是否已经存在
	public WifiConfiguration WifiIsExsits(String SSID) {
		try
		{
		    // Reads the live saved configurations each time, unlike the cached mWifiConfiguration.
		    List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		    if(existingConfigs != null && existingConfigs.size() > 0)
		    {
			    for (int i = 0; i < existingConfigs.size(); i++) {
			    	// The whole name must match, quotes stripped: "Print" does not match a saved
			    	// "Printer-01".
			    	if(existingConfigs.get(i).SSID.replace("\"", "").equals(SSID.replace("\"", "")))
			    	{
			    		return existingConfigs.get(i);
			    	}
			    }
		    }  
		    return null;
		}
		catch(Exception ex){
			System.out.println("获取WIFI设备异常，原因：" + ex.getMessage());
			return null;
		}		
	}
	
	//判断指定的网络ID在WIFI配置中是否已经存在
	public WifiConfiguration WifiIsExsits(int networkID) {
		try
		{
		    // Same lookup as the SSID overload but by ID; an ID that is not saved, such as -1,
		    // gives null.
		    List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		    if(existingConfigs != null && existingConfigs.size() > 0)
		    {
			    for (int i = 0; i < existingConfigs.size(); i++) {
			    	if(existingConfigs.get(i).networkId == networkID)
			    	{
			    		return existingConfigs.get(i);
			    	}
			    }
		    }		   
		    return null;
		}
		catch(Exception ex){
			System.out.println("获取WIFI设备异常，原因：" + ex.getMessage());
			return null;
		}		
	}
	
	//添加指定网络到wifi的配置里，并获得名为“network id”的整形变量。被找到的网络ID需要通过enableNetwork()来激活。
	public boolean addNetwork(WifiConfiguration wcg) {
		try{
			int wcgID = 0;			
			// The lookup strips quotes, so an SSID quoted by addWifiConfiguration matches a saved
			// entry of the same name.
			WifiConfiguration wc = WifiIsExsits(wcg.SSID);
		    if(wc == null) 
		    {
		    	// A new configuration is added and persisted; an existing one is reused by its ID,
		    	// so the configuration passed in does not replace it.
		    	wcgID = mWifiManager.addNetwork(wcg);
		    	wc = wcg;
		    	mWifiManager.saveConfiguration(); 
		    }
		    else{
		    	wcgID = wc.networkId;
		    }
		    
		    boolean rebool = false;
		    // addNetwork returns -1 when the system rejects the configuration, and the network is
		    // then not enabled.
		    if(wcgID < 0){
		    	rebool = false;
		    }
	       	else{		
	       		// Passing true asks the system to disable the other saved networks, so that it
	       		// joins only this one.
	       		rebool = mWifiManager.enableNetwork(wcgID, true);
	       	}
		    
		    Date testDate = new Date( );
		  	long startTime = testDate.getTime();
		  	long endTime;
		  	
		  	// Polls without sleeping until the configuration's status is CURRENT. If the ID
		  	// matches no saved network, reading status throws and the catch returns false.
		  	while(true)
		  	{
			    wc = WifiIsExsits(wcgID);
			    if(wc.status == WifiConfiguration.Status.CURRENT){
			    	return rebool;
			    }
		    			    		    
			    testDate = new Date( );
			  	endTime = testDate.getTime();	
				// Integer division means the loop gives up once at least 6 s have passed: 5999 ms
				// gives 5, which is not greater than 5.
				if((endTime - startTime)/1000 > 5){
					rebool = false;
					return rebool;
				}
		  	}
		}
		catch(Exception ex)
		{
			System.out.println("获取网络配置连接异常，原因：" + ex.getMessage());
			return false;
		}
	}
	
	//关闭SOCKET连接
	public void close() {
		try {
			// Closing the socket also closes the streams it handed out, so the later stream closes
			// act on streams that are already closed.
			if (socket != null) {
				socket.close();
				socket = null;
			}

			if (inStream != null) {
				inStream.close();
				inStream = null;
			}

			if (outStream != null) {
				outStream.flush();
				outStream.close();
				outStream = null;
			}

		} catch (Exception ioe) {
			System.out.println("关闭连接失败，原因：" + ioe);
		}
	}
	
	//判断socket是否断开
	public boolean socketIsClosed() {
		// A Wi-Fi radio that is off or switching off counts as a closed socket, even when the
		// socket object still exists.
		if (!mWifiManager.isWifiEnabled()
				|| getState() == wifiState.disabling 
				|| getState() == wifiState.disabled)
		{
			return true;
		}
		if (socket == null || socket.isClosed() == true || inStream == null
				|| outStream == null) {
			return true;
		} else {
			return false;
		}
	}

	//连接SOCKET，创建数据传输通道
	public boolean connectSocket(String IPAddress, String Port) {
		try {
			Date testDate = new Date();
			long startTime = testDate.getTime();
			// Waits for any local IPv4 address, checking every 50 ms for at least 6 s, before
			// opening the socket; on timeout, connectWrongMsg returns "NO IPAddress".
			while ((this.getIPAddress() == null)) {
				testDate = new Date();
				long endTime = testDate.getTime();
				if ((endTime - startTime) / 1000 > 5) {
					set_connectWrongMsg("NO IPAddress");
					return false;
				}
				Thread.sleep(50);
			}

			// Port is parsed from text, so a port string that is not a number throws and goes to
			// the catch, which calls close and records the message.
			socket = new Socket(IPAddress, Integer.parseInt(Port));
			socket.setKeepAlive(true);
			// Every read on this socket blocks for at most 15 s and then throws, which
			// ReceiveData's catch turns into a null result.
			socket.setSoTimeout(15000);
			outStream = socket.getOutputStream();
			inStream = socket.getInputStream();
			return true;
		} catch (Exception ex) {
			close();
			System.out.println("建立Socket连接失败，原因：" + ex);
			set_connectWrongMsg(ex.getMessage());
			return false;
		}
	}

	//接收一条应答，第2个字节为整条数据的长度
	public byte[] ReceiveData() {
		// Reads one reply whose second byte gives the total length, header included. Bytes [0x02,
		// 0x06, ...] give a total of 6: the header is read, then 4 more bytes, and a 6-byte array
		// is returned. It returns null on timeout, end of stream, a bad length or an exception.
		byte[] result = null;
		
		try {
			Date testDate = new Date();
			long startTime = testDate.getTime();
			
			// A single byte can give a total of at most 255, so the 256-byte buffer always holds a
			// whole reply.
			byte[] tempByte = new byte[256];
			int len = 0;			
			
			while (len < 1) {
				// Asks for the two header bytes; a read can return 1, 2 or -1 at end of stream,
				// and -1 keeps the loop going until one of the exit checks fires.
				len = inStream.read(tempByte, 0, 2);

				// Two bytes end the loop at once; a single byte fails the loop test, so the loop
				// also ends and the second header byte is read below.
				if (len > 1) {
					break;
				}

				// Because of integer division, the loop gives up after at least 16 s without the
				// header; a Wi-Fi drop or a closed socket ends it sooner.
				testDate = new Date();
				long endTime = testDate.getTime();
				// 超过15S没有应答，超时自动返回
				if ((endTime - startTime) / 1000 > 15) {
					break;
				}
				
				if(!this.isWifiConnected()){
					break;
				}
				
				if(this.socketIsClosed()){
					break;
				}
								
				Thread.sleep(50);
			}

			// len is 0 or -1 when the loop ended on a timeout or a dropped connection, and the
			// result is then null.
			if (len > 0) {
				if (len == 1) {
					int n = inStream.read(tempByte, 1, 1);
					if (n < 0) {
						return result;
					}
					len += n;
				}

				// Masking with 0xff reads the length byte as 0 to 255 instead of a negative byte.
				int total = tempByte[1] & 0xff;
				// A total below the bytes already read, such as 0 or 1, cannot describe a valid
				// reply, so null is returned.
				if (len < 2 || total < len) {
					return result;
				}
				// A read can return fewer bytes than asked, so the loop keeps reading until
				// exactly total bytes are in the buffer.
				while (len < total) {
					int n = inStream.read(tempByte, len, total - len);
					if (n < 0) {
						return result;
					}
					len += n;
				}

				result = new byte[len];
				System.arraycopy(tempByte, 0, result, 0, len);
				return result;
			}

			
		} catch (Exception e) {
			System.out.println("接收信息失败，原因：" + e);

		}
		return result;
	}

	/**
	 * Synchronized so that writes from different threads are not interleaved and the sendRetried
	 * flag is shared by only one call chain at a time. It returns the byte count written, or -1.
	 */
	public synchronized int SendData(byte[] data) {
		try {
			if (outStream != null) {
				outStream.write(data);
				outStream.flush();
				return data.length;
			} else {
				return -1;
			}
		} catch (Exception e) {
			// On a write failure the same data is sent once more, if the socket still reports
			// itself connected with output open.
			if (!sendRetried && socket != null && socket.isOutputShutdown() == false && socket.isConnected() == true) {
				// The flag allows exactly one retry, because the retried call sees sendRetried set
				// and fails. The finally block clears the flag whatever the retry returns.
				sendRetried = true;
				try { return SendData(data); } finally { sendRetried = false; }
			} else {
				System.out.println("发送信息失败，原因：" + e); 
				return -1;
			}
		}
	}

	/**
	 * Encodes the text and writes it, returning the encoded byte count rather than the character
	 * count; for example, "打印" gives 4 bytes in GBK and 6 in UTF-8. UTF8 falls to the default
	 * branch, so it also uses "UTF-8".
	 */
	public synchronized int SendData(String sendStr, charsetType type) {
		try {
			if (outStream != null) {
				String charset = "";
				switch (type) {
					case GB2312 :
						charset = "GB2312";
						break;
					default :
						charset = "UTF-8";
						break;
					case GBK :
						charset = "GBK";
						break;
				}
										
				// 按指定编码转换字符串后发送
				byte[] bytes = sendStr.getBytes(charset);
				outStream.write(bytes);
				outStream.flush();		
				return bytes.length;
			} else {
				return -1;
			}
		} catch (Exception e) {
			// The retry works the same way as in the byte-array overload and shares the same flag.
			if (!sendRetried && socket != null && socket.isOutputShutdown() == false && socket.isConnected() == true) {
				sendRetried = true;
				try { return SendData(sendStr, type); } finally { sendRetried = false; }
			} else {
				System.out.println("发送信息失败，原因：" + e); 
				return -1;
			}
		}

	}

	/**
	 * The text only sets the buffer size: its encoded length is the most bytes read, "ABC" in
	 * UTF-8 allows 3. The bytes read are not returned, only their count or -1, and end of stream
	 * also gives -1.
	 */
	public int ReceiveData(String sendStr, charsetType type) {
		try {
			if (inStream != null) {
				String charset = "";
				switch (type) {
					case GB2312 :
						charset = "GB2312";
						break;
					default :
						charset = "UTF-8";
						break;
					case GBK :
						charset = "GBK";
						break;
				}
										
				// 以字符串按指定编码转换后的长度作为缓冲区读取数据，返回读取的字节数
				byte[] bytes = sendStr.getBytes(charset);
				return inStream.read(bytes);
			} else {
				return -1;
			}
		} catch (Exception e) {
			System.out.println("接收信息失败，原因：" + e);
			return -1;
		}
	}

	/**
	 * Holds the reason from the last failed connectSocket: an exception message, or "NO
	 * IPAddress".
	 */
	public String connectWrongMsg() {
		return _connectWrongMsg;
	}

	public void set_connectWrongMsg(String connectWrongMsg) {
		this._connectWrongMsg = connectWrongMsg;
	}

	/// <summary>
	/// WIFI模块状态
	/// </summary>
	public enum wifiState { 
	    /// <summary>
	    /// 启用
	    /// </summary>
	    enabled, 
	    /// <summary>
	    /// 启用中
	    /// </summary>
	    enabling,
	    /// <summary>
	    /// 禁用
	    /// </summary>
	    disabled, 
	    /// <summary>
	    /// 禁用中
	    /// </summary>
	    disabling, 
	    /// <summary> 
	    /// 未知
	    /// </summary>
	    unknown    
	}
	
	//字符编码类型
	public enum charsetType { GB2312, GBK, UTF8; }
	
	//WIFI密码类型
	public enum passMode { NONE, WEP, WPA; } 
	
	public List<WifiP2pDevice> getWifiP2pList(){
		return this.wifiP2pList;
	}
	
	/**
	 * Results arrive later through onPeersAvailable; call this after startP2pScan has run, to fill
	 * the list read by getWifiP2pList.
	 */
	public void refreshP2pList(){
		if(p2pManager!=null){
			p2pManager.requestPeers(channel, this);
		}
	}
	
	public void startP2pScan(){
		if(p2pManager!=null){
			// The listener only reports whether discovery started; found peers are not delivered
			// here.
			p2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {	   
				@Override
			    public void onSuccess() {
					System.out.println("搜索WIFI直连设备完成！");
			    }

			    @Override
			    public void onFailure(int reason) {
			    	System.out.println("搜索WIFI直连设备失败，错误代码：" + reason);
			    }

			});
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peersList) {
		// The same list object is reused and refilled, so a reference obtained earlier from
		// getWifiP2pList sees each new set of peers.
		if(wifiP2pList == null){
			wifiP2pList = new ArrayList<WifiP2pDevice>();
		}
		wifiP2pList.clear();
		wifiP2pList.addAll(peersList.getDeviceList());		
	}
}
