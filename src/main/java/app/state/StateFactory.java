package app.state;

import app.base.BaseStateFactory;
import app.distribution.DistributionStartSession;

/**
 * Each call returns a new session, so no instance is shared between callers.
 */
public class StateFactory extends BaseStateFactory {

    @Override
    public DistributionStartSession createState() {
        return new DistributionStartSession();
    }
}
