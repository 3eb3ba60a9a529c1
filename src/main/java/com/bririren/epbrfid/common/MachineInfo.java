package com.bririren.epbrfid.common;

/**
 * A supported reader: id is the value RfidReader.readerName takes, name is for display.
 */
public class MachineInfo {
	public String id;
	public String name;

	public MachineInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
