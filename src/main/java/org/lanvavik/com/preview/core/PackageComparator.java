/*
 * Supplies a comparator that sorts launcher package names by a fixed rank, then by name.
 */
package org.lanvavik.com.preview.core;

import java.util.Comparator;

/**
 * Orders launcher packages: com.lanvavik.launcher, then com.lanvavik.launcher.pro, then the rest
 * by name.
 */
public class PackageComparator {

  public final Comparator<String> comparator = new Comparator<String>() {
    @Override
    public int compare(String left, String right) {
      // rank gives 0, 1 or 2: the .pro package ranks 1 and sorts before a.theme.launcher at 2,
      // while two rank-2 names fall back to String.compareTo.
      int byRank = Integer.compare(rank(left), rank(right));
      return byRank != 0 ? byRank : left.compareTo(right);
    }
  };

  private static int rank(String packageName) {
    if ("com.lanvavik.launcher".equals(packageName)) {
      return 0;
    }
    return "com.lanvavik.launcher.pro".equals(packageName) ? 1 : 2;
  }
}
