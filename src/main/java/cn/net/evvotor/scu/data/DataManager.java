/*
 * Opens a greenDAO database and stores User rows looked up by userId. The constructor upgrades the
 * schema when the caller's version differs from DaoMaster.SCHEMA_VERSION, then keeps one session
 * that getUser and updateUser share.
 */
package cn.net.evvotor.scu.data;

import android.content.Context;

import cn.net.evvotor.scu.data.dao.DaoMaster;
import cn.net.evvotor.scu.data.dao.DaoSession;
import cn.net.evvotor.scu.data.dao.User;
import cn.net.evvotor.scu.data.dao.UserDao;

import org.greenrobot.greendao.database.Database;

public class DataManager {

    DaoSession session;

    public DataManager(Context context, String name, int version) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, name);
        Database db = helper.getWritableDb();
        // With DevOpenHelper the upgrade drops and recreates the tables, so stored users are lost
        // whenever the versions differ.
        if (version != DaoMaster.SCHEMA_VERSION) {
            helper.onUpgrade(db, version, DaoMaster.SCHEMA_VERSION);
        }
        session = new DaoMaster(db).newSession();
    }

    public User getUser(String userId) {
        // unique() gives null when no row matches and throws if several rows share the userId.
        return session.getUserDao().queryBuilder().where(UserDao.Properties.UserId.eq(userId)).unique();
    }

    public void updateUser(User user) {
        session.getUserDao().insertOrReplace(user);
    }
}
