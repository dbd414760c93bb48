/*
 * Gson target for one page of the user's saved news. It holds the reply's code and msg, and under
 * obj a list of items. Each item wraps the saved article's id, title, summary, picture address and
 * encoded content inside publish. It offers only getters, because Gson fills the fields directly.
 */
package com.solrera.oilcivil.model.news;

import java.util.List;

/**
 * A page of the user's saved news: code 1 is success, each item holds the saved article under
 * publish.
 */
public class CollectionListBean {

    private int code;
    private String msg;
    private ObjBean obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    /**
     * Carries only the item list, with no total count like NewBean's page has.
     */
    public static class ObjBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * The article sits one level below each item, so callers reach it through
             * getPublish().
             */
            private PublishBean publish;

            public PublishBean getPublish() {
                return publish;
            }

            public static class PublishBean {
                private String id;
                private String title;
                private String summary;
                private String imgUrl;
                /** The article's address, Base64-encoded by the server. */
                private String content;

                public String getId() {
                    return id;
                }

                public String getTitle() {
                    return title;
                }

                public String getSummary() {
                    return summary;
                }

                public String getImgUrl() {
                    return imgUrl;
                }

                /**
                 * Returns the server's Base64 text as received; decoding is left to the caller.
                 */
                public String getContent() {
                    return content;
                }
            }
        }
    }
}
