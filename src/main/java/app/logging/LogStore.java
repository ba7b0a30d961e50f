/*
 * Defines the storage contract for App Center logs: inserting a log with its enqueue date and
 * attempt count, querying batches by level, tags and date range, updating status, deleting,
 * counting and flushing. Subclasses read the shared serializer through getLogSerializer, so
 * setLogSerializer must be called first.
 */
package app.logging;

import com.microsoft.appcenter.ingestion.models.Log;

import com.microsoft.appcenter.ingestion.models.json.LogSerializer;

import java.io.Closeable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public abstract class LogStore implements Closeable {

  private LogSerializer logSerializer;

  /**
   * Sets the log serializer; getLogSerializer throws until one is set.
   */
  public void setLogSerializer(LogSerializer logSerializer) {
    this.logSerializer = logSerializer;
  }

  /**
   * Package-private accessor that throws IllegalStateException, rather than returning null, when
   * no serializer has been set.
   */
  LogSerializer getLogSerializer() {
    if (this.logSerializer == null) {
      throw new IllegalStateException("logSerializer not configured");
    }

    return this.logSerializer;
  }

  /**
   * Checked exception for store failures; the constructor taking only a message is
   * package-private, while the one taking a cause is public.
   */
  public static class LogStoreException extends Exception {
    LogStoreException(String message) {
      super(message);
    }

    public LogStoreException(String message, Throwable t) {
      super(message, t);
    }
  }

  public abstract boolean isRetryable(long resultCode);

  public abstract long insertLog(Log logEntry,
      String enqueuedDate,
      int deliveryAttempts) throws LogStoreException;

  public abstract String queryLogs(
      String logLevel,
      Collection<String> includedTags,
      int maxBatchCount,
      List<Log> deliveryAttempts,
      Date olderThanThisDate,
      Date newerThanDate
  );

  public abstract void updateStatus(String logRowId, String status);

  public abstract void deleteLog(String logs);

  public abstract int countEntries(String status);

  public abstract int countSince(Date date);

  public abstract void flush();

}
