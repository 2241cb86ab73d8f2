package ralvoto;

import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.flow.j0;

import java.util.ArrayList;

public final class EventsListenerHandler implements HookHandler {

    public final FullscreenVideoHook source;

    public EventsListenerHandler(FullscreenVideoHook source) {
        this.source = source;
    }

    @Override
    public final Object handle(ArrayList args,
                               HookContext context) {

        // The argument is cast to InneractiveFullscreenVideoContentController but held as a j0,
        // and getEventsListener is called through the j0 type.
        j0 videoContentController =
                (InneractiveFullscreenVideoContentController) args.get(0);

        return videoContentController.getEventsListener();

    }
}
