/*
 * Keeps timestamps in a TreeSet, so adds in any order come out sorted and exact duplicates are
 * dropped. An ArrayList copy of the set serves indexed reads, and every reader calls
 * syncTimestampSetAndList before it uses that copy. applyOffset builds a new shifted set and
 * clears the list, which forces the next sync to rebuild it.
 */
package com.melbevan.fdt.hmi.datalogger.playback.unifiedtimestamps;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryTimestampBuffer implements TimestampBuffer {
  private static final Logger LOG = LoggerFactory.getLogger(InMemoryTimestampBuffer.class);

  private SortedSet<Double> timestampSortedSet = new TreeSet<>();
  private List<Double> timestampList = new ArrayList<>();

  @Override
  public void add(double timestamp) {
    timestampSortedSet.add(timestamp);
  }

  @Override
  public double getAverageSamplingPeriod() {
    syncTimestampSetAndList();
    double samplePeriodSum = 0;

    int numberEntries = timestampList.size();
    if (numberEntries > 1) {
      // ensure order of entries and calculate average delta between entries
      for (int i = 1; i < numberEntries; i++) {
        double delta = timestampList.get(i) - timestampList.get(i - 1);
        samplePeriodSum += delta;
      }
      // The deltas telescope to the last value minus the first: for example, [0.0, 0.5, 2.0] gives
      // 2.0 / 2 = 1.0.
      samplePeriodSum = samplePeriodSum / (numberEntries - 1);
    }

    return samplePeriodSum;
  }

  @Override
  public double getAtIndex(int index) {
    syncTimestampSetAndList();
    return timestampList.get(index);
  }

  @Override
  public int getNumberEntries() {
    syncTimestampSetAndList();
    return timestampList.size();
  }

  @Override
  public boolean isEmpty() {
    syncTimestampSetAndList();
    return timestampList.isEmpty();
  }

  @Override
  public boolean isRandomInsertSupported() {
    return true;
  }

  @Override
  public ListIterator<Double> iterator() {
    syncTimestampSetAndList();
    return new TimestampBufferIterator(this);
  }

  @Override
  public void applyOffset(double offset) {
    SortedSet<Double> offsetTimestampSortedSet = new TreeSet<>();

    for (Double timestamp : timestampSortedSet) {
      offsetTimestampSortedSet.add(timestamp + offset);
    }

    timestampSortedSet = offsetTimestampSortedSet;
    timestampList.clear();
    syncTimestampSetAndList();
  }

  private void syncTimestampSetAndList() {
    // Size is the only staleness test. add only grows the set and applyOffset empties the list, so
    // either change shows up as a size mismatch.
    if (timestampList.size() != timestampSortedSet.size())
      timestampList = new ArrayList<>(timestampSortedSet);
  }
}
