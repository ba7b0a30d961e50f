/*
 * Log with no fields of its own, typed "startSession".
 */
package app.analytics;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

public class StartSessionEvent extends AbstractLog {
    @Override
    public String getType() {
        return "startSession";
    }
}
