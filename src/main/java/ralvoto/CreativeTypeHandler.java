/*
 * Hook handler that reads the creative type from a StaticResource passed as the first hook
 * argument and returns it as the hook's result.
 */
package ralvoto;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.StaticResource;

public final class CreativeTypeHandler implements HookHandler {

    public final StaticResourceHook owner;

    public CreativeTypeHandler(StaticResourceHook owner) {
        this.owner = owner;
    }

    @Override
    public final Object handle(ArrayList args,
                               HookContext context) {

        // The first argument must be a StaticResource, or this cast throws ClassCastException.
        StaticResource staticResource = (StaticResource) args.get(0);
        return staticResource.getCreativeType();

    }
}
