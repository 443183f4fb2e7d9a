/*
 * A plain Binder subclass that adds no fields or methods.
 */
package com.dallano.garmemex.server;

import android.os.Binder;

public class PushBinder extends Binder {

    public PushBinder() {
    }
}
