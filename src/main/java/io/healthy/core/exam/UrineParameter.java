/*
 * Defines three urine test parameters, each with its ordered level labels; the constructors accept
 * more values but store only those labels.
 */
package io.healthy.core.exam;

public enum UrineParameter {
    ACR(2131886865, "", new String[]{"Normal", "Abnormal", "Habnormal"}, new int[]{2131886881, 2131886847, 2131886880}, null),
    ALB(2131886854, "mg/L", new String[]{"10", "30", "80", "150"}, new int[]{-3417416, -5253703, -6958917, -9910072}),
    CRE(2131886878, "mg/dL", new String[]{ "10", "50", "100","200", "300" }, new int[] {-4349653, -3950487, -5458315, -8874143, -11044794});

    /**
     * ACR has three labels, ALB four and CRE five.
     */
    public final String[] levels;

    UrineParameter(int name, String units, String[] levels, int[] colors, String[] alternativeLevels){
        this.levels = levels;
    }

    UrineParameter(int name, String units, String[] levels, int[] colors){
        this.levels = levels;
    }

}
