package com.melbevan.fdt.hmi.transmissionclutch.common.helper;

import com.melbevan.otx.services.vehicle.model.LiveDisplayConfiguration;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

class LiveDisplayConfigurationComaparator
    implements
      Comparator<LiveDisplayConfiguration>,
      Serializable {

  private static final long serialVersionUID = 1L;
  @Override
  public int compare(LiveDisplayConfiguration config1, LiveDisplayConfiguration config2) {
    // Orders by numeric time, so "95" sorts before "120"; blank times sort before numeric times
    // and two blank times compare equal.
    if (!StringUtils.isBlank(config1.getTime()) && !StringUtils.isBlank(config2.getTime())) {
      // A non-numeric time throws NumberFormatException.
      long time1 = Long.parseLong(config1.getTime());
      long time2 = Long.parseLong(config2.getTime());

      return Long.compare(time1, time2);
    }
    else return Boolean.compare(StringUtils.isBlank(config2.getTime()), StringUtils.isBlank(config1.getTime()));
  }
}
