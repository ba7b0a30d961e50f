package app.analytics;

import eventlog.SessionEvent;

public class StartSessionEvent extends SessionEvent {
    @Override
    public String getType() {
        return "startSession";
    }
}
