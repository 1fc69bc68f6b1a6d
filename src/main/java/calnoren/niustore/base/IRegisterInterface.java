package calnoren.niustore.base;

/**
 * A one-method callback contract; closeTime takes nothing and returns nothing.
 */
public interface IRegisterInterface {


    /**
     * 倒计时关闭
     */
    void closeTime();


}
