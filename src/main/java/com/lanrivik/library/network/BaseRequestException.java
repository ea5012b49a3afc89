/*
 * Carries a BaseErrorModel as an IOException. RetrofitHelper.onRequestFailure reports only this
 * failure type, copying the model onto the command. The model must be non-null.
 */
package com.lanrivik.library.network;

import java.io.IOException;

public class BaseRequestException extends IOException {
    private BaseErrorModel baseErrorModel;

    public BaseRequestException(BaseErrorModel model) {
        super(model.getErrorMessage());
        this.baseErrorModel = model;
    }

    public BaseErrorModel getBaseErrorModel() {
        return baseErrorModel;
    }

    public void setBaseErrorModel(BaseErrorModel baseErrorModel) {
        this.baseErrorModel = baseErrorModel;
    }

}
