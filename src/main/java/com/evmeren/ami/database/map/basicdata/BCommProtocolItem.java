/*
 * Serializable class with no fields; any where clause on it fails.
 */
package com.evmeren.ami.database.map.basicdata;

import java.io.Serializable;

public class BCommProtocolItem implements Serializable {
}
