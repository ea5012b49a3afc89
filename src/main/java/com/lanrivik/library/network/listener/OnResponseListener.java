package com.lanrivik.library.network.listener;

import com.lanrivik.library.network.BaseCommand;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class OnResponseListener<T> {

    /**
     * Reads T from the generic superclass, because erasure removes T from the instance at runtime.
     */
    public Class getTClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = ((ParameterizedType) type);
            Type[] types = parameterizedType.getActualTypeArguments();
            // Only the first type argument is used, fixed by a subclass or anonymous class, as in
            // new OnResponseListener<Foo>(){}. A generic T such as List<Foo> gives its raw class.
            Class<T> tClass = (Class) (types[0] instanceof ParameterizedType ? ((ParameterizedType) types[0]).getRawType() : types[0]);
            return tClass;
        }
        // Returned when the direct superclass has no type arguments, for example a raw subclass.
        // Callers must handle null.
        return null;
    }

    /**
     * Called with the response converted to T, the type found by getTClass.
     */
    public abstract void onSuccess(BaseCommand command, T t);

    public abstract void onFailure(BaseCommand command);

}
