/*
 * Names three template PDF save modes, each mapped to an integer code from 0 to 2 that value()
 * returns.
 */
package cn.talreno.network.enums.Template;

public enum EnumSaveTemplatePdfType
{
    VIP(0),
    Standard(1),
    StandardToDraft(2);

    private int value=0;

    EnumSaveTemplatePdfType(int value) {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
