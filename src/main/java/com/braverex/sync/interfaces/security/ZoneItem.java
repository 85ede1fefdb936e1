package com.braverex.sync.interfaces.security;

import android.graphics.drawable.Drawable;

public class ZoneItem {
	/* Du lieu cua khu vuc */
	private Zone zone;
	
	/* Hinh anh khu tuong ung voi khu vuc*/
	private Drawable image;
	
	/* Toa do cua anh khu trong map layout*/
	private int x;
	private int y;
	
	/* Kich thuoc hinh anh */
	private int width;
	private int height;

	/*
	 * Khoi tao 1 khu vuc cho layout
	 * @param zone Du lieu cua khu vuc
	 * @param image Hinh anh hien thi cho khu vuc
	 * @param scale Ti le hinh anh
	 */
	public ZoneItem(Zone zone, Drawable image, double scale) {
		this.zone = zone;
		this.image = image;
		
		// Position and size are scaled once, here, and truncated toward zero. For example, fX 125
		// at scale 0.5 gives x 62. A new scale needs a new ZoneItem.
		this.x = (int) (this.zone.getfX() * scale);
		this.y = (int) (this.zone.getfY() * scale);

		this.width = (int) (this.zone.getWidth() * scale);
		this.height = (int) (this.zone.getHeight() * scale);
	}

	/*
	 * Lay ten khu vuc
	 * @return Ten khu vuc
	 */
	public String getName() {
		// Name, id, detail and camera flag are read from the zone on each call rather than copied
		// here.
		return zone.getName();
	}

	/*
	 * Lay hinh anh cua khu vuc
	 * @return Drawable, NULL neu khong co hinh anh
	 */
	public Drawable getImage() {
		return image;
	}

	/**
	 * Only the image can be changed after construction. The position and size stay as scaled.
	 */
	public void setImage(Drawable image) {
		this.image = image;
	}

	/*
	 * Lay id cua khu vuc
	 * @return id
	 */
	public int getId() {
		return zone.getId();
	}

	/*
	 * Lay toa do x cua khu vuc
	 * @return Toa do x
	 */
	public int getX() {
		return x;
	}

	/*
	 * Lay toa do y cua khu vuc
	 * @return Toa do y
	 */
	public int getY() {
		return y;
	}

	/*
	 * Lay chieu rong anh khu vuc
	 * @return Chieu rong
	 */
	public int getWidth() {
		return width;
	}
	
	/*
	 * Lay chieu cao anh khu vuc
	 * @return Chieu cao
	 */
	public int getHeight() {
		return height;
	}
	
	/*
	 * Lay ID anh tuong ung voi khu vuc
	 * @return ID anh
	 */
	public int getDetail() {
		return zone.getDetail();
	}
	
	/*
	 * Kiem tra co phai khu vuc camera 
	 * @return true/false
	 */
	public boolean isCamera() {
		return zone.isCamera();
	}
}
