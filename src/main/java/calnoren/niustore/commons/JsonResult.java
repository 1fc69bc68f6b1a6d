package calnoren.niustore.commons;

/**
 * The Class JsonResult.
 *
 * @param <T> the generic type
 */
public class JsonResult<T> {

    /**
     * 请求结果
     */
    private boolean result;
    /**
     * 返回结果
     */
    private T retData;
    /**
     * 描述信息(报错说明)
     */
    private String info;

    /**
     * Instantiates a new json result.
     *
     * @param result the result
     * @param retData the ret data
     * @param info the info
     */
    public JsonResult(boolean result, T retData, String info) {
        // Stores the values as given. Nothing ties retData or info to result, and retData may be
        // null. This is the typed counterpart of ResultRsp, without repDate and errCode.
        this.result = result;
        this.retData = retData;
        this.info = info;
    }

    /**
     * Checks if is result.
     *
     * @return the result
     */
    public boolean isResult() {
        return result;
    }

    /**
     * Gets the ret data.
     *
     * @return the ret data
     */
    public T getRetData() {
        return retData;
    }

    /**
     * Gets the info.
     *
     * @return the info
     */
    public String getInfo() {
        return info;
    }

    /**
     * Sets the result.
     *
     * @param result the new result
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Sets the ret data.
     *
     * @param retData the new ret data
     */
    public void setRetData(T retData) {
        this.retData = retData;
    }

    /**
     * Sets the info.
     *
     * @param info the new info
     */
    public void setInfo(String info) {
        this.info = info;
    }

}
