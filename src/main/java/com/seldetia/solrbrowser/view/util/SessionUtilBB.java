package com.seldetia.solrbrowser.view.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * JSF Backing bean information about current session
 *
 */
public class SessionUtilBB {
    private AtomicBoolean newSession = new AtomicBoolean(true);

    /**
     * Returns true only on the first call for this bean instance and false afterwards, atomically
     * even under concurrent calls.
     */
    public boolean isNewSession() {
        return newSession.getAndSet(false);
    }

}
