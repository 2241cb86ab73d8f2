// Stand-in for the Fyber (DT Exchange) SDK's fullscreen video controller, over the j0 base that
// the caller names.
package com.fyber.inneractive.sdk.external;

import com.fyber.inneractive.sdk.flow.j0;

public class InneractiveFullscreenVideoContentController extends j0 {
}
