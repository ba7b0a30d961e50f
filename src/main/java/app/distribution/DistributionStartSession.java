/*
 * App Center log whose type string marks a distribution start-session event.
 */
package app.distribution;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

public class DistributionStartSession extends AbstractLog {
    @Override
    public String getType() {
        return "distributionStartSession";
    }
}
