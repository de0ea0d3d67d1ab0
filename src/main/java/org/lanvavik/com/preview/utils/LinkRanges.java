/*
 * Holds link ranges as half-open intervals: start 3, end 7 covers four characters, indexes 3 to 6.
 */
package org.lanvavik.com.preview.utils;

/**
 * Link positions in a text.
 */
public final class LinkRanges {

  /**
   * The characters from start up to, not including, end link to url.
   */
  public static final class Range {
    public final int start;
    public final int end;
    public final String url;

    public Range(int start, int end, String url) {
      this.start = start;
      this.end = end;
      this.url = url;
    }
  }
}
