package net.elnora.nice.bean;

/**
 * One order of the YES service, as the order list gives it (read with fastjson).
 */
public class OrderInfo {

	/** 订单编号(支付、取消时用) */
	private String num;
	/** 显示的订单号 */
	private String order_sn;
	/** 金额 */
	private String money;
	/** 下单时间 yyyy-MM-dd HH:mm:ss */
	private String date;
	/** 服务名称 */
	private String name;
	/** 状态 0:已取消 1:未付款 2:已付款 3:已退款 4:已无效 */
	private String state;

	/**
	 * fastjson fills the fields by name through these setters, so renaming a setter leaves its
	 * field null after a read.
	 */
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	/**
	 * Kept as text as sent; nothing here parses or rounds it.
	 */
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Kept as the text the list sends, so compare it with a string such as "1", not with an int.
	 */
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
