/*
 * Contract for doing the work of a JsonCommand and returning its result; it may throw.
 */
package com.lanrivik.library.network.owner;

public interface Operation {

    Object doOperate(JsonCommand command) throws Exception;
}
