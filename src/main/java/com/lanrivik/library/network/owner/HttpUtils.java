/*
 * Blocking HTTP helpers built on HttpURLConnection: a GET, a key=value POST that can go through an
 * HTTP proxy, and a multipart POST that uploads files and reports progress through the upload
 * command's Handler. Each call opens its own connection with 30-second connect and read timeouts.
 * It reads a 200 reply as text with the line breaks dropped, throws on any other status, and
 * finally closes the reader and disconnects. The proxy setting is kept in Hawk storage under a
 * fixed key, so setProxyModel changes later proxied posts.
 */
package com.lanrivik.library.network.owner;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtils{
	private static final String PREFIX = "--";
    private static final String LINEND = "\r\n";
    private static final String MUTIPART_FORMDATA = "multipart/form-data";
    private static final String CHARSET = "utf-8";
    /**
     * Each part starts with PREFIX plus this value; the text literals in writeStringParams and
     * post spell out this same separator by hand.
     */
    private static final String BOUNDARY = "----------sharing";//数据分隔线
    private static final String CONTENT_TYPE = "image/jpeg";
    
    /**
     * Both limits are in milliseconds, so 30 seconds each.
     */
    private static final int CONNECT_TIME = 30000;
    private static final int READ_TIME = 30000;

    /**
     * Captured once when the class loads; NullHostNameVerifier hands the real check to it.
     */
    private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Writes params as text parts, then each file as a part, then the closing separator, and
	 * returns the body of a 200 reply. It throws on any other status or I/O error. command must
	 * not be null, because writeFileParams reads its progress listener and Handler.
	 */
	public String post(String url,Map<String,String> params,List<UploadInfo> infos,UploadCommand command) throws Exception{
		
		String result = "";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		BufferedReader reader = null;

    	try{
    		URL uri = new URL(url);
    		conn = (HttpURLConnection) uri.openConnection();
    		conn.setDoOutput(true);
    		conn.setDoInput(true);
    		conn.setUseCaches(false);
    		conn.setConnectTimeout(CONNECT_TIME);
    		conn.setReadTimeout(READ_TIME);
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("connection", "Keep-Alive");
    		conn.setRequestProperty("Charset", "utf-8");
    		// The boundary named in this header must match the separators written into the body,
    		// or the server cannot split the parts.
    		conn.setRequestProperty("Content-Type", MUTIPART_FORMDATA + ";boundary=" + BOUNDARY);
    		outStream = new DataOutputStream(conn.getOutputStream());
    		writeStringParams(outStream,params);
    		writeFileParams(outStream,infos,command);
    		
    		// The closing delimiter is the separator with a trailing "--"; it ends the multipart
    		// body, so it must come after every part.
    		outStream.write(("------------sharing--" + LINEND).getBytes("utf-8"));
    		outStream.flush();
    		outStream.close();
    		
    		int code = conn.getResponseCode();
    		String message = conn.getResponseMessage();
    		Logger.e("post code ==="+code+",message ==="+message);
    		if(code==HttpURLConnection.HTTP_OK){
    			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
    			String temp = "";
    			while ((temp = reader.readLine()) != null) {
    				Logger.i("------读取过程-------",temp);
    				// Lines are joined with no separator, so a reply of the two lines "a" and "b"
    				// gives "ab".
    				result += temp;
    			}
    		}else{
    			conn.disconnect();
    			// Any status other than 200 becomes an exception with no message; the finally
    			// block still runs.
    			throw new Exception();
    		}
    	}catch (Exception e) {
    		throw e;
		}finally{
			// Errors while closing are only printed, so they never replace the result or the
			// exception thrown above.
			try {
				if(reader!=null)
					reader.close();
				if (conn!=null) 
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	return result;
	}
    
    /**
     * Writes one part per map entry: the separator line, a Content-Disposition header naming the
     * key, a blank line, then the value. The whole text is built first and sent in one UTF-8
     * write; params must not be null.
     */
    private void writeStringParams(DataOutputStream outStream,Map<String,String> params) throws Exception{
		Set<String> keySet = params.keySet();
		StringBuffer strBuf = new StringBuffer("");
		for (String key : keySet) {
			String value = params.get(key);
			strBuf.append("------------sharing\r\n");
			strBuf.append("Content-Disposition: form-data; name=\""+key+"\""+LINEND);
			strBuf.append(LINEND);
			strBuf.append(value+LINEND);
		}
		outStream.write(strBuf.toString().getBytes("utf-8"));
    }
    
    /**
     * Writes each file as a part under the form field "smfile" with type image/jpeg, copying it in
     * 100 KB chunks. When the command has a progress listener, the lengths of all files are summed
     * first. Each chunk then adds its length to the completed count and posts a progress message.
     */
    private void writeFileParams(DataOutputStream outStream,List<UploadInfo> infos,UploadCommand command) throws Exception{
    	
    	FileInputStream inStream = null;
    	
    	int len = 0;
    	byte[] buffer = new byte[100*1024];
    	
    	Handler progressHandler = command.getProgressHandler();//上传进度Handler
    	
    	ProgressModel model = null;
		if (command.getProgressListener()!=null) {//监听上传进度
			model = new ProgressModel();
			//计算总体大小
			long size = 0;
			for (UploadInfo info : infos) {
				File file = info.getFile();
				// Example: files of 150 KB and 50 KB give a total of 200 KB; if each read fills
				// the buffer, the messages report 100, 150 and 200 KB completed.
				size+=file.length();
			}
			model.setTotalSize(size);
		}

    	for (UploadInfo info : infos) {
    		
    		StringBuffer strBuf = new StringBuffer("");
    		strBuf.append(PREFIX+BOUNDARY+LINEND);
    		strBuf.append("Content-Disposition: form-data; name=\""+"smfile"+"\"; filename=\""+info.getFileName()+"\""+LINEND);
    		strBuf.append("Content-Type:" + CONTENT_TYPE + LINEND);
    		strBuf.append(LINEND);
    		outStream.write(strBuf.toString().getBytes(CHARSET));
    			
    		File file = info.getFile();
			inStream = new FileInputStream(file);
			try {
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer,0,len);
				
					//上传进度监听
					if (command.getProgressListener()!=null) {
						//记录上传字节数
						model.addCompletedSize(len);
						Message message = progressHandler.obtainMessage();
						message.what = UploadCommand.MSG_UPLOAD_PROGRESS;//上传进度
						// The same model object is attached to every message and keeps changing
						// after each message is sent.
						command.setProgressModel(model);
						message.obj = command;
						progressHandler.sendMessage(message);
					}
				
				}
				// CRLF ends the file data, so the next separator starts on its own line.
				outStream.write(LINEND.getBytes(CHARSET));
			} finally {
				// Closed for each file even when a write fails, so no file handle is left open.
				inStream.close();
			}
		}
    }
    
    /**
     * Logs the host name, then returns whatever the platform default verifier decides.
     */
    public class NullHostNameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
        	Logger.i("post-------------RestUtilImpl", "Verifying hostname " + hostname);
            return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
        }

    }

	/**
	 * Hawk key under which the proxy setting is stored and read.
	 */
	public static final String SETTING_USER_PROXY_KEY = "SETTING_USER_PROXY_KEY";
    
    /**
     * http get
     */
    public String get(String actionUrl) throws Exception {
    	return get(actionUrl, "");
    }
    
    /**
     * An empty or null charset decodes the body as UTF-8; otherwise the named charset is used.
     */
    public String get(String actionUrl, String charset) throws Exception{
    	
    	Logger.i("get------------- actionUrl = " + actionUrl);
    	
        String result = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL uri = new URL(actionUrl);
            conn = (HttpURLConnection) uri.openConnection();

            // 设置是否从HttpURLConnection输入，默认值为 true
            conn.setDoInput(true);

            conn.setUseCaches(false);

            conn.setConnectTimeout(CONNECT_TIME);
            conn.setReadTimeout(READ_TIME);
            // 设置请求方法为get
            conn.setRequestMethod("GET");
            
            // 设置Http描述
            conn.setRequestProperty("connection", "Keep-Alive");

            // 设置Http描述
            conn.setRequestProperty("Charset", "utf-8");

            // 返回Http状态码

            int code = conn.getResponseCode();
            
            Logger.i("get------------- code = " + code);
            
            if (code == HttpURLConnection.HTTP_OK) {
            	if (TextUtils.isEmpty(charset)) {
            		reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				}else {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
				}
                String temp = "";
                while ((temp = reader.readLine()) != null) {
                    result += temp;
                }
                
                Logger.i("get------------- result = " + result);
                
            } else {
                conn.disconnect();
                throw new Exception("connect fail");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // 最后断开连接，释放资源
            	if (reader != null) {
            		reader.close();
				}
            	if (conn != null) {
            		conn.disconnect();
				}
            } catch (Exception e) {
                // Errors while closing are rethrown here and can replace the result; the posts
                // only print them.
                throw e;
            }
        }
        return result;
    }

    /**
     * http post
     */
	public String post(String actionUrl, Map<String, Object> map) throws Exception {
		return post(actionUrl, map, "");
	}
	
	public String post(String actionUrl, Map<String, Object> map, String charset) throws Exception {
		return post(actionUrl, map, charset, false);
	}

    /**
     * Sends map as a key=value&... body and returns the decoded reply. With useProxy true and a
     * stored ProxyModel, the connection goes through that HTTP proxy; otherwise it connects
     * directly.
     */
    public String post(String actionUrl, Map<String, Object> map, String charset, boolean useProxy) throws Exception {
    	
    	Logger.i("post------------- actionUrl = " + actionUrl);
    	
        String result = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            URL uri = new URL(actionUrl);
            if (useProxy) {
            	//使用代理
            	ProxyModel proxyModel = getProxyModel();
            	if (proxyModel != null) {
            		conn = (HttpURLConnection) uri.openConnection(new Proxy(Proxy.Type.HTTP, 
        					new InetSocketAddress(proxyModel.getIpAddress(), proxyModel.getPort())));
				}else {
					conn = (HttpURLConnection) uri.openConnection();
				}
			}else {
				//不使用代理
				conn = (HttpURLConnection) uri.openConnection();
			}
            // 设置是否从HttpURLConnection输出，设置是否向HttpURLConnection输入，如果是post请求，参数要放在http正文内，因此需要设为true, 默认情况下是false;
            conn.setDoOutput(true);
            // 设置是否从HttpURLConnection输入，默认值为 true
            conn.setDoInput(true);

            conn.setUseCaches(false);

            conn.setConnectTimeout(CONNECT_TIME);
    		conn.setReadTimeout(READ_TIME);
            // 设置请求方法为post
            conn.setRequestMethod("POST");
            
            // 设置Http描述
            conn.setRequestProperty("connection", "Keep-Alive");

            // 设置Http描述
            conn.setRequestProperty("Charset", "utf-8");

            StringBuffer param = new StringBuffer();
            int i = 0;
            // With a null map no body is written.
            if (map != null) {
            	Set<String> keySet = map.keySet();
            	for (String key : keySet) {
            		
            		Object obj = map.get(key);
            		
            		// The & is added before every pair except the first, e.g. {a=1,b=2} becomes
            		// "a=1&b=2". Values are URL-encoded as UTF-8.
            		if (i != 0) {
            			param.append("&");
            		}
            		// Keys are appended as they are, without URL encoding.
            		param.append(key);
            		param.append("=");
            		param.append(URLEncoder.encode(String.valueOf(obj), "utf-8"));
            		i++;
            	}
            	Logger.i("post------------- param = " + param.toString());
            	// Turned into bytes with the platform default charset; encoded values are plain
            	// ASCII, but keys keep whatever characters they had.
            	byte[] mydata = param.toString().getBytes();
            	
            	DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            	outStream.write(mydata);

            	outStream.flush();
            	outStream.close();
			}

            // 返回Http状态码

            int code = conn.getResponseCode();
            
            Logger.i("post------------- code = " + code);
            
            if (code == HttpURLConnection.HTTP_OK) {
            	if (TextUtils.isEmpty(charset)) {
            		reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				}else {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
				}
                String temp = "";
                while ((temp = reader.readLine()) != null) {
                    result += temp;
                }
                
                Logger.i("post------------- result = " + result);
                
            } else {
                conn.disconnect();
                throw new Exception();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // 最后断开连接，释放资源
            	if (reader != null) {
            		reader.close();
				}
            	if (conn != null) {
            		conn.disconnect();
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Returns null when no proxy has been stored.
     */
    public static ProxyModel getProxyModel(){
    	return Hawk.get(SETTING_USER_PROXY_KEY, (ProxyModel)null);
    }
    
    /**
     * Stores the model through Hawk; later calls of post with useProxy true pick it up.
     */
    public static void setProxyModel(ProxyModel model){
    	Hawk.put(SETTING_USER_PROXY_KEY, model);
    }

}
