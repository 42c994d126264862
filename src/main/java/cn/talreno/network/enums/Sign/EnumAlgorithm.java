/*
 * Lists the two signing algorithms, each carrying the lowercase text name that value() returns.
 */
package cn.talreno.network.enums.Sign;

public enum EnumAlgorithm
{
    hmacSha256("hmac-sha256"),
    rsa("rsa");

    String value = null;

    EnumAlgorithm(String value)
    {
        this.value = value;
    }

    public String value() { return value; }
}
