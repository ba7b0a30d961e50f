/*
 * Log factory whose create method returns a new, empty DistributionStartSession on every call.
 */
package app.state;

import com.microsoft.appcenter.ingestion.models.json.AbstractLogFactory;
import app.distribution.DistributionStartSession;

public class StateFactory extends AbstractLogFactory {

    @Override
    public DistributionStartSession create() {
        return new DistributionStartSession();
    }
}
