/*
 * Saves oil test history records and pages through them newest date first, optionally narrowed by
 * an OilHistoryFilter. The filter holds type and result choices as bit masks and a date range in
 * milliseconds. buildQuery turns these into greenDAO where clauses, and queryPageWithFilter adds
 * paging to them. Every page read passes through fillMissingScores, which gives each record stored
 * with a score of 0 a score computed from its result and percent.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;

import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.dao.greendao.OilHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.greenrobot.greendao.query.QueryBuilder;

public class OilHistoryRepository {

    private OilHistoryDao dao;

    public OilHistoryRepository(Context context) {
        dao = DatabaseManager.getOilHistoryDao(context);
    }

    /**
     * 插入或添加记录
     */
    public void save(OilHistory oilHistory) {
        // 使用 insertOrReplace 方法，不存在则增加存在则替换
        dao.insertOrReplace(oilHistory);
    }

    /**
     * 获取所有记录
     */
    public List<OilHistory> getAll() {
        return dao.loadAll();
    }

    /**
     * 删除单条记录
     */
    public void delete(OilHistory oilHistory) {
        dao.delete(oilHistory);
    }

    /**
     * 分页查询历史记录，降序按日期
     */
    public List<OilHistory> queryPage(int page, int pageSize){
        // A page below 1 is treated as page 1, so the offset is never negative; page 2 with
        // pageSize 20 skips 20 rows.
        if(page <= 0){
            page = 1;
        }

        // 按照分页参数计算开始位置
        return fillMissingScores(dao.queryBuilder().limit(pageSize).offset((page - 1) * pageSize).orderDesc(OilHistoryDao.Properties.Date).build().list());
    }

    /**
     * 带过滤条件的分页查询
     */
    public List<OilHistory> queryPageWithFilter(OilHistoryFilter filter, int page, int pageSize){
        if(page <= 0){
            page = 1;
        }

        return fillMissingScores(filter.buildQuery(dao)
                .limit(pageSize).offset((page - 1) * pageSize)
                .orderDesc(OilHistoryDao.Properties.Date).build().list());
    }


    /**
     * Maps a result from 1 to 4 to a score, and any other result scores 0. Result 4 gives a random
     * value from 10 up to 32.5, and result 3 a random value from 32.5 up to 55. Result 2 with
     * sameRatio 0.5 gives 2*22.5 + 10 + 11.25 = 66.25. Result 1 with the same ratio gives 67.5 +
     * 10 + 11.25 = 88.75.
     */
    private float computeScore(int color, float sameRatio){
        float score = 0.0f;
        if(color > 4 || color < 1){
            return score;
        }

        switch (color){
            case 4:
                score = Math.max(new Random().nextFloat() * 32.5f, 10.0f);
                break;

            case 3:
                score = new Random().nextFloat() * 22.5f + 32.5f;
                break;

            default:
                score = (4 - color) * 22.5f + 10.0f + 22.5f * sameRatio;
                break;
        }

        return score;
    }

    /**
     * Only records whose score is exactly 0 are changed. The new score is set on the objects in
     * the list and is not saved here, and a null list comes back as null.
     */
    private List<OilHistory> fillMissingScores(List<OilHistory> oilHistoryList){
        if(oilHistoryList == null){
            return null;
        }

        for (OilHistory oilHistory : oilHistoryList) {
            if(oilHistory.getScore() == 0.0f){
                oilHistory.setScore(computeScore(oilHistory.getResult(), oilHistory.getPercent()));
            }
        }

        return oilHistoryList;
    }

    /**
     * Built by chained calls and read by the repository only through buildQuery. A zero mask or a
     * zero time means that condition is not applied.
     */
    public static class OilHistoryFilter{
        private int typeMask = 0; // 0 表示不约束，否则为或约束
        private static final int TYPE_COUNT = 4; // 对应 1～4
        private int resultMask = 0; // 0 表示不约束，否则为或约束
        private static final int RESULT_COUNT = 4; // 对应 1～4

        private long beginTime = 0; // 包含
        private long endTime = 0;   // 包含

        /**
         * 指定多个类型
         */
        public OilHistoryFilter addTypes(int ...types){
            for (int type : types) {
                // Type n sets bit n-1, so types 1 and 3 give the mask 0b0101.
                int mask = 1 << (type - 1);
                typeMask = typeMask | mask;
            }

            return this;
        }

        /**
         * 去除多个类型
         */
        public OilHistoryFilter removeTypes(int ...types){
            for (int type : types) {
                int mask = 1 << (type - 1);
                // Clears bit n-1 by ANDing with 15 minus that bit. For example, mask 0b0101
                // without type 3 is 0b0101 & 0b1011 = 0b0001. Any bits above the low four are
                // cleared as well.
                typeMask = typeMask & ((1 << TYPE_COUNT) - 1 - mask);
            }

            return this;
        }

        /**
         * 清除对查询的类型要求
         */
        public OilHistoryFilter clearTypes(){
            typeMask = 0;

            return this;
        }

        /**
         * 指定多个结果
         */
        public OilHistoryFilter addResults(int ...results){
            for (int result : results) {
                int mask = 1 << (result - 1);
                resultMask = resultMask | mask;
            }

            return this;
        }

        /**
         * 去除多个结果
         */
        public OilHistoryFilter removeResults(int ...results){
            for (int result : results) {
                int mask = 1 << (result - 1);
                resultMask = resultMask & ((1 << RESULT_COUNT) - 1 - mask);
            }

            return this;
        }

        /**
         * 清除对查询的结果要求
         */
        public OilHistoryFilter clearResults(){
            resultMask = 0;

            return this;
        }

        /**
         * 设置最早日期，包含
         */
        public  OilHistoryFilter setBeginTime(long beginTime){
            if(beginTime != 0){
                // Moves the time to one second before local midnight of its day, so the inclusive
                // ge bound covers that whole day.
                this.beginTime = dayStartMillis(beginTime, false);
            }else {
                this.beginTime = 0;
            }

            return this;
        }

        /**
         * 设置最晚日期，包含
         */
        public OilHistoryFilter setEndTime(long endTime){
            if(endTime != 0){
                // Moves the time to the next day's local midnight, so the inclusive le bound
                // covers the whole chosen day.
                this.endTime = dayStartMillis(endTime, true);
            }else {
                this.endTime = 0;
            }

            return this;
        }

        // end 为 true 时取次日零点，否则取当日零点前一秒
        private long dayStartMillis(long millis, boolean end) {
            Date date;
            if(end){
                date = new Date(millis + 86400000L);
            } else {
                date = new Date(millis);
            }

            Calendar calendar = Calendar.getInstance();
            Calendar dayStart = Calendar.getInstance();
            calendar.setTime(date);
            dayStart.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            return dayStart.getTimeInMillis() - (end?0:1000);
        }

        private QueryBuilder<OilHistory> buildQuery(OilHistoryDao dao){
            return applyFilters(dao.queryBuilder());
        }

        private QueryBuilder<OilHistory> applyFilters(QueryBuilder<OilHistory> queryBuilder){
            if(typeMask != 0){
                queryBuilder.where(OilHistoryDao.Properties.Type.in(maskToValues(typeMask)));
            }

            if(resultMask != 0){
                queryBuilder.where(OilHistoryDao.Properties.Result.in(maskToValues(resultMask)));
            }

            if(beginTime != 0 || endTime != 0){
                long from = 0;
                long to = endTime;

                // When only a begin time is set, the range ends at the current time.
                if(endTime == 0){
                    to = new Date().getTime();
                }

                // If the begin time falls after the upper bound, the lower bound stays 0, so every
                // record up to the upper bound matches.
                if(beginTime <= to){
                    from = beginTime;
                }

                queryBuilder.where(queryBuilder.and(
                    OilHistoryDao.Properties.Date.ge(from),
                    OilHistoryDao.Properties.Date.le(to)
                ));
            }

            return queryBuilder;
        }

        private List<Integer> maskToValues(int mask){
            List<Integer> values = new ArrayList<>();
            int i = 1;
            // Walks all 32 bits and stops when the shifted seq overflows to 0. Bit k gives the
            // value k+1, so mask 0b0101 becomes [1, 3].
            for(int seq = 1; seq != 0; seq <<= 1 , i++){
                if((mask & seq) != 0){
                    values.add(i);
                }
            }

            return values;
        }

        public OilHistoryFilter copy(){
            OilHistoryFilter another = new OilHistoryFilter();
            another.typeMask = this.typeMask;
            another.resultMask = this.resultMask;
            another.beginTime = this.beginTime;
            another.endTime = this.endTime;

            return another;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == null || !(obj instanceof OilHistoryFilter)){
                return false;
            }

            OilHistoryFilter another = (OilHistoryFilter) obj;

            // Two filters are equal when both masks and both stored bounds match. The bounds are
            // compared after dayStartMillis has rounded them.
            return another.typeMask == this.typeMask && another.resultMask == this.resultMask
                && another.beginTime == this.beginTime && another.endTime == this.endTime;
        }
    }
}
