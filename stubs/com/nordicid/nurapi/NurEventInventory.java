/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): one inventory stream round. */
package com.nordicid.nurapi;

public class NurEventInventory {
	/** True when the stream has stopped; this stand-in's stream runs until stopInventoryStream. */
	public boolean stopped;
}
