/*
 * Result codes for task responses; OK is the only value defined here.
 */
package com.evmeren.fe.commdefine.param;

public enum ErrorCode {
	OK
}
