package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import java.util.ListIterator;

/**
 * InFileTimestampBuffer and InMemoryTimestampBuffer both hold values ascending with duplicates
 * removed. The iterator reads by index through getAtIndex.
 */
public interface TimestampBuffer extends Iterable<Double> {
  /**
   * Add timestamp to the timestamp buffer.
   * 
   * @param timestamp
   */
  void add(double timestamp);

  /**
   * @return average timestamp period. If number of entries is <= 1 this will return 0.
   */
  double getAverageSamplingPeriod();

  /**
   * Retrieve the timestamp value contained at a specific index position in the buffer.
   * 
   * @param index the index of the timestamp to access
   * @return the timestamp value at the index position in the buffer
   */
  double getAtIndex(int index);

  /**
   * @return the number of timestamps contained in the timestamp buffer
   */
  int getNumberEntries();

  /**
   * @return true if there are no timestamp entries in the buffer
   */
  boolean isEmpty();

  /**
   * Is random insert supported. Supported only for {@link InMemoryTimestampBuffer}
   */
  boolean isRandomInsertSupported();

  /**
   * @return an iterator over the timestamps of this buffer.
   */
  @Override
  ListIterator<Double> iterator();

  /**
   * Apply the provided offset to all timestamps in the buffer replacing each timestamp with
   * originalTimestamp + applyOffset
   * 
   * @param offset
   */
  void applyOffset(double offset);
}
