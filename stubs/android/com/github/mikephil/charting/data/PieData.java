// Stand-in for MPAndroidChart's PieData (not served): a pie's one data set.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public PieDataSet getDataSet() { return dataSet; }

    public void setValueTextSize(float size) { valueTextSize = size; }
}
