/*
 * Tells whether a cycle of point numbers is already recorded, treating any rotation of a stored
 * cycle as the same cycle.
 */
package com.valdanix.tool.waterpipe.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表工具
 */
public class ListUtil {
    /**
     * 环路是否已在列表中：同一个环可以从任一点开始，如[A, B, C]与[B, C, A]为同一个环
     */
    public static boolean isCircleIn(List<String> circle, List<List<String>> circles) {
        for (List<String> c : circles) {
            // Equal sizes are required, otherwise a shorter cycle could match inside the doubled
            // list.
            if (c.size() != circle.size()) {
                continue;
            }
            // Doubling c makes every rotation contiguous: [A,B,C,A,B,C] holds [B,C,A] at index 1.
            List<String> twice = new ArrayList<>(c);
            twice.addAll(c);
            if (Collections.indexOfSubList(twice, circle) >= 0) {
                return true;
            }
        }
        return false;
    }
}
