package app.state2;

import factory.BaseStateFactory;
import state.State;

/**
 * Every create() call returns a new State instance.
 */
public class StateFactory extends BaseStateFactory {

    @Override
    public State create() {
        return new State();
    }
}
