/*
 * Event holding a raw HashMap message, read back through getMessgae.
 */
package com.renrirex.iplat4mlibrary.core.uitls.eventbus;

import java.util.HashMap;

public class PushInfoEvent {
    private HashMap message;

    public PushInfoEvent(HashMap message) {
        this.message = message;
    }

    public HashMap getMessgae() {
        return message;
    }
}
