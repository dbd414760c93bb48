/*
 * Saves news list items in the local news table and reads them back as NewBean list beans. The
 * constructor takes its DAO from DatabaseManager, and entities are converted with
 * NewsHistory.fromListBean and toListBean on the way in and out. Reads sort newest first by
 * creation time. Pinned items (Stick 1) are read apart from the rest (Stick 0), and only the rest
 * are paged by type.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;

import com.solrera.oilcivil.dao.entities.NewsHistory;
import com.solrera.oilcivil.dao.greendao.NewsHistoryDao;
import com.solrera.oilcivil.model.news.NewBean;

import java.util.ArrayList;
import java.util.List;

public class NewsHistoryRepository {

    private NewsHistoryDao dao;

    public NewsHistoryRepository(Context context) {
        dao = DatabaseManager.getNewsHistoryDao(context);
    }

    /**
     * 插入或添加新闻
     */
    public void save(NewsHistory newsHistory){
        // 使用 insertOrReplace 方法，不存在则增加存在则替换
        dao.insertOrReplace(newsHistory);
    }

    public void saveBean(NewBean.ObjBean.ListBean listBean){
        save(NewsHistory.fromListBean(listBean));
    }

    /**
     * Writes the whole list in one transaction; rows whose key already exists are replaced.
     */
    public void saveAll(List<NewsHistory> newsHistoryList){
        dao.insertOrReplaceInTx(newsHistoryList);
    }

    public void saveBeans(List<NewBean.ObjBean.ListBean> listBeanList){
        // A null or empty list writes nothing.
        if(listBeanList != null && listBeanList.size() > 0) {
            List<NewsHistory> newsHistoryList = new ArrayList<>();
            for (NewBean.ObjBean.ListBean listBean : listBeanList) {
                newsHistoryList.add(NewsHistory.fromListBean(listBean));
            }

            saveAll(newsHistoryList);
        }
    }

    /**
     * 获取上次同步最新新闻
     */
    public String getLatestNewsId(){
        // Sorts by creation time descending and keeps one row, so this returns the newest item's
        // id, or null when the table is empty.
        List<NewsHistory> newsHistoryList = dao.queryBuilder().limit(1).offset(0).orderDesc(NewsHistoryDao.Properties.CreateTime).build().list();
        if(newsHistoryList != null && newsHistoryList.size() != 0){
            return newsHistoryList.get(0).getId();
        }
        return null;
    }

    /**
     * 获取最新一条新闻的创建时间
     */
    public long getLatestCreateTime(){
        // Uses the same newest-row query as getLatestNewsId; an empty table gives 0.
        List<NewsHistory> newsHistoryList = dao.queryBuilder().limit(1).offset(0).orderDesc(NewsHistoryDao.Properties.CreateTime).build().list();
        if(newsHistoryList != null && newsHistoryList.size() != 0){
            return newsHistoryList.get(0).getCreateTime();
        }
        return 0;
    }

    /**
     * Returns only unpinned rows of the given type. Pages count from 1, so page 3 with pageSize 10
     * skips 20 rows and returns rows 21 to 30.
     */
    public List<NewsHistory> queryByTypePage(int typeId, int page, int pageSize){
        // 按照分页参数计算开始位置
        return dao.queryBuilder().where(NewsHistoryDao.Properties.Stick.eq(0)
                , NewsHistoryDao.Properties.TypeId.eq(typeId)).limit(pageSize).offset((page - 1) * pageSize).
                orderDesc(NewsHistoryDao.Properties.CreateTime).build().list();
    }

    /**
     * Runs the same query as queryByTypePage and converts each row to a list bean. It returns an
     * empty list, never null, when nothing matches.
     */
    public List<NewBean.ObjBean.ListBean> queryBeansByTypePage(int typeId, int page, int pageSize){
        List<NewBean.ObjBean.ListBean> listBeans = new ArrayList<>();
        List<NewsHistory> newsHistoryList = dao.queryBuilder().where(NewsHistoryDao.Properties.Stick.eq(0)
                , NewsHistoryDao.Properties.TypeId.eq(typeId)).limit(pageSize).
                offset((page - 1) * pageSize).orderDesc(NewsHistoryDao.Properties.CreateTime).build().list();
        if(newsHistoryList != null && newsHistoryList.size() > 0){
            for (NewsHistory newsHistory : newsHistoryList) {
                listBeans.add(newsHistory.toListBean());
            }
        }

        // 返回分页的新闻实体
        return listBeans;
    }

    /**
     * Returns at most pageSize pinned items, newest first, always starting from the first row,
     * since there is no page number.
     */
    public List<NewBean.ObjBean.ListBean> queryStickyBeans(int pageSize){
        List<NewBean.ObjBean.ListBean> listBeans = new ArrayList<>();
        List<NewsHistory> newsHistoryList = dao.queryBuilder().where(NewsHistoryDao.Properties.Stick.eq(1))
                .limit(pageSize).offset(0).orderDesc(NewsHistoryDao.Properties.CreateTime).build().list();
        if(newsHistoryList != null && newsHistoryList.size() > 0){
            for (NewsHistory newsHistory : newsHistoryList) {
                listBeans.add(newsHistory.toListBean());
            }
        }

        // 返回分页的新闻实体
        return listBeans;
    }

    public void clearAll(){
        dao.deleteAll();
    }
}
