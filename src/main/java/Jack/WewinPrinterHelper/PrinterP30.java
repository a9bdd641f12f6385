/*
 * Prints a list of bitmaps as labels on a wewin printer over Bluetooth, Wi-Fi or a serial port,
 * and can set print darkness. Each print method lazily creates one shared operate API and opens a
 * connection only when none is open. It then sizes the label from the first bitmap and stores the
 * list in bitmaps. The API later calls setLabelParamListThread, whose thread turns each stored
 * bitmap into a one-image label. Close ends the connection, and the same instance is reused across
 * calls.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;

import com.wewin.wewinprinter2015_api.wewinPrinterBlockParamHelper;
import com.wewin.wewinprinter2015_api.wewinPrinterLabelParamHelper;
import com.wewin.wewinprinter2015_api.wewinPrinterOperateAPI;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Supplies the bitmap list to the printer API through setLabelParamListThread; bitmaps must be set
 * before printing starts.
 */
public class PrinterP30 implements wewinPrinterOperateAPI.ISetLabelParamListThread {
	wewinPrinterOperateAPI operateApi = null;
	/**
	 * Set by each print method just before printing and read by the list thread, so a new call
	 * replaces the previous call's list.
	 */
	List<Bitmap > bitmaps;
	/**
	 * Read by the watchdog thread in LabelPrintP30, hence volatile; the Wi-Fi method also stores
	 * its open result here.
	 */
	volatile Boolean iscon = false;
	
