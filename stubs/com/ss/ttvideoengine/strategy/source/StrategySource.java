// Stand-in for TTSDK's StrategySource (closed, not obtainable): what TTVideoEngine.setStrategySource
// takes. The only kind here is VideoModelSource.
package com.ss.ttvideoengine.strategy.source;

public interface StrategySource {
    String vid();
}
