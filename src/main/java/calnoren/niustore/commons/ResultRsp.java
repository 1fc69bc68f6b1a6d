/*
 * Plain holder for a server reply: success flag, untyped payload, message, server time as text,
 * and error code. Unlike JsonResult, the payload is an Object, so callers cast retData themselves.
 */
package calnoren.niustore.commons;

/**
 * 服务器返回信息
 */
public class ResultRsp {

    /**
     * 请求结果
     */
    private boolean result;
    /**
     * 返回结果
     */
    private Object retData;
    /**
     * 描述信息(报错说明)
     */
    private String info;
    /**
     * 服务器时间
     */
    private String repDate;

    /**
     * 服务器返回错误码
     */
    private String errCode;


    /**
     * Leaves result false and the other fields null until the setters fill them.
     */
    public ResultRsp() {
    }

    /**
     * errCode stays null with this constructor. The next one stores the code it is given, such as
     * a Constants.ServerRetCode value like "100000".
     */
    public ResultRsp(boolean result, Object retData, String info,String repDate) {
        this.result = result;
        this.retData = retData;
        this.info = info;
        this.repDate = repDate;
    }

    public ResultRsp(boolean result, Object retData, String info,String repDate,String errCode) {
        this.result = result;
        this.retData = retData;
        this.info = info;
        this.repDate = repDate;
        this.errCode = errCode;
    }
    public boolean isResult() {
        return result;
    }

    public Object getRetData() {
        return retData;
    }

    public String getInfo() {
        return info;
    }
    public void setResult(boolean result) {
        this.result = result;
    }

    public void setRetData(Object retData) {
        this.retData = retData;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The server time stays as unparsed text.
     */
    public String getRepDate() {
        return repDate;
    }

    public void setRepDate(String repDate) {
        this.repDate = repDate;
    }

    /**
     * Compare it with ServerRetCode.getValue() to identify the error.
     */
    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
