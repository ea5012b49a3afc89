/*
 * Event object posted through RxBus: dealType labels the event and handleResult carries any
 * payload, which receivers cast back to the type the sender used.
 */
package com.lanrivik.library.rxbus;

/**
 * 类描述：RxBus传递的事件
 */
public class ParamsBean {

    /**
     * Tells receivers which event this is.
     */
    private String dealType;
    private Object handleResult;

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public Object getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(Object handleResult) {
        this.handleResult = handleResult;
    }
}
