/*
 * Gson target for a page of news from getNewsList: code and msg, then under obj the total and this
 * page's items. ListBean has setters as well as getters. NewsHistory.toListBean uses the setters
 * to rebuild an item from the local store for offline reading. NewsHistory.fromListBean copies the
 * same eight fields the other way, so the two classes must keep matching fields and types.
 */
package com.solrera.oilcivil.model.news;

import java.util.List;

/**
 * A page of news as the server sends it: code 1 is success, obj holds the total and the items.
 */
public class NewBean {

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

    public static class ObjBean {
        /**
         * Comes from the server as sent; it is not derived from the size of list.
         */
        private int total;
        private List<ListBean> list;

        public int getTotal() {
            return total;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Becomes the String primary key of NewsHistory, so saving an item with the same id
             * again targets the same stored row.
             */
            private String id;
            private int typeId;
            private String title;
            private String summary;
            private String imgUrl;
            /** The article's address, Base64-encoded by the server. */
            private String content;
            /**
             * Matches the stick flag that getNewsList filters by: 0 for list items, 1 for banner
             * items.
             */
            private int stick;
            /**
             * Copied unchanged into NewsHistory.createTime and back.
             */
            private long createTime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getTypeId() {
                return typeId;
            }

            public void setTypeId(int typeId) {
                this.typeId = typeId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            /**
             * Returns the Base64 text as stored; nothing in this class decodes it.
             */
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getStick() {
                return stick;
            }

            public void setStick(int stick) {
                this.stick = stick;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }
        }
    }
}
