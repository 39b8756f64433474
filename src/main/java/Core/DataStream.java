/*
 * Keeps the game's saved data as one byte array that is loaded from, and stored back to, the first
 * record of a single RMS record store, and read or written at a movable position. open loads the
 * record and rewinds to 0, writeHeader moves the position, the write methods store values
 * big-endian, and the read methods undo them. Nothing reaches the store before flush, so an open
 * in between drops every unflushed write.
 */
package Core;

import javax.microedition.rms.RecordStore;

public final class DataStream
{  // the saved data: one byte array in one record, read and written at a position
  private static final String STORE_NAME = "BomB";
  private byte[] data = new byte[0];
  private int position = 0;

  /**
   * Creates the store if it is missing, and returns false when opening or reading fails, leaving
   * the position where it was.
   */
  public final boolean open(boolean write)
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
      data = (rs.getNumRecords() > 0) ? rs.getRecord(1) : null;
      rs.closeRecordStore();
    }
    catch (Exception e)
    {
      return false;
    }
    if (data == null)
    {
      data = new byte[0];
    }
    position = 0;
    return true;
  }

  public final void writeHeader(int offset, byte kind)
  {
    position = offset;
  }

  public final void write(byte b)
  {
    if (position >= data.length)
    {  // grow; never written bytes stay 0xFF
      // Growing to position + 64 also covers writes far past the end: writing at offset 3000 into
      // an empty array gives 3064 bytes, of which only byte 3000 is not -1.
      byte[] grown = new byte[position + 64];
      System.arraycopy(data, 0, grown, 0, data.length);
      for (int i = data.length ; i < grown.length ; i++)
      {
        grown[i] = -1;
      }
      data = grown;
    }
    data[position++] = b;
  }

  public final void write(short s)
  {
    write((byte)(s >> 8));
    write((byte)s);
  }

  /**
   * Two shorts, high half first, so 123456789 (0x075BCD15) is stored as 07 5B CD 15, and -300 as a
   * short becomes FE D4.
   */
  public final void write(int i)
  {
    write((short)(i >> 16));
    write((short)i);
  }

  public final void write(boolean b)
  {
    write((byte)(b ? 1 : 0));
  }

  public final void write(String s)
  {  // as DataOutputStream.writeUTF; null is stored as a never written length
    if (s == null)
    {
      write((short) -1);
      return;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0 ; i < s.length() ; i++)
    {
      char c = s.charAt(i);
      // A zero char falls to the two-byte branch and is stored as 0xC0 0x80, so the encoded form
      // holds no 0 byte.
      if (c >= 1 && c <= 0x7f)
      {
        sb.append(c);
      }
      else if (c <= 0x7ff)
      {
        sb.append((char)(0xc0 | (c >> 6))).append((char)(0x80 | (c & 0x3f)));
      }
      else
      {
        sb.append((char)(0xe0 | (c >> 12))).append((char)(0x80 | ((c >> 6) & 0x3f))).append((char)(0x80 | (c & 0x3f)));
      }
    }
    // The prefix counts encoded bytes, not characters: 'a' followed by U+20AC (E2 82 AC) is
    // written with length 4.
    write((short)sb.length());
    for (int i = 0 ; i < sb.length() ; i++)
    {
      write((byte)sb.charAt(i));
    }
  }

  public final byte readByte()
  {
    // Past the end a read returns -1, the same as a 0xFF filler byte, and still advances, so
    // readShort and readInt there return -1 too.
    if (position >= data.length)
    {
      position++;
      return -1;
    }
    return data[position++];
  }

  public final short readShort()
  {
    return (short)(((readByte() & 0xff) << 8) | (readByte() & 0xff));
  }

  public final int readInt()
  {
    return ((readShort() & 0xffff) << 16) | (readShort() & 0xffff);
  }

  public final boolean readBoolean()
  {
    return readByte() == 1;
  }

  public final String readString()
  {
    if (position >= data.length)
    {
      return null;
    }
    int length = readShort() & 0xffff;
    // 0xffff comes either from a null written by write(String) or from two filler bytes; both read
    // back as null.
    if (length == 0xffff)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int end = position + length ; position < end ; )
    {
      int c = readByte() & 0xff;
      // The 0xE0 test must come first, since a three-byte lead byte also passes the 0xC0 test.
      if (c >= 0xe0)
      {
        c = ((c & 0x0f) << 12) | ((readByte() & 0x3f) << 6) | (readByte() & 0x3f);
      }
      else if (c >= 0xc0)
      {
        c = ((c & 0x1f) << 6) | (readByte() & 0x3f);
      }
      sb.append((char)c);
    }
    return sb.toString();
  }

  public final boolean flush()
  {  // false when the data could not be stored
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore(STORE_NAME, true);
      if (rs.getNumRecords() > 0)
      {
        rs.setRecord(1, data, 0, data.length);
      }
      else
      {
        rs.addRecord(data, 0, data.length);
      }
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      try
      {
        if (rs != null)
        {
          rs.closeRecordStore();
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
