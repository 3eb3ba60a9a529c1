/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): the link to the reader module. */
package com.nordicid.nurapi;

public interface NurApiTransport {
	/** The port, here the path of the file that lists the tags in the field. */
	String getPort();
}
