/*
 * Maps User objects to the USER table for greenDAO: it creates and drops the table, binds an
 * entity's fields into statements, and rebuilds entities from cursor rows. Column positions are
 * fixed by the Properties order, so ordinal n is bind index n+1 and cursor column offset+n. The
 * string userId is the key, so the key comes from the entity itself and not from the SQLite row
 * id.
 */
package cn.net.evvotor.scu.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the indexes in bindValues and
         * readEntity. UserId is the only property marked as primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property MemberCode = new Property(1, String.class, "memberCode", false, "MEMBER_CODE");
        public final static Property RealName = new Property(2, String.class, "realName", false, "REAL_NAME");
        public final static Property Gender = new Property(3, Integer.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(4, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property IdCard = new Property(6, String.class, "idCard", false, "ID_CARD");
        public final static Property ClubName = new Property(7, String.class, "clubName", false, "CLUB_NAME");
        public final static Property ClubBanner = new Property(8, String.class, "clubBanner", false, "CLUB_BANNER");
        public final static Property ClubType = new Property(9, Integer.class, "clubType", false, "CLUB_TYPE");
        public final static Property FaceIcon = new Property(10, String.class, "faceIcon", false, "FACE_ICON");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "USER" (...),
        // which does nothing if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"MEMBER_CODE\" TEXT," + // 1: memberCode
                "\"REAL_NAME\" TEXT," + // 2: realName
                "\"GENDER\" INTEGER," + // 3: gender
                "\"BIRTHDAY\" TEXT," + // 4: birthday
                "\"ADDRESS\" TEXT," + // 5: address
                "\"ID_CARD\" TEXT," + // 6: idCard
                "\"CLUB_NAME\" TEXT," + // 7: clubName
                "\"CLUB_BANNER\" TEXT," + // 8: clubBanner
                "\"CLUB_TYPE\" INTEGER," + // 9: clubType
                "\"FACE_ICON\" TEXT);"); // 10: faceIcon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error: the statement is DROP TABLE IF
        // EXISTS "USER".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clearing first matters because null fields are never bound. Without it, a statement
        // reused for a later entity would keep the previous entity's values in those slots instead
        // of NULL.
        stmt.clearBindings();

        String userId = entity.getUserId();
        // Bind indexes are one-based, so userId, at ordinal 0, goes to index 1.
        if (userId != null) {
            stmt.bindString(1, userId);
        }

        String memberCode = entity.getMemberCode();
        if (memberCode != null) {
            stmt.bindString(2, memberCode);
        }

        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(3, realName);
        }

        Integer gender = entity.getGender();
        if (gender != null) {
            // The Integer is unboxed and widened to a long for the INTEGER column.
            stmt.bindLong(4, gender);
        }

        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(5, birthday);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }

        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(7, idCard);
        }

        String clubName = entity.getClubName();
        if (clubName != null) {
            stmt.bindString(8, clubName);
        }

        String clubBanner = entity.getClubBanner();
        if (clubBanner != null) {
            stmt.bindString(9, clubBanner);
        }

        Integer clubType = entity.getClubType();
        if (clubType != null) {
            // clubType, at ordinal 9, goes to bind index 10, following the same one-based shift.
            stmt.bindLong(10, clubType);
        }

        String faceIcon = entity.getFaceIcon();
        if (faceIcon != null) {
            // faceIcon, at ordinal 10, is the last value at index 11, matching the eleven columns
            // in createTable.
            stmt.bindString(11, faceIcon);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the raw SQLite statement so both overloads share the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0; a NULL column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. Each NULL column becomes
        // null, and INTEGER columns are read with getInt and boxed.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // memberCode
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // realName
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // gender
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // birthday
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // idCard
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // clubName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // clubBanner
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // clubType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // faceIcon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing entity in place and overwrites every field, setting a field to null
        // wherever its column is NULL.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMemberCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRealName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBirthday(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIdCard(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setClubName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClubBanner(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClubType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFaceIcon(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        // The SQLite row id is ignored: the string key is already in the entity, so it is returned
        // unchanged.
        return entity.getUserId();
    }

    @Override
    public String getKey(User entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // An entity whose userId was never set counts as having no key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
