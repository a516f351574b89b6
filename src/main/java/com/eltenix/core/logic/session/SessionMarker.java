/*
 * Empty Serializable type with a fixed serialVersionUID and no state.
 */
package com.eltenix.core.logic.session;

import java.io.Serializable;

public class SessionMarker implements Serializable
{
	private static final long serialVersionUID = 1L;
}