	/**
	 * Sends the darkness level heidu to the printer; if no connection can be made it returns
	 * without telling the caller.
	 */
	public void heiduSet(int heidu,Context context){
		Boolean back = false;
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){
			BluetoothDevice bluetoothDevice = GetDevice();
	        if (bluetoothDevice != null){
	        	back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth ,bluetoothDevice );
	        }
		}
        if (!operateApi.isConnected() && !back){
            return;
        }
        operateApi.doOperatePrinter(wewinPrinterOperateAPI.OperatePrinterType.operateDarkness, heidu);
	}
	
	/**
	 * Returns 1 when no bonded printer is found, 2 when the connection fails, and 3 once printing
	 * has started. _bitmaps must hold at least one bitmap, because its first entry sets the label
	 * size.
	 */
	public int LabelPrintP30(List<Bitmap > _bitmaps,int count,int IsDDF,Context context,String LabelType){
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){
			BluetoothDevice bluetoothDevice = GetDevice();
	        if (bluetoothDevice == null ){ //不能正常打开连接
	        	return 1;
	        }
	        // Watchdog: after about 6 seconds it stops the connection attempt unless iscon has
	        // become true, so a hung bluetooth open does not block forever. iscon is reset first so
	        // that an earlier connection does not count for this one.
	        iscon = false;
	        new Thread(new Runnable(){
				@Override
				public void run() {
					Date startTime = new Date();
					long startLong =  startTime.getTime();
					while(true){
					   try {
						Thread.sleep(1000);
					   } catch (Exception e) {}						
					   Date endTime = new Date();
					   long endLong =  endTime.getTime();
					   // Integer division truncates, so 5999 ms gives 5 and the loop keeps running
					   // until a full 6 seconds have passed.
					   long seconds = (endLong - startLong) / 1000 ;//秒数
					   if (seconds > 5) break; //5秒钟
					}
					if (!iscon) operateApi.doStopConnection();
				}       	
			}).start();    
	        iscon = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth ,bluetoothDevice );
		}
        if (!operateApi.isConnected() && !iscon){
            return 2;
        }
        bitmaps = _bitmaps;
        operateApi.setLabelName(LabelType);
        operateApi.setDdfGap(IsDDF);
        // The list count equals the number of bitmaps, matching the one label per bitmap that the
        // list thread adds.
        operateApi.setPrintListCount(bitmaps.size());
        // Label width and height come from the first bitmap only; later bitmaps do not change the
        // label size.
        operateApi.setLabelWidth( bitmaps.get(0).getWidth());//标签宽度（符纸宽度）
        operateApi.setLabelHeight(bitmaps.get(0).getHeight());//标签（符纸）高度
        operateApi.setPrintCounts(count);//只打印几标签
        operateApi.setPrintDirect(0);        
        operateApi.setISetLabelParamListThread(this);//接口设置打印List 
        operateApi.doOperatePrinterThread();//调用打印 
		return 3;
	}
	
	/**
	 * Follows LabelPrintP30 but connects over Wi-Fi with the given configuration and uses no
	 * watchdog. It returns 1 when no configuration is given and no connection is open, and it
	 * prints with doOperatePrinter(context) rather than the thread variant.
	 */
	public int LabelPrintP30Wi(List<Bitmap > _bitmaps,int count,int IsDDF,Context context,String LabelType,
			  WifiConfiguration tempConfigure){
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){
	        if (tempConfigure == null ){ //不能正常打开连接
	        	return 1;
	        }
	        iscon = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.wifi ,tempConfigure );
		}
        if (!operateApi.isConnected() && !iscon){
            return 2;
        }
        bitmaps = _bitmaps;
        operateApi.setLabelName(LabelType);
        operateApi.setDdfGap(IsDDF);
        operateApi.setPrintListCount( bitmaps.size());
        operateApi.setLabelWidth( bitmaps.get(0).getWidth());//标签宽度（符纸宽度）
        operateApi.setLabelHeight(bitmaps.get(0).getHeight());//标签（符纸）高度
        operateApi.setPrintCounts(count);//只打印几标签
        operateApi.setPrintDirect(0);        
        operateApi.setISetLabelParamListThread( this);//接口设置打印List 
        operateApi.doOperatePrinter(context);//调用打印 
		return 3;
	}
	
	/**
	 * Connects over the serial port with no device argument, so it never returns 1; otherwise it
	 * follows LabelPrintP30.
	 */
	public int LabelPrintP30Serialport(List<Bitmap > _bitmaps,int count,int IsDDF,Context context,String LabelType){
		Boolean back = false;
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){			
	        back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.serialport ,null );
		}
        if (!operateApi.isConnected() && !back){
            return 2;
        }
        bitmaps = _bitmaps;
        operateApi.setLabelName(LabelType);
        operateApi.setDdfGap(IsDDF);
        operateApi.setPrintListCount(bitmaps.size());
        operateApi.setLabelWidth( bitmaps.get(0).getWidth());//标签宽度（符纸宽度）
        operateApi.setLabelHeight(bitmaps.get(0).getHeight());//标签（符纸）高度
        operateApi.setPrintCounts(count);//只打印几标签
        operateApi.setPrintDirect(0);        
        operateApi.setISetLabelParamListThread(this);//接口设置打印List 
        operateApi.doOperatePrinterThread();//调用打印 
		return 3;
	}
	
	/**
	 * Same Bluetooth flow as LabelPrintP30 but without the watchdog, so the connection attempt is
	 * not cut off after a timeout.
	 */
	public int LabelPrintP30Thread(List<Bitmap > _bitmaps,int count,int IsDDF,Context context,String LabelType){
		Boolean back = false;
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){
			BluetoothDevice bluetoothDevice = GetDevice();
	        if (bluetoothDevice == null ){ //不能正常打开连接
	        	return 1;
	        }   
	        back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth ,bluetoothDevice );	       
		}
        if (!operateApi.isConnected() && !back){
            return 2;
        }
        bitmaps = _bitmaps;
        operateApi.setLabelName(LabelType);
        operateApi.setDdfGap(IsDDF);
        operateApi.setPrintListCount(bitmaps.size());
        operateApi.setLabelWidth( bitmaps.get(0).getWidth());//标签宽度（符纸宽度）
        operateApi.setLabelHeight(bitmaps.get(0).getHeight());//标签（符纸）高度
        operateApi.setPrintCounts(count);//只打印几标签
        operateApi.setPrintDirect(0);        
        operateApi.setISetLabelParamListThread(this);//接口设置打印List 
        operateApi.doOperatePrinterThread();//调用打印 
		return 3;
	}
	
	/**
	 * Errors while closing are printed and swallowed; operateApi is kept, so a later print reopens
	 * through the same object.
	 */
	public void Close() {
		try{
	        if (operateApi != null){
	            operateApi.doCloseConnection(); 
	        }
        }catch (Exception ex){
    	    System.out.println(ex.getMessage());
    	} 
	}
	
	@Override
    public Thread setLabelParamListThread(final List<wewinPrinterLabelParamHelper> labelParamList) {
    	 return new Thread(new Runnable() {
             @Override
             public void run() {
            	 for (Bitmap bitmap : bitmaps){
	   	        	 wewinPrinterLabelParamHelper labelParam = new wewinPrinterLabelParamHelper();  
	   	        	 wewinPrinterBlockParamHelper blockParam = new wewinPrinterBlockParamHelper();
	   	        	 blockParam.setLeft(0);
	   	        	 blockParam.setTop(0);
	   	        	 blockParam.setWidth(bitmap.getWidth());  //图片宽度；
	   	        	 blockParam.setHeight(bitmap.getHeight()); //图片高度
	   	        	 blockParam.setRotation(0);
                     blockParam.setBitmap(bitmap); //图片源数据，bitmap格式
                     blockParam.setViewType(wewinPrinterBlockParamHelper.ViewTypeEnum.imgae);//属性为图片,此处为text为文字
	   	        	 labelParam.setBlockParam(blockParam); //向标签参数中添加内容
	                 labelParamList.add(labelParam);
                 }
             }
         });
    }
	
	/**
	 * Returns the first bonded device whose lower-cased name contains p30 or p1200. Otherwise it
	 * returns the last bonded device iterated, or null if Bluetooth is off or nothing is bonded.
	 */
	private BluetoothDevice GetDevice() {
		BluetoothDevice device = null;
        BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();  //得到BluetoothAdapter对象。
        if (btAdapt.isEnabled()) {
            Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
            Iterator<BluetoothDevice> iterator = objlist.iterator();
        	while (iterator.hasNext()){       		
        		device = iterator.next();
        		String deviceName = (device.getName() == null) ? "" : device.getName().toLowerCase();
        		if (deviceName.indexOf("p30") >= 0 || deviceName.indexOf("p1200") >= 0){
        			return device;   
        		}       		        		
            }
        }
		return device;
     }
	
	/**
	 * Same search as GetDevice.
	 */
	private BluetoothDevice GetDeviceW() {
		BluetoothDevice device = null;
        BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();  //得到BluetoothAdapter对象。
        if (btAdapt.isEnabled()) {
            Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
            Iterator<BluetoothDevice> iterator = objlist.iterator();
        	while (iterator.hasNext()){       		
        		device = iterator.next();
        		String deviceName = (device.getName() == null) ? "" : device.getName().toLowerCase();
        		if (deviceName.indexOf("p30") >= 0 || deviceName.indexOf("p1200") >= 0){
        			return device;   
        		}       		        		
            }
        }
		return device;
     }
}
