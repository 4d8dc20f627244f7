/*
 * Serializable holder for one store item: int id, name, price string and thumbnail path.
 */
package net.elnora.nice.bean;

import java.io.Serializable;

public class ToolStoreBean implements Serializable {

	private static final long serialVersionUID = -134081591343216002L;

	/**  商品ID */
	private int goods_id;
	/**  商品名称 */
	private String goods_name;
	/**  商品自身价格 */
	private String shop_price;
	/**  商品的图片路径 */
	private String thumb;

	public void setGoods_id(int id) {
		this.goods_id = id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_name(String name) {
		this.goods_name = name;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setShop_price(String price) {
		this.shop_price = price;
	}

	/**
	 * The price is shown in the grid after a fixed text prefix, unparsed.
	 */
	public String getShop_price() {
		return shop_price;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * The thumbnail serves both the grid cell and the full-picture screen.
	 */
	public String getThumb() {
		return thumb;
	}
}
