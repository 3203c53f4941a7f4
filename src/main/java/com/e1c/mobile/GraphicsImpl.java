package com.e1c.mobile;

import java.util.Vector;

/**
 * The registry of live graphics objects; users lock the vector itself.
 */
public final class GraphicsImpl {

    public static final Vector instances = new Vector();
}
