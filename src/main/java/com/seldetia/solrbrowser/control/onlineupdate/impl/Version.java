/*
 * Holds a version string that is either dot-separated digit groups or exactly NO_VERSIONKEY, and
 * orders versions numerically part by part. The marker sorts below every numeric version, and a
 * null argument sorts below this one.
 */
package com.seldetia.solrbrowser.control.onlineupdate.impl;

public class Version implements Comparable<Version> {

  public final String getVersion() {
    return this.version;
  }

  private String version;

  public Version(String version) {
    if (version == null)
      throw new IllegalArgumentException("A Version can not be null!");
    // The whole string must match, so 2.10.3 and NO_VERSIONKEY pass, while an empty string, 1..2
    // or v1 throws.
    if (!version.matches("^[0-9]+(\\.[0-9]+)*$|NO_VERSIONKEY")) {
      throw new IllegalArgumentException("Invalid version format specified!");
    }
    this.version = version;
  }

  @Override
  public int compareTo(Version compareVersion) {
    // we know: A 'NO_VERSIONKEY' is less than a normal(real) version
    if (compareVersion == null || (compareVersion.getVersion().equals("NO_VERSIONKEY") && !version.equals("NO_VERSIONKEY"))) {
      return 1;
    } else if (version.equals("NO_VERSIONKEY") && !compareVersion.getVersion().equals("NO_VERSIONKEY")) {
      return -1;
    } else if (compareVersion.getVersion().equals("NO_VERSIONKEY") && version.equals("NO_VERSIONKEY")) {
      return 0;
    }
    String[] thisParts = getVersion().split("\\.");
    String[] thatParts = compareVersion.getVersion().split("\\.");
    // Missing trailing parts count as 0, so 1.2 equals 1.2.0. Parts compare as integers, so 1.10
    // is greater than 1.9 (10 > 9), unlike string order.
    int length = Math.max(thisParts.length, thatParts.length);
    for(int i = 0; i < length; i++) {
      int thisPart = i < thisParts.length ?
      Integer.parseInt(thisParts[i]) : 0;
      int thatPart = i < thatParts.length ?
      Integer.parseInt(thatParts[i]) : 0;
      if(thisPart < thatPart)
        return -1;
      if(thisPart > thatPart)
        return 1;
    }
    return 0;
  }

  public boolean equals(Object compareVersion) {
    if (this == compareVersion) {
      return true;
    }
    if (compareVersion == null) {
      return false;
    }
    if (getClass() != compareVersion.getClass()) {
      return false;
    }
    // Equality goes through compareTo, so new Version("1.0") equals new Version("1").
    return compareTo((Version) compareVersion) == 0;
  }

  public void setVersion(String version) {
    this.version = version;
  }

}
