package app.distribution;

import app.analytics.AnalyticsEvent;

public class DistributionStartSession extends AnalyticsEvent {
    @Override
    public String getName() {
        // This is a fixed event name, so every instance reports the same string.
        return "distributionStartSession";
    }
}
