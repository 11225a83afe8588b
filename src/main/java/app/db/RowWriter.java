/*
 * One method per value type, so each column is written by the call that matches its type, and
 * putNull covers an absent value.
 */
package app.db;

/**
 * Receives the typed columns of one row, by column code (1 and up).
 */
public interface RowWriter
{
  void putDouble(int code, double value);

  void putLong(int code, long value);

  void putNull(int code);

  void putString(int code, String value);

  void putBlob(int code, byte[] value);
}
