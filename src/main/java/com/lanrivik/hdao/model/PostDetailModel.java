/*
 * Holds one page of a post's detail: the opening topic and that page's replies, all as plain
 * fields. The only logic is in DataEntity. It turns its HTML content lazily into an HtmlDataModel
 * of display text, image addresses, links and follow-up replies, and keeps that result until
 * setContent replaces the HTML.
 */
package com.lanrivik.hdao.model;

import android.text.SpannableStringBuilder;

import com.lanrivik.library.views.imageTextView.HtmlDataModel;
import com.lanrivik.library.views.imageTextView.ImageTextViewLink;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子详情的一页：主题 topic 和这一页的回复 reply；字段名即 JSON 字段名。
 * 离线保存时一个帖子的各页以 JSON 列表存为一个文件。
 */
public class PostDetailModel implements Serializable {
    private TopicEntity topic;
    private ReplyEntity reply;

    public TopicEntity getTopic() {
        return topic;
    }

    public void setTopic(TopicEntity topic) {
        this.topic = topic;
    }

    public ReplyEntity getReply() {
        return reply;
    }

    public void setReply(ReplyEntity reply) {
        this.reply = reply;
    }

    /**
     * 主题（主楼），id 与 tid 指同一个帖子。
     */
    public static class TopicEntity implements Serializable {
        private int id;
        private int fid;
        private String tid;
        private String title;
        private String content;
        private String username;
        /**
         * A 1-based index into MappingConfig.imageIds, the same as in Subject rows.
         */
        private int bbsbigimage;
        private String created_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getBbsbigimage() {
            return bbsbigimage;
        }

        public void setBbsbigimage(int bbsbigimage) {
            this.bbsbigimage = bbsbigimage;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }

    /**
     * 回复：total 为该帖回复总数，data 为这一页的回复。
     */
    public static class ReplyEntity implements Serializable {
        private int total;
        private List<DataEntity> data;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public void setData(List<DataEntity> data) {
            this.data = data;
        }

        /**
         * 一条回复（一层楼）。content 是 HTML：换行用 &lt;br&gt;，图片用 &lt;img src&gt;，链接用
         * &lt;a href&gt;（正文里的 http 地址也算链接）；内容以"留言☆☆☆"分成几段，含"№"的一段是一条
         * 跟帖："跟帖内容№跟帖人和时间"，其余各段是正文。
         */
        public static class DataEntity implements Serializable {
            /**
             * Marks line breaks so they survive Jsoup's text(), which would otherwise collapse
             * them into spaces; each marker becomes a newline again at the end.
             */
            private static final String LINE_MARK = "ASChangeLine";
            private static final String REPLAY_MARK = "留言☆☆☆";
            private static final String REPLAY_TIPS_MARK = "№";
            /**
             * Matches http or https followed by ASCII characters allowed in URLs, so a match ends
             * at a space or at any CJK character.
             */
            private static final Pattern HTTP_PATTERN = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

            private int id;
            private int floor;
            private String username;
            private String created_at;
            private String content;
            private int bbsbigimage;
            // 由 content 解析而来，只在内存中缓存，不参与序列化
            private transient HtmlDataModel htmlDataModel;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getFloor() {
                return floor;
            }

            public void setFloor(int floor) {
                this.floor = floor;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
                // Clearing the cache makes the next getHtmlDataModel parse the new content.
                htmlDataModel = null;
            }

            public int getBbsbigimage() {
                return bbsbigimage;
            }

            public void setBbsbigimage(int bbsbigimage) {
                this.bbsbigimage = bbsbigimage;
            }

            /**
             * 把 HTML 内容解析成展示用的数据：带换行的文字、图片地址、链接和跟帖列表；没有内容时为 null。
             */
            public HtmlDataModel getHtmlDataModel() {
                // With null content nothing is cached and every call returns null; otherwise each
                // content value is parsed only once.
                if (htmlDataModel == null && content != null) {
                    htmlDataModel = analysisHtml(content);
                }
                return htmlDataModel;
            }

            private static HtmlDataModel analysisHtml(String html) {
                HtmlDataModel model = new HtmlDataModel();
                model.setHtmlStr(html);
                // 换行标签先换成文字标识，解析成纯文字后再还原成换行
                Document doc = Jsoup.parse(html.replaceAll("(?i)<br\\s*/?>", LINE_MARK));

                List<String> images = new ArrayList<>();
                for (Element element : doc.select("img[src]")) {
                    String src = element.absUrl("src");
                    if (src.isEmpty()) {
                        src = element.attr("src");
                        if (src.startsWith("//")) { //没有协议名
                            src = "http:" + src;
                        }
                    }
                    if (!src.isEmpty()) {
                        images.add(src);
                    }
                }

                List<ImageTextViewLink> links = new ArrayList<>();
                for (Element element : doc.select("a[href]")) {
                    String text = element.text();
                    String url = element.absUrl("href");
                    if (url.isEmpty()) {
                        url = element.attr("href");
                    }
                    // Anchors with no text, such as ones that wrap only an image, are not kept as
                    // links. The href fallback works like the img one but adds no scheme.
                    if (!text.isEmpty()) {
                        links.add(new ImageTextViewLink(text, url));
                    }
                }

                // 去掉标识两侧因解析留下的空格
                String contentStr = doc.body().text().replaceAll(" ?" + LINE_MARK + " ?", LINE_MARK);
                //正文中的 http 地址
                for (String line : contentStr.split(LINE_MARK)) {
                    // Matching has to go line by line because the pattern allows letters. On the
                    // joined text, a URL just before a break would run on into the ASChangeLine
                    // marker.
                    Matcher matcher = HTTP_PATTERN.matcher(line);
                    while (matcher.find()) {
                        links.add(new ImageTextViewLink(matcher.group(), matcher.group(), true));
                    }
                }

                //分出跟帖内容，其余为主内容
                StringBuilder lastContent = new StringBuilder();
                List<HtmlDataModel.ReplayViewModel> replayViewModels = new ArrayList<>();
                if (contentStr.contains(REPLAY_MARK)) {
                    // Segments are handled in order. Every segment without № is added to the main
                    // text, so text before the first mark and any later plain segments end up
                    // together, with their breaks restored.
                    for (String replayStr : contentStr.split(REPLAY_MARK)) {
                        if (replayStr.contains(REPLAY_TIPS_MARK)) {
                            String[] everyReplay = replayStr.split(REPLAY_TIPS_MARK);
                            // A follow-up needs text both before and after №. nice№ splits into
                            // one part, and №bob gives an empty first part, so both are dropped;
                            // when there are several №, only the first two parts are used.
                            if (everyReplay.length > 1 && !everyReplay[0].isEmpty()) {
                                // The mark is added back after the author part, so the part bob
                                // becomes the tips №bob留言☆☆☆.
                                String replayTips = REPLAY_TIPS_MARK + everyReplay[1] + REPLAY_MARK;
                                // The tips go first in the constructor and the reply text second.
                                replayViewModels.add(new HtmlDataModel.ReplayViewModel(
                                        replayTips.replace(LINE_MARK, "\n"), everyReplay[0].replace(LINE_MARK, "\n")));
                            }
                        } else {
                            lastContent.append(replayStr.replace(LINE_MARK, "\n"));
                        }
                    }
                } else {
                    lastContent.append(contentStr.replace(LINE_MARK, "\n"));
                }

                model.setImages(images);
                model.setLinks(links);
                model.setReplayViewModels(replayViewModels);
                model.setLastContentBuilder(new SpannableStringBuilder(lastContent.toString()));
                return model;
            }
        }
    }
}
