/*
 * Plain mutable holder: every property is read and written through its getter and setter with no
 * checks, so null strings stay null and seqNo starts at 0.
 */
package com.bririren.epbrfid.beans;

/**
 * One label for PostekRfidPrinter.printLabel.
 */
public class PrintItem {
	private String skuId;
	/**
	 * printLabel rejects a pluId that is not 13 characters long and prints nothing, as
	 * LabelPrinterTest expects.
	 */
	private String pluId;
	private String name;
	private String currId;
	private String price;
	private String ref2;
	/**
	 * The serial that getTagId packs into the tag along with pluId.
	 */
	private int seqNo;

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getPluId() {
		return pluId;
	}

	public void setPluId(String pluId) {
		this.pluId = pluId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrId() {
		return currId;
	}

	public void setCurrId(String currId) {
		this.currId = currId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRef2() {
		return ref2;
	}

	public void setRef2(String ref2) {
		this.ref2 = ref2;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
}
