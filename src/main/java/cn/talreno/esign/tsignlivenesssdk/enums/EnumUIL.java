package cn.talreno.esign.tsignlivenesssdk.enums;

//图片类型
public enum EnumUIL {
    drawable("drawable://"),
    http("http://"),
    assets("assets://"),
    file("file://");

    private String value;

    EnumUIL(String type) {
        this.value = type;
    }

    public String value() {
        return this.value;
    }
}
