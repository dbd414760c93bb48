/*
 * Opens the local greenDAO database once and gives out its history DAOs from one shared session.
 * Either getter opens the database on first use, running the schema upgrade steps below when the
 * stored version is older.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;

import com.solrera.oilcivil.dao.greendao.DaoMaster;
import com.solrera.oilcivil.dao.greendao.DaoSession;
import com.solrera.oilcivil.dao.greendao.NewsHistoryDao;
import com.solrera.oilcivil.dao.greendao.OilHistoryDao;

import org.greenrobot.greendao.database.Database;

/**
 * 维护 GreenDao 的 SQLiteDatabase、DaoMaster、DaoSession 保证
 * 数据库,仅 new 一次
 */
public class DatabaseManager {

    /**
     * Shared by every caller; it stays null until initDatabase runs, and both getters test it to
     * open the database lazily.
     */
    private static DaoSession daoSession = null;

    public static void initDatabase(Context context) {
        // 初始化配置,获取可写数据库
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "oil-db") {
            /**
             * 重写 onUpgrade()方法,处理数据库schema 的改变
             * @param db 数据库本身
             * @param oldVersion 旧版本号
             * @param newVersion 新版本号
             */
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // The cases fall through with no break: an upgrade starts at the old version's
                // step and runs every later one. So version 1 rebuilds the news table and adds
                // both columns, while version 3 adds only the Doc column.
                switch (oldVersion) {
                    case 1:
                        // 先执行删除表
                        NewsHistoryDao.dropTable(db, true);
                        // 在执行创建表
                        NewsHistoryDao.createTable(db, true);
                        // 有更新就继续放在下面
                    case 2:
                        db.execSQL("ALTER TABLE OIL_HISTORY ADD "
                                + OilHistoryDao.Properties.Score.columnName + " REAL");
                    case 3:
                        db.execSQL("ALTER TABLE OIL_HISTORY ADD "
                                + OilHistoryDao.Properties.Doc.columnName + " REAL");
                        break;
                    default:
                        // Versions with no step here are passed to the base helper.
                        super.onUpgrade(db, oldVersion, newVersion);
                        break;
                }
            }
        };
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public static OilHistoryDao getOilHistoryDao(Context context){
        if(daoSession == null){
            initDatabase(context);
        }

        return daoSession.getOilHistoryDao();
    }

    public static NewsHistoryDao getNewsHistoryDao(Context context){
        if(daoSession == null){
            initDatabase(context);
        }

        return daoSession.getNewsHistoryDao();
    }
}
