/*
 * Keeps a set of grid cell indices in activeSet. Each add or remove replaces the array with a new
 * copy, and exists keeps the values unique. activeSet must be non-null before any call, because
 * each method iterates over or copies it.
 */
package com.talvovio.ipcamerarecorder;

import java.util.Arrays;

public class MotionRoi {
    public int[] activeSet;
    public int resX;
    public int resY;

    public void add(int value) {
        if (exists(value)) {
            return;
        }

        int[] m = Arrays.copyOf(activeSet, activeSet.length + 1);
        m[m.length - 1] = value;
        activeSet = m;
    }

    public boolean exists(int value) {
        for (int v : activeSet) {
            if (v == value) {
                return true;
            }
        }

        return false;
    }

    public void remove(int value) {
        if (!exists(value)) {
            return;
        }

        int[] m = new int[activeSet.length - 1];
        int i = 0;
        for (int v : activeSet) {
            if (v == value || i == m.length) {
                continue;
            }

            m[i++] = v;
        }

        // If the array already held a duplicate, the array stays unchanged: removing 3 from [3, 3,
        // 5] copies only 5, so i ends at 1 instead of 2.
        if (i == m.length) {
            //  Made sure that the item is properly removed form the array
            activeSet = m;
        }
    }
}
