/*
 * Contract for turning raw response data into another object.
 */
package com.lanrivik.library.network.owner;

public interface AnalysisListener {
    public Object analysisData(Object data);
}
