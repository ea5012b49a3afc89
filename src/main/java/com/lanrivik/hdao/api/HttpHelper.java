/*
 * Sends a request through the library task queue and forwards the result to an optional caller
 * listener. The response is turned into data by MappingConfig.interpretingGuangGaoData on its
 * string form. The params map is left empty, so only the url identifies the request.
 */
package com.lanrivik.hdao.api;

import com.lanrivik.hdao.base.MappingConfig;
import com.lanrivik.library.network.owner.AnalysisListener;
import com.lanrivik.library.network.owner.JsonCommand;
import com.lanrivik.library.network.owner.RspListener;
import com.lanrivik.library.network.owner.TaskManager;

import java.util.LinkedHashMap;

/**
 * 网络请求类
 * 
 */
public class HttpHelper {

	/**
	 * 网络请求
	 * @param url 请求地址
	 * @param listener 回调接口函数
	 */
	public static void requestAd(String url,final RspListener listener) {

		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		// Wrapping the caller listener lets a null listener be passed without failing when
		// callbacks fire.
		JsonCommand task = new JsonCommand(0, url, new RspListener() {

			@Override
			public void onSuccess(JsonCommand task, Object response) {
				if(listener!=null){
					listener.onSuccess(task, response);
				}
			}

			@Override
			public void onFailure(JsonCommand task) {
				if(listener!=null){
				listener.onFailure(task);
				}
			}
		});
		// A null response is analysed to null without calling MappingConfig.
		task.setAnalysisListener(new AnalysisListener() {    //解析data数据
			@Override
			public Object analysisData(Object response) {
				if (response != null) {
					return MappingConfig.interpretingGuangGaoData(response.toString());
				}
				return null;
			}
		});
		task.setParams(params);

		// The task is handed to the shared TaskManager, and requestAd returns without waiting for
		// a result.
		TaskManager.getInstance().addCommand(task);

	}
	
}
