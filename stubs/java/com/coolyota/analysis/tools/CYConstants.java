// Stand-in for the coolyota analytics SDK settings (com.coolyota.analysis.tools.CYConstants):
// the upload switch is kept, but nothing is uploaded whatever its value.
package com.coolyota.analysis.tools;

public class CYConstants {

    public static boolean uploadEnabled = false;

    private CYConstants() {
    }
}
