// Stand-in for the printer maker's SDK (and so for the printer): written from this library's
// callers only, it keeps what a block is given so that wewinPrinterOperateAPI can show it.
package com.wewin.wewinprinter2015_api;

import android.graphics.Bitmap;

public class wewinPrinterBlockParamHelper {
	int left;
	int top;
	float width;
	float height;
	int rotation;
	float paintTextSize;
	String[] blockTextParamList;
	ViewTypeEnum viewType;
	Bitmap bitmap;

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setPaintTextSize(float paintTextSize) {
		this.paintTextSize = paintTextSize;
	}

	public void setBlockTextParamList(String[] blockTextParamList) {
		this.blockTextParamList = blockTextParamList;
	}

	public void setViewType(ViewTypeEnum viewType) {
		this.viewType = viewType;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public enum ViewTypeEnum { text, imgae }
}
