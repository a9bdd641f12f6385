/*
 * Builds one label from text and image blocks and prints it on a bonded Bluetooth printer through
 * the wewin operate API. Open connects and sets the label size, gap and direction. AddNewLabel
 * starts a fresh label, which AddTextBlock and AddImageBlock then fill. Print hands the API this
 * object, and its thread adds that single label to the API's list. Calls must follow this order,
 * because Print and the block methods use the objects that Open and AddNewLabel create.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.wewin.wewinprinter2015_api.wewinPrinterBlockParamHelper;
import com.wewin.wewinprinter2015_api.wewinPrinterLabelParamHelper;
import com.wewin.wewinprinter2015_api.wewinPrinterOperateAPI;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Printer30API implements wewinPrinterOperateAPI.ISetLabelParamListThread {
	/**
	 * Created lazily by Open and kept for later calls, so Print and close act on the same
	 * connection object.
	 */
	wewinPrinterOperateAPI operateApi = null;
	/**
	 * The label being built; it is replaced by each AddNewLabel call and read by the list thread
	 * during printing.
	 */
	wewinPrinterLabelParamHelper labelParam = null;
	
	/**
	 * Returns 1 when no bonded device is found, 2 when the link is neither open nor reported
	 * opened, and 3 once the label settings are applied. An already open connection skips the
	 * device search.
	 */
	public int Open(int labelw,int labelh,int IsDDF,int rotation,Context context){
		Boolean back = false;
		if (operateApi == null){
			operateApi = new wewinPrinterOperateAPI(context);
		}
		if (!operateApi.isConnected()){
			BluetoothDevice bluetoothDevice = GetDevice();
	        if (bluetoothDevice == null){
	            return 1;
	        }
	        back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth ,bluetoothDevice );
		}
        if (!operateApi.isConnected() && !back){
            return 2;
        }
        operateApi.setDdfGap(IsDDF);
        operateApi.setLabelWidth( labelw);//标签宽度（符纸宽度）
        operateApi.setLabelHeight(labelh);//标签（符纸）高度
        operateApi.setPrintDirect(rotation);//打印方向
        return 3;
	}
	
	public void Print(int Listcount,Context context){
		operateApi.setPrintCounts(1);//只打印1标签
		operateApi.setPrintListCount(Listcount);
		operateApi.setISetLabelParamListThread(this);//接口设置打印List 
		operateApi.doOperatePrinter(context);//调用打印 
	}
	
	@Override
    public Thread setLabelParamListThread(final List<wewinPrinterLabelParamHelper> labelParamList) {
    	 return new Thread(new Runnable() {
             @Override
             public void run() {
                 labelParamList.add(labelParam);
             }
         });
    }
	
	public void AddNewLabel(){
		labelParam = new wewinPrinterLabelParamHelper();
	}
	
	public void AddTextBlock(int x,int y,float fontsize,int rotation, String[] texts){
		wewinPrinterBlockParamHelper blockParam = new wewinPrinterBlockParamHelper();
    	blockParam.setLeft(x);
    	blockParam.setTop(y);
    	Paint myPaint = new Paint();
    	myPaint.setTextSize(fontsize);
    	Paint.FontMetrics fm = myPaint.getFontMetrics();
        //单行文字高度
        float cellheight = fm.descent - fm.ascent;  
    	// Block height is one line height per string: with ascent -20 and descent 5 a line is 25
    	// high, so three strings give 75.
    	blockParam.setHeight(cellheight * texts.length);
    	blockParam.setRotation(rotation);
    	blockParam.setPaintTextSize(fontsize);
    	blockParam.setBlockTextParamList(texts); //内容
    	blockParam.setViewType(wewinPrinterBlockParamHelper.ViewTypeEnum.text);
    	labelParam.setBlockParam(blockParam);
	}
	
	public void AddImageBlock(int x,int y,int rotation, Bitmap bitmap){
		wewinPrinterBlockParamHelper blockParam = new wewinPrinterBlockParamHelper();
    	blockParam.setLeft(x);
    	blockParam.setTop(y);
    	int w= bitmap.getWidth();
    	int h = bitmap.getHeight();
    	blockParam.setWidth(w);
    	blockParam.setHeight(h);
    	blockParam.setRotation(rotation);
    	blockParam.setBitmap(bitmap);
    	blockParam.setViewType(wewinPrinterBlockParamHelper.ViewTypeEnum.imgae);
    	labelParam.setBlockParam(blockParam);
	}
	
	public void close() {
		try{
	        if (operateApi != null){
	            operateApi.doCloseConnection(); 
	        }
        }catch (Exception ex){
    	    System.out.println(ex.getMessage());
    	} 
	}
	
	/**
	 * Returns the first bonded device whose lower-cased name contains p30 or p1200. If none
	 * matches, it returns the last bonded device seen, and null when the adapter is off or nothing
	 * is bonded.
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
}
