package com.solrera.oilcivil.dao.entities;

import com.solrera.oilcivil.model.news.NewBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A news item kept for offline reading.
 */
@Entity
public class NewsHistory {

    @Id
    private String id;
    private int typeId;
    private String title;
    private String summary;
    private String imgUrl;
    private String content;
    private int stick;
    private long createTime;

    @Generated(hash = 1096566946)
    public NewsHistory(String id, int typeId, String title, String summary, String imgUrl,
                       String content, int stick, long createTime) {
        this.id = id;
        this.typeId = typeId;
        this.title = title;
        this.summary = summary;
        this.imgUrl = imgUrl;
        this.content = content;
        this.stick = stick;
        this.createTime = createTime;
    }

    @Generated(hash = 1429960962)
    public NewsHistory() {
    }

    public static NewsHistory fromListBean(NewBean.ObjBean.ListBean bean) {
        return new NewsHistory(bean.getId(), bean.getTypeId(), bean.getTitle(), bean.getSummary(),
                bean.getImgUrl(), bean.getContent(), bean.getStick(), bean.getCreateTime());
    }

    public NewBean.ObjBean.ListBean toListBean() {
        NewBean.ObjBean.ListBean bean = new NewBean.ObjBean.ListBean();
        bean.setId(id);
        bean.setTypeId(typeId);
        bean.setTitle(title);
        bean.setSummary(summary);
        bean.setImgUrl(imgUrl);
        bean.setContent(content);
        bean.setStick(stick);
        bean.setCreateTime(createTime);
        return bean;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStick() {
        return this.stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
