// Stand-in for MPAndroidChart (not served): the chart's description label (not drawn by the stand-in).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
