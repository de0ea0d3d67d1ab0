/*
 * Stand-in for an SDK whose start call MainActivity makes (not available): does nothing.
 */
package org.neptune;

public class b_2 {

    public static void a() {
    }
}
