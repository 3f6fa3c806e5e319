package com.zentenix.sdk.common.network;

/**
 * Progress of an LDNetDiagnoService run. The callbacks come on the service's background thread.
 */
public interface LDNetDiagnoListener {
    /** The whole log once the diagnosis has ended. */
    void OnNetDiagnoFinished(String log);

    /** One step's log text, in order. */
    void OnNetDiagnoUpdated(String log);

    /** The TCP connect time to the domain, in ms. */
    void OnNetDealyUpdated(String delay);

    /** Route hops; reported only by a route trace, which the Java path does not run. */
    void OnRouterDealyUpdated(String log);
}
