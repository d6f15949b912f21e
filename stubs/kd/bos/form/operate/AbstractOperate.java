// Stand-in for the platform's operation base: an operation knows its key.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
