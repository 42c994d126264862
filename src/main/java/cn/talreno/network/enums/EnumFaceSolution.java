/*
 * Maps face-solution names from the server to constants, ignoring case.
 */
package cn.talreno.network.enums;

/**
 * 人脸方案，value2()是与服务器交互的字符串
 */
public enum EnumFaceSolution {
    YiTu("yitu"),
    JunYu("junyu");

    private String value2;

    EnumFaceSolution(String value2) {
        this.value2 = value2;
    }

    public String value2() {
        return value2;
    }

    /**
     * 未知的字符串返回依图
     */
    public static EnumFaceSolution parseToEnum(String value2) {
        // A null or unmatched string falls through to YiTu: "JUNYU" gives JunYu, while "other"
        // gives YiTu.
        for (EnumFaceSolution solution : values()) {
            if (solution.value2.equalsIgnoreCase(value2)) {
                return solution;
            }
        }
        return YiTu;
    }
}
