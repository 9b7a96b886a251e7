/*
 * Gives a list of Mapping entries its own serializable type.
 */
package com.dormebex.acs.util;

import java.util.ArrayList;

public class Mappings  extends ArrayList<Mapping> {

	private static final long serialVersionUID = -9090856574822917211L;
}
