/*
 * Starts a local JDK HttpServer for each test that answers fixed JSON by path and records each
 * request's headers, method, query and body. The tests drive HttpManager commands, HttpUtils, the
 * Rx loader and HttpHelper against that server. Commands with a null frame type take the Retrofit
 * route, which reads the JSON envelope, while FRAME_COMMAND takes the command route; both report
 * to an Answer listener that the test polls. The /slow path blocks on a shared latch, which keeps
 * requests in flight while the cancelling test cancels them.
 */
package com.lanrivik.library.network;

import static com.lanrivik.library.network.BaseCommand.RequestFrameType.FRAME_COMMAND;
import static com.lanrivik.library.network.BaseCommand.RequestMethodType.REQUEST_GET;
import static com.lanrivik.library.network.BaseCommand.RequestMethodType.REQUEST_POST;
import static com.lanrivik.library.network.BaseCommand.RequestMethodType.UPLOAD_IMAGE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.api.HttpHelper;
import com.lanrivik.hdao.base.AppConfig;
import com.lanrivik.hdao.model.AdModel;
import com.lanrivik.library.network.listener.OnResponseListener;
import com.lanrivik.library.network.owner.HttpUtils;
import com.lanrivik.library.network.owner.JsonCommand;
import com.lanrivik.library.network.owner.RspListener;
import com.lanrivik.library.network.retrofit.BaseRequest;
import com.lanrivik.library.network.retrofit.BaseUploadResult;
import com.lanrivik.library.rxnetwork.ObjectLoader;
import com.lanrivik.library.rxnetwork.RetrofitServiceManager;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

