// Stand-in for the ad-quality SDK (an ad service, not served): the handler a hook calls with the
// hooked call's arguments.
package ralvoto;

import java.util.ArrayList;

public interface HookHandler {
    Object handle(ArrayList args, HookContext context);
}
