/*
 * Log factory whose create builds a new DistributionStartSessionLog on every call, so no instance
 * is shared.
 */
package app.state2;

import com.microsoft.appcenter.ingestion.models.json.AbstractLogFactory;
import com.microsoft.appcenter.distribute.ingestion.models.DistributionStartSessionLog;

public class StateFactory extends AbstractLogFactory {

    @Override
    public DistributionStartSessionLog create() {
        return new DistributionStartSessionLog();
    }
}