/** HttpManager to Retrofit or TaskManager, cancelling, HttpUtils, RetrofitServiceManager/ObjectLoader and HttpHelper. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * The result type the parsing tests expect; its name field is filled from the JSON name key
     * that each success answer carries.
     */
    public static class Named {
        String name;
    }

    /**
     * Records the last success value or a failure flag; the fields are volatile because the test
     * thread polls them while callbacks may run on another thread.
     */
    static class Answer<T> extends OnResponseListener<T> {
        volatile Object result;
        volatile boolean failed;

        @Override public void onSuccess(BaseCommand command, T t) { result = t; }
        @Override public void onFailure(BaseCommand command) { failed = true; }
    }

    /**
     * Like the anonymous Answer subclasses below, it fixes the type argument in a subclass, where
     * reflection on the generic superclass can read it.
     */
    static class NamedAnswer extends Answer<Named> { }

    interface Api {
        @GET
        Observable<Named> get(@Url String url);
    }

    /**
     * Wraps the Retrofit call with ObjectLoader's observe; the Rx test shows the answer then
     * arrives on the main looper's thread.
     */
    static class Loader extends ObjectLoader {
        Observable<Named> get(String url) {
            // Built as CookieRequest builds it: the app's base address and the stored cookie.
            return observe(RetrofitServiceManager.getInstance(AppConfig.BASE_URL, Hawk.get("COOKIES_KEY", "")).create(Api.class).get(url));
        }
    }

    /**
     * The envelope has msgCode 200 and carries data as a JSON string rather than an object, so the
     * Retrofit route must parse that string again into Named.
     */
    private static final String OK = "{\"msgCode\":200,\"message\":\"ok\",\"data\":\"{\\\"name\\\":\\\"岛\\\"}\"}";
    /**
     * Lookups are by exact path, and any path not listed here is answered with 404 and the body
     * missing.
     */
    private static final Map<String, String> ANSWERS = new LinkedHashMap<>();

    static {
        ANSWERS.put("/ok", OK);
        ANSWERS.put("/gzip", OK);
        ANSWERS.put("/slow", OK);
        ANSWERS.put("/err", "{\"msgCode\":500,\"message\":\"服务器出错\"}");
        ANSWERS.put("/upload", "{\"msgCode\":200,\"message\":\"上传成功\"}");
        ANSWERS.put("/plain", "{\"name\":\"岛\"}");
    }

    private HttpServer server;
    private String url;
    private final Map<String, Headers> headers = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * A new latch is set on each loop of the cancelling test; volatile so the server's handler
     * threads see the current one.
     */
    private volatile CountDownLatch release = new CountDownLatch(1);

    /** Answers each path from ANSWERS (/slow once released, /gzip gzipped if accepted), anything else with 404; keeps what was sent. */
    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            headers.put(path, ex.getRequestHeaders());
            // getRawQuery is null when no query was sent, which is why recorded bodies look like
            // GET q=1 followed by a space, or POST null followed by the JSON.
            bodies.put(path, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            try {
                // A /slow request waits at most 10 seconds for the latch and then answers anyway.
                if (path.equals("/slow")) release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            String answer = ANSWERS.get(path);
            byte[] bytes = (answer == null ? "missing" : answer).getBytes(UTF_8);
            // String.valueOf turns a missing header into the text null, so the check never throws
            // and the answer is then sent unzipped.
            if (path.equals("/gzip") && String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(bytes);
                }
                bytes = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The length is that of the bytes actually written, the gzipped ones for /gzip.
            ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Counting down first frees any handler still waiting on /slow, so stop(0) does not leave
        // threads blocked.
        release.countDown();
        server.stop(0);
    }

    private static <T> BaseCommand<T> deal(Context context, String host, String method, BaseCommand.RequestMethodType type,
                                           BaseCommand.RequestFrameType frame, Answer<T> answer, Object files) {
        BaseRequest request = new BaseRequest();
        // Every command carries q=1, which shows up as the GET query and inside the POST JSON
        // under params.
        request.getParams().put("q", "1");
        if (files != null) request.getParams().put("files", files);
        BaseCommand<T> command = new BaseCommand<T>(context, 1, host, method, type, request, answer) { };
        // The Retrofit cases below pass null here; FRAME_COMMAND selects the other route.
        command.setRequestFrameType(frame);
        HttpManager.getInstance().doHttpDeal(command);
        return command;
    }

    @Test
    public void retrofitSendsGetPostAndUploadWithTheCommonHeadersAndReadsTheEnvelope() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NamedAnswer get = new NamedAnswer(), post = new NamedAnswer();
        deal(context, url, "/ok", REQUEST_POST, null, post, null);
        TestSupport.await("the POST", () -> post.result != null);
        assertEquals("岛", ((Named) post.result).name);
        // POST sends the params as JSON wrapped in a params object, with no query string, and must
        // carry the JSON content type and both client headers.
        assertEquals("POST null {\"params\":{\"q\":\"1\"}}", bodies.get("/ok"));
        assertEquals("application/x-json", headers.get("/ok").getFirst("Content-Type"));
        assertEquals("android", headers.get("/ok").getFirst("x-client-os"));
        assertNotNull(headers.get("/ok").getFirst("x-client-version-code"));

        NamedAnswer zipped = new NamedAnswer();
        deal(context, url, "/gzip", REQUEST_POST, null, zipped, null);
        // Waiting on failure too lets the next assertion, rather than a timeout, report a gzip
        // answer that could not be read.
        TestSupport.await("the gzipped answer", () -> zipped.result != null || zipped.failed);
        assertEquals("岛", ((Named) zipped.result).name);

        deal(context, url, "/ok", REQUEST_GET, null, get, null);
        TestSupport.await("the GET", () -> get.result != null);
        // GET moves the params into the query and sends an empty body.
        assertEquals("GET q=1 ", bodies.get("/ok"));

        File picture = new File(context.getCacheDir(), "upload.png");
        Files.write(picture.toPath(), "picture bytes".getBytes(UTF_8));
        Answer<BaseUploadResult> upload = new Answer<BaseUploadResult>() { };
        deal(context, url, "/upload", UPLOAD_IMAGE, null, upload, Collections.singletonList(picture));
        TestSupport.await("the upload", () -> upload.result != null);
        assertEquals(200, ((BaseUploadResult) upload.result).getMsgCode());
        String body = bodies.get("/upload");
        // The multipart body must carry a part named file with the original filename and bytes,
        // plus a token part.
        assertTrue(body, body.contains("name=\"file\"; filename=\"upload.png\"") && body.contains("picture bytes")
                && body.contains("name=\"token\""));
        assertTrue(headers.get("/upload").getFirst("Content-Type").startsWith("multipart/form-data"));
    }

    @Test
    public void commandFrameParsesItsResultClassAndErrorsBecomeOnFailureWithTheirMessage() {
        Context context = RuntimeEnvironment.getApplication();
        NamedAnswer plain = new NamedAnswer(), envelope = new NamedAnswer(), missing = new NamedAnswer();
        Answer<Map<String, String>> map = new Answer<Map<String, String>>() { };
        // With FRAME_COMMAND and no method type the request goes out as a GET, and the plain JSON
        // parses into whichever type the listener's subclass fixes, Named or a Map.
        deal(context, url, "/plain", null, FRAME_COMMAND, plain, null);
        deal(context, url, "/plain", null, FRAME_COMMAND, map, null);
        BaseCommand<Named> retrofit = deal(context, url, "/err", REQUEST_POST, null, envelope, null);
        BaseCommand<Named> task = deal(context, url, "/missing", null, FRAME_COMMAND, missing, null);
        TestSupport.await("the answers", () -> plain.result != null && map.result != null && envelope.failed && missing.failed);
        assertEquals("岛", ((Named) plain.result).name);
        assertEquals("岛", ((Map) map.result).get("name"));
        assertEquals("GET null ", bodies.get("/plain"));
        // A msgCode of 500 inside a 200 response becomes onFailure, with the envelope's message
        // and code kept on the command's error model.
        assertEquals("服务器出错", retrofit.getErrorModel().getErrorMessage());
        assertEquals(500, retrofit.getErrorModel().getErrorCode());
        // The command route reports the 404 with the fixed message connect fail rather than the
        // server's text.
        assertEquals("connect fail", task.getErrorModel().getErrorMessage());
        assertNull(envelope.result);
    }

    @Test
    public void cancelByCommandAndByContextSilencesOnlyThoseRequests() throws Exception {
        // Both frame types run the same scenario with a fresh latch, so the server holds all three
        // /slow requests until the cancels are done.
        for (BaseCommand.RequestFrameType frame : BaseCommand.RequestFrameType.values()) {
            release = new CountDownLatch(1);
            // two wraps one, so the contexts are different objects; cancelling by two must leave
            // the requests made with one alone.
            Context one = new ContextWrapper(RuntimeEnvironment.getApplication()), two = new ContextWrapper(one);
            NamedAnswer byCommand = new NamedAnswer(), byContext = new NamedAnswer(), kept = new NamedAnswer();
            BaseCommand<Named> first = deal(one, url, "/slow", REQUEST_GET, frame, byCommand, null);
            deal(two, url, "/slow", REQUEST_GET, frame, byContext, null);
            deal(one, url, "/slow", REQUEST_GET, frame, kept, null);
            HttpManager.getInstance().cancelHttpDeal(first);
            HttpManager.getInstance().cancelHttpDeal(two, frame);
            release.countDown();
            TestSupport.await("the request that was kept", () -> kept.result != null);
            // The pause and the looper idle give any callback from a cancelled request time to
            // arrive before the check.
            Thread.sleep(300);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame + ": cancelled requests answer nothing", byCommand.result == null && !byCommand.failed
                    && byContext.result == null && !byContext.failed);
        }
    }

    @Test
    public void httpUtilsGetAndPostTreatAnythingButOkAsAnError() throws Exception {
        HttpUtils http = new HttpUtils();
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("a", 1);
        form.put("b", "x");
        form.put("c", "1+1 & 50%=x");
        assertEquals(OK, http.post(url + "/ok", form));
        // Form values are URL-encoded: plus becomes %2B, a space becomes +, & becomes %26, %
        // becomes %25 and = becomes %3D.
        assertEquals("POST null a=1&b=x&c=1%2B1+%26+50%25%3Dx", bodies.get("/ok"));
        // Pass 0 tries GET and pass 1 tries POST; fail throws an AssertionError, which catch
        // (Exception) does not catch, so a call that returns normally still fails the test.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0) http.get(url + "/missing");
                else http.post(url + "/missing", form);
                fail("a 404 is an error");
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void retrofitServiceManagerSendsTheCommonHeadersAndAnswersOnTheMainThread() {
        TestSupport.server();
        Object[] got = new Object[2];
        new Loader().get(url + "/plain").subscribe(named -> {
            got[0] = named;
            got[1] = Thread.currentThread();
        });
        TestSupport.await("the rx answer", () -> got[0] != null);
        assertEquals("岛", ((Named) got[0]).name);
        assertEquals(Looper.getMainLooper().getThread(), got[1]);
        // The Rx requests must carry paltform set to android and some userid value, spelled as the
        // manager sends them.
        assertEquals("android", headers.get("/plain").getFirst("paltform"));
        assertNotNull(headers.get("/plain").getFirst("userid"));
    }

    @Test
    public void httpHelperReadsTheAdPage() {
        TestSupport.server();
        Object[] ad = new Object[2];
        RspListener listener = new RspListener() {
            @Override public void onSuccess(JsonCommand command, Object result) { ad[0] = result; }
            @Override public void onFailure(JsonCommand command) { ad[1] = command; }
        };
        // AD_URL is answered by the shared test server, whose ad page gives the title and banner
        // link checked below, while the /missing call to this test's server drives onFailure.
        HttpHelper.requestAd(AppConfig.AD_URL, listener);
        HttpHelper.requestAd(url + "/missing", listener);
        TestSupport.await("the ad and the failure", () -> ad[0] != null && ad[1] != null);
        assertEquals("岛上新功能：离线看帖", ((AdModel) ad[0]).getTitle());
        assertEquals(TestSupport.server().url() + "/img/ad-banner.png", ((AdModel) ad[0]).getUrl());
    }
}
