/*
 * Serializable type for task items; it declares no fields or methods.
 */
package com.evmeren.fe.commdefine.task;

import java.io.Serializable;

public class Item implements Serializable {
}
