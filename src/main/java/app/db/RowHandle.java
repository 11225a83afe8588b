/*
 * A row is named, copied out through copyTo, and released with close.
 */
package app.db;

/**
 * One named row that can hand its columns on to a RowWriter.
 */
public interface RowHandle
{
  String getName();

  void close();

  void copyTo(RowWriter writer);
}
