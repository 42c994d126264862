/*
 * Template type filter whose value() gives -1 for all, 0 for vip and 1 for standrad.
 */
package cn.talreno.network.enums.Template;

public enum EnumTemplateType
{
    all(-1),vip(0),standrad(1);

    private int value=0;

    EnumTemplateType(int _value) {
        this.value = _value;
    }

    public int value()
    {
        return value;
    }
}
