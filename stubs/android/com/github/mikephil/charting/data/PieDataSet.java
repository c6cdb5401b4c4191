// Stand-in for MPAndroidChart's PieDataSet (not served): the slices and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() { return entries; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    /** The colour of slice i (colours repeat; grey when none or unset). */
    public int getColor(int i) {
        if (colors == null || colors.isEmpty()) return 0xFF888888;
        Integer color = colors.get(i % colors.size());
        return color == null ? 0xFF888888 : color;
    }
}
