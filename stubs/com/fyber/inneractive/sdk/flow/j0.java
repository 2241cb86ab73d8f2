// Stand-in for the Fyber (DT Exchange) SDK's content-controller base under the name the caller
// imports; the served marketplace-sdk has no class of this name. It holds the events listener.
package com.fyber.inneractive.sdk.flow;

public abstract class j0 {

    private Object eventsListener;

    public void setEventsListener(Object eventsListener) {
        this.eventsListener = eventsListener;
    }

    public Object getEventsListener() {
        return eventsListener;
    }
}
