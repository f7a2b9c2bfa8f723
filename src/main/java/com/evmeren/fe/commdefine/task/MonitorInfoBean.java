/*
 * Serializable holder for monitoring information, with no fields of its own.
 */
package com.evmeren.fe.commdefine.task;

import java.io.Serializable;

public class MonitorInfoBean implements Serializable {
}
