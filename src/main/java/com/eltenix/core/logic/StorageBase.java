/*
 * Empty Serializable type with a fixed serialVersionUID and no state.
 */
package com.eltenix.core.logic;

import java.io.Serializable;

public class StorageBase implements Serializable
{
	private static final long serialVersionUID = 5L;
}
