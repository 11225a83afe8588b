/*
 * Pools fixed-capacity row buffers, keyed by capacity in one shared sorted map. Each buffer stores
 * one typed value per column code. Callers obtain a buffer, fill it through the put methods,
 * replay it into another writer with copyTo, then release it back to the pool.
 */
package app.cursor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.db.RowHandle;
import app.db.RowWriter;

public class RowBuffer implements RowHandle, RowWriter
{
  /**
   * Guarded by synchronizing on the map itself. A released buffer replaces any pooled buffer that
   * has the same capacity key.
   */
  static final TreeMap<Integer,RowBuffer> pool = new TreeMap<>();

  // Capacity is fixed at construction; name and used are set at obtain time:

  final int key;
  private volatile String name;
  int used;

  // Initialized once and never changed.
  // Type codes: 1 null, 2 long, 3 double, 4 string, 5 blob.

  private final int[] types;
  final long[] longs;
  final double[] doubles;
  final String[] strings;
  final byte[][] blobs;

  private RowBuffer(int key)
  {
    this.key = key;
    // Arrays have key+1 slots because codes run from 1 to used, and copyTo never reads slot 0.
    types = new int[key+1];
    longs = new long[key+1];
    doubles = new double[key+1];
    strings = new String[key+1];
    blobs = new byte[key+1][];
  }

  public static RowBuffer obtain(String name, int used)
  {
    synchronized (pool)
    {
      // Reuses the smallest pooled buffer that fits. With keys 4 and 8 pooled, used 6 takes the
      // key-8 buffer, while used 9 finds none and builds a new one outside the lock.
      Map.Entry<Integer,RowBuffer> entry = pool.ceilingEntry(used);

      if (entry != null)
      {
        pool.remove(entry.getKey());
        RowBuffer row = entry.getValue();
        row.init(name,used);
        return row;
      }
    }

    RowBuffer row = new RowBuffer(used);
    row.init(name,used);
    return row;
  }

  private static void trimPool()
  {
    // Above 15 entries, drops the largest capacities until 10 remain. With 16 pooled, the 6
    // biggest are discarded.
    if (pool.size() > 15)
    {
      int size = pool.size()-10;
      Iterator<Integer> order = pool.descendingKeySet().iterator();

      while (size-- > 0)
      {
        order.next();
        order.remove();
      }
    }
  }

  public void release()
  {
    synchronized (pool)
    {
      pool.put(key,this);
      trimPool();
    }
  }

  @Override
  public void close()
  {
    // Nothing to release.
  }

  // RowHandle methods:

  @Override
  public String getName()
  {
    return name;
  }

  // RowWriter methods:

  @Override
  public void putDouble(int code, double value)
  {
    types[code] = 3;
    doubles[code] = value;
  }

  @Override
  public void putLong(int code, long value)
  {
    types[code] = 2;
    longs[code] = value;
  }

  @Override
  public void putNull(int code)
  {
    types[code] = 1;
  }

  @Override
  public void putString(int code, String value)
  {
    types[code] = 4;
    strings[code] = value;
  }

  @Override
  public void putBlob(int code, byte[] value)
  {
    types[code] = 5;
    blobs[code] = value;
  }

  // Misc methods:

  @Override
  public void copyTo(RowWriter writer)
  {
    for (int code=1; code<=used; code++) switch (types[code])
    {
      case 1: writer.putNull(code); break;
      case 2: writer.putLong(code, longs[code]); break;
      case 3: writer.putDouble(code, doubles[code]); break;
      case 4: writer.putString(code, strings[code]); break;
      case 5: writer.putBlob(code, blobs[code]); break;
    }
  }

  void init(String name, int used)
  {
    this.name = name;
    this.used = used;
    // Resetting types to 0 makes copyTo skip every code not written since this obtain, because no
    // case matches 0.
    Arrays.fill(types, 0);
  }
}
