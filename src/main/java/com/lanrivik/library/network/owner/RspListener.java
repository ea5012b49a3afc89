/*
 * Callback contract that receives a JsonCommand and its result on success, or only the command on
 * failure.
 */
package com.lanrivik.library.network.owner;

public interface RspListener {

    void onSuccess(JsonCommand command, Object object);

    void onFailure(JsonCommand command);


}
