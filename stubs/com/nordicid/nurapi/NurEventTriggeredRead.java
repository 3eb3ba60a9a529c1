/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): an event type that this stand-in never sends. */
package com.nordicid.nurapi;

public class NurEventTriggeredRead {
}
