/*
 * Keeps one player account's profile (id, type, name, level, gender, age, game server) and its
 * running play time, stored in a per-account SharedPreferences file. setAccount is the entry point
 * once zz.b is set: on first use it loads the stored account into the static currentAccount, then
 * it fills in an empty id, reuses the same account, or loads another id's profile and makes that
 * current. The setters change a field, save the profile and report the account to an ac method.
 * Play time is the banked gameDuration plus the time since lastStartTime; setLevel and the mission
 * methods store snapshots of it and report differences.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tendcloud.tenddata.game.a_2;
import com.tendcloud.tenddata.game.ab;
import com.tendcloud.tenddata.game.ac;
import com.tendcloud.tenddata.game.h;
import com.tendcloud.tenddata.game.i;
import com.tendcloud.tenddata.game.y;
import com.tendcloud.tenddata.game.zz;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 账户类(TDGAAccount)，用于管理用户的账户信息。
 * 代码示例：
 * <pre>
 * //如果"BA54F023BEDB481C29FDAA2F8983FB31"是游戏账户对应的id
 * TDGAAccount account = TDGAAccount.setAccount("BA54F023BEDB481C29FDAA2F8983FB31");
 *
 * //设置账户类型
 * account.setAccountType(AccountType.ANONYMOUS);
 *
 * //设置账户昵称
 * account.setAccountName("张三");
 *
 * //设置账户的等级
 * account.setLevel(10);
 *
 * //设置账户的性别
 * account.setGender(Gender.FEMALE);
 *
 * //设置账户的年龄
 * account.setAge(20);
 *
 * //设置账户的游戏服务器
 * account.setGameServer("USA0001");
 *
 *         </pre>
 */

public final class TDGAAccount implements Cloneable {

    // 默认缺省值  0
    private static final int DEFAULT_ZERO = 0;
    /**
     * Keys inside the per-account preferences file. Type and gender are saved by enum name and
     * read back with valueOf, so renaming a constant makes valueOf throw IllegalArgumentException
     * for files saved under the old name.
     */
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_ACCOUNT_TYPE = "accountType";
    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_USER_LEVEL = "userLevel";
    private static final String KEY_AGE = "age";
    private static final String KEY_GENDER = "gender";
    /**
     * Suffix of the preferences file name, appended after y.c(accountId) and a "|" separator.
     */
    private static final String KEY_ACCOUNT_FILE = "account_file";
    private static final String KEY_GAME_DURATION = "game_duration";
    private static final String KEY_LEVELUP_DURATION = "levelup_duration";
    /**
     * Used as a prefix joined to the mission id with "_", so mission "00-1" is stored under
     * "mission_duration_00-1".
     */
    private static final String KEY_MISSION_DURATION = "mission_duration";

    /**
     * 账户的类型。
     */
    public enum AccountType {
        /**
         * The index numbers skip 7 to 10, so index() differs from ordinal() after WEIXIN: TYPE1
         * has ordinal 7 but index 11. Persistence uses name(), not either number.
         */
        ANONYMOUS(0),   //:匿名账号
        REGISTERED(1),   //:注册用户
        SINA_WEIBO(2),   //:新浪微博
        QQ(3),  //:QQ
        QQ_WEIBO(4),  //:QQ微博
        ND91(5),   //:91
        WEIXIN(6),  //:微信
        TYPE1(11),
        TYPE2(12),
        TYPE3(13),
        TYPE4(14),
        TYPE5(15),
        TYPE6(16),
        TYPE7(17),
        TYPE8(18),
        TYPE9(19),
        TYPE10(20);

        private final int index;

        AccountType(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * 账户的性别。
     */
    public enum Gender {
        /**
         * Saved and restored by name(), like AccountType; here index() happens to equal the
         * ordinal.
         */
        UNKNOW(0), //:未知
        MALE(1),   //:男
        FEMALE(2);  //:女

        private final int index;

        Gender(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * 账户切换时的旧账户与新账户。
     */
    public static class AccountChange {
        /**
         * Pairs the account before a switch with the one after it; onGameServerChanged fills both
         * with clones.
         */
        public TDGAAccount lastAccount;
        public TDGAAccount newAccount;
    }

    /**
     * In this file, instances are created only by loadAccount and by clone.
     */
    protected TDGAAccount() {
    }

    private String accountId = "";
    /**
     * Milliseconds of play already banked up to lastStartTime; it is atomic so the compare-and-set
     * loops in loadAccount and updateGameDuration can replace it.
     */
    private AtomicLong gameDuration = new AtomicLong();
    /**
     * Wall-clock milliseconds at which the current unbanked stretch of play began; loadAccount and
     * updateGameDuration reset it.
     */
    private long lastStartTime = 0L;
    private AccountType accountType = AccountType.ANONYMOUS;
    private String accountName = "";
    private int level = 0;
    private Gender gender = Gender.UNKNOW;
    private int age = 0;
    private String gameServer = "";

    // cache
    public static TDGAAccount currentAccount;


    /**
     * Banked time plus time since the last start. If the clock reads at or before lastStartTime,
     * nothing is added. Example: 60000 banked, a start at t=1000000 and a current time of 1030000
     * give 90000.
     */
    private long getElapsedDuration() {
        long curTime = System.currentTimeMillis();
        return gameDuration.get() +
                (curTime > lastStartTime ? curTime - lastStartTime : 0);
    }

    /**
     * Builds a new account for the id and server, taking each profile field from the file or its
     * default when the key is absent.
     */
    private static TDGAAccount loadAccount(Context context, String accountId, String gameServer) {
        SharedPreferences preferences = getPreferences(context, accountId, gameServer);
        TDGAAccount account = new TDGAAccount();
        account.accountId = accountId;
        account.gameServer = gameServer;
        if (null != preferences) {
            account.accountType = AccountType.valueOf(preferences.getString(KEY_ACCOUNT_TYPE, AccountType.ANONYMOUS.name()));
            account.accountName = preferences.getString(KEY_ACCOUNT_NAME, "");
            account.level = preferences.getInt(KEY_USER_LEVEL, 0);
            account.age = preferences.getInt(KEY_AGE, 0);
            account.gender = Gender.valueOf(preferences.getString(KEY_GENDER, Gender.UNKNOW.name()));
            long savedDuration = preferences.getLong(KEY_GAME_DURATION, DEFAULT_ZERO);
            long current;
            // Retries the swap until no other thread has changed gameDuration between the read and
            // the set, so the saved total replaces it.
            do {
                current = account.gameDuration.get();
            } while (!account.gameDuration.compareAndSet(current, savedDuration));
            // Starts counting from the load; with lastStartTime left at 0, getElapsedDuration
            // would add the whole epoch time.
            account.resetStartTime();

        }

        return account;
    }

    /**
     * Writes only the profile fields; play time, level-up and mission snapshots are written by
     * their own methods. apply() commits to disk asynchronously.
     */
    private static void saveAccount(Context context, TDGAAccount account) {
        SharedPreferences preferences = getPreferences(context, account.accountId, account.gameServer);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_ACCOUNT_ID, account.accountId);
            editor.putString(KEY_ACCOUNT_TYPE, account.accountType.name());
            editor.putString(KEY_ACCOUNT_NAME, account.accountName);
            editor.putInt(KEY_USER_LEVEL, account.level);
            editor.putInt(KEY_AGE, account.age);
            editor.putString(KEY_GENDER, account.gender.name());
            editor.apply();
        }
    }

    private static SharedPreferences getPreferences(Context context, String accountId, String gameServer) {
        // The file name is built from y.c(accountId) and the fixed suffix; MODE_PRIVATE limits
        // access to this app.
        return context.getSharedPreferences(y.c(accountId) + "|" + KEY_ACCOUNT_FILE, Context.MODE_PRIVATE);
    }


    private void resetStartTime() {
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * Stores the current play time as the new level-up mark and returns the play time since the
     * previous mark. Example: a stored mark of 120000 and 300000 elapsed now give 180000. The
     * first level-up finds no mark, reads 0 and returns the whole play time. Without a context, it
     * returns 0 and stores nothing.
     */
    private long computeLevelUpDuration() {
        h.dForInternal("TDGAAccount.getLevelUpDuration() called.");
        Context c = TalkingDataGA.getContext();
        if (c == null) {
            h.dForInternal("TalkingDataGA.getContext() == null.");
            return 0;
        }
        long future = getElapsedDuration();
        SharedPreferences sp = getPreferences(c, accountId, gameServer);
        long past = sp.getLong(KEY_LEVELUP_DURATION, 0L);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_LEVELUP_DURATION, future);
        editor.apply();
        return future - past;
    }

    // 帐号数据修改时通知
    private void notifyAccountChanged() {
        // Saves the profile first, then passes this account to ac.c.
        TDGAAccount.saveAccount(ab.g_3, this);
        ac.c(this, a_2.GAME);
    }

    private void onGameServerChanged(TDGAAccount lastAccount) {
        try {
            // Records the id and server pair and saves before the change is reported.
            initStorage();
            TDGAAccount.AccountChange change = new TDGAAccount.AccountChange();
            change.lastAccount = lastAccount;
            // This clone is taken after the new server is set. It is shallow, so it shares this
            // account's gameDuration AtomicLong. Any exception is printed rather than thrown to
            // the setter.
            change.newAccount = (TDGAAccount) clone();
            ac.a(change, a_2.GAME);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    // 记录账号与server的对应关系，并保存账号信息
    private void initStorage() {
        // Passes the id and server pair to i.c, then saves the profile.
        i.c(accountId, gameServer);
        TDGAAccount.saveAccount(ab.g_3, this);
    }

    /**
     * 从存储中加载当前保存的账号信息。
     *
     * @return TDGAAccount对象。
     */
    public static TDGAAccount getTDGAccount(Context context) {
        // The id comes from i.o() and its server from i.c(accountId); both feed loadAccount.
        String accountId = i.o();
        return loadAccount(context, accountId, i.c(accountId));
    }

    /**
     * 添加或者修改当前账号信息，setAccount函数在SDK init 之后才可以调用。
     *
     * @param accountId 新的账号id
     */
    public static TDGAAccount setAccount(String accountId) {
        // Stays null when zz.b is false or the id is empty; only then is null returned.
        TDGAAccount r = null;
        if (zz.b) {
            if (!TextUtils.isEmpty(accountId)) {
                h.iForDeveloper("TDGAAccount.setAccount()#accountid:" + accountId);

                // Double-checked: the outer test avoids the lock, and the test repeated under the
                // class lock lets only one thread load currentAccount and set ab.c.
                if (currentAccount == null && !ab.c.get()) {
                    synchronized (TDGAAccount.class) {
                        if (currentAccount == null && !ab.c.get()) {
                            currentAccount = TDGAAccount.getTDGAccount(
                                    ab.g_3);
                            ab.c.set(true);
                        }
                    }
                }

                TDGAAccount account = null;
                // Three cases. If the cached account has no id yet, it takes the given id in place
                // and goes to ac.a. If the id matches, the cached account is reused. Otherwise the
                // other id's profile is loaded, made current and passed to ac.b.
                if (TextUtils.isEmpty(currentAccount.accountId)) {
                    account = currentAccount;
                    account.accountId = accountId;
                    ac.a(account, a_2.GAME);
                } else {
                    if (accountId.equals(currentAccount.accountId)) {
                        account = currentAccount;
                    } else {
                        account = TDGAAccount.loadAccount(ab.g_3, accountId, i.c(accountId));
                        // Banks and writes the old account's play time to its own file before it
                        // stops being current.
                        currentAccount.updateGameDuration();

                        TDGAAccount.AccountChange change = new TDGAAccount.AccountChange();
                        change.lastAccount = TDGAAccount.currentAccount;
                        change.newAccount = account;

                        currentAccount = account;
                        ac.b(account, a_2.GAME);
                    }
                }
                if (i.o().length() == 0) {
                    i.setAccountId(accountId);
                }
                r = account;
                // Saves the returned account under the given id, then records that id through
                // i.setAccountId.
                TDGAAccount.saveAccount(ab.g_3, account);
                i.setAccountId(accountId);

            } else {
                h.eForDeveloper(
                        "TDGAAccount.setAccount()#accountid is null, please check it.");
                r = null;
            }
        } else {
            h.eForDeveloper("TDGAAccount.setAccount()#SDK not initialized. ");
        }
        return r;
    }


    /**
     * 设置任务开始时间（关卡开始，任务开始，副本开始等）
     */
    final void recordMissionStart(String missionId) {
        Context c = TalkingDataGA.getContext();
        if (c == null) {
            h.dForInternal("TalkingDataGA.getContext() == null.");
            return;
        }
        // Mission timing uses play time, not wall-clock time, so it follows gameDuration and
        // lastStartTime.
        long gd = getElapsedDuration();
        h.dForInternal("TDGAAccount.setMissionStart() called. missionId=", missionId, "   gameduration=",
                String.valueOf(gd));
        SharedPreferences sp = getPreferences(c, accountId, gameServer);
        SharedPreferences.Editor editor = sp.edit();
        // A second start of the same mission overwrites the earlier mark.
        editor.putLong(KEY_MISSION_DURATION + "_" + missionId, gd);
        editor.apply();
    }


    /**
     * 计算missionId对应的任务的时长。
     *
     * @return 当前游戏时长与该任务开始时记录的游戏时长之差；没有记录时按0计算。
     */
    final long getMissionDuration(String missionId) {
        h.dForInternal("TDGAAccount.getMissionDuration() called. missionId=" + missionId);
        Context c = ab.g_3;
        if (c == null) {
            h.dForInternal("TalkingDataGA.getContext() == null.");
            return 0;
        }
        long lastGd = getPreferences(c, accountId, gameServer).getLong(
                KEY_MISSION_DURATION + "_" + missionId, 0L);
        // Example: a start mark of 50000 and 95000 elapsed now give 45000. The mark is not
        // removed, so a later call without a new start still measures from it.
        return getElapsedDuration() - lastGd;
    }


    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields by reference, so the copy shares this account's
            // gameDuration AtomicLong; the other fields are immutable Strings, enums and
            // primitives.
            o = super.clone();

        } catch (CloneNotSupportedException e) {
            System.out.println("Cloning not allowed.");
            // Falls back to returning this object itself rather than a copy.
            o = this;
        }
        return o;

    }

    /**
     * 获取账户的id。
     */
    public final String getAccountId() {
        return accountId;
    }

    /**
     * 获取账户的名字。
     */
    public final String getAccountName() {
        return accountName;
    }

    /**
     * 获取账户的类型。
     */
    public final AccountType getAccountType() {
        return accountType;
    }

    /**
     * 获取账户的年龄。
     */
    public final int getAge() {
        return age;
    }

    /**
     * 获取账户的游戏服务器。
     */
    public final String getGameServer() {
        return gameServer;
    }

    /**
     * 获取账户的性别。
     */
    public final Gender getGender() {
        return gender;
    }

    /**
     * 获取账户的等级。
     */
    public final int getLevel() {
        return level;
    }

    /**
     * 设置用户名称。
     *
     * @param accountName 账户的名字。
     */
    public final void setAccountName(String accountName) {
        // Unlike setAge and setLevel, there is no equality check, so every call saves and
        // notifies. A null name is stored without the log line.
        if (null != accountName)
            h.iForDeveloper(
                    "TDGAAccount.setAccountName()#setAccountName:" + accountName);
        this.accountName = accountName;
        notifyAccountChanged();
    }

    /**
     * 设置账户的类型信息。
     *
     * @param accountType 账户的类型。
     */
    public final void setAccountType(AccountType accountType) {
        if (accountType == null) {
            h.eForDeveloper(
                    "TDGAAccount.setAccountType() -> accountType can't be null");
            return;
        }
        h.iForDeveloper(
                "TDGAAccount.setAccountType()#accountType:" + accountType);
        this.accountType = accountType;
        notifyAccountChanged();
    }

    /**
     * 设置账户年龄。
     *
     * @param age 账户的年龄。
     */
    public final void setAge(int age) {
        // An unchanged age returns before anything is saved or reported. There is no range check,
        // so any int is stored.
        if (this.age == age) {
            return;
        }
        h.iForDeveloper("TDGAAccount.setAge()#age:" + age);
        this.age = age;
        notifyAccountChanged();
    }

    /**
     * 设置账户相关的游戏服务器。
     *
     * @param gameServer 账户相关的游戏服务器。
     */
    public final void setGameServer(String gameServer) {
        try {
            // An empty or identical server is ignored, with no save and no report.
            if (TextUtils.isEmpty(gameServer)) {
                return;
            }
            if (gameServer.equals(this.gameServer)) {
                return;
            }

            h.iForDeveloper(
                    "TDGAAccount.setGameServer()#gameServer:" + gameServer);
            // The first server is bound in place and passed to ac.d() with currentAccount. A later
            // change goes through onGameServerChanged(), which passes ac.a() a snapshot of this
            // account with its old server and one with the new server.
            if (TextUtils.isEmpty(this.gameServer)) {
                this.gameServer = gameServer;
                this.initStorage();
                ac.d(TDGAAccount.currentAccount, a_2.GAME);

            } else {
                // Must come before the assignment below, so the snapshot keeps the old server.
                TDGAAccount lastAccount = (TDGAAccount) clone();
                this.gameServer = gameServer;
                this.onGameServerChanged(lastAccount);
            }


        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置账户的性别。
     *
     * @param gender 账户的性别。
     */
    public final void setGender(Gender gender) {
        if (gender == null) {
            h.eForDeveloper(
                    "TDGAAccount.setGender() -> gender can't be null");
            return;
        }
        h.iForDeveloper(
                "TDGAAccount.setGender()#setGender:" + gender);
        this.gender = gender;
        notifyAccountChanged();
    }

    /**
     * 设置账户的等级。
     *
     * @param level 账户相关的等级。
     */
    public final void setLevel(int level) {
        // An unchanged level returns early, so no level-up duration mark is moved.
        if (this.level == level) {
            return;
        }
        h.iForDeveloper("TDGAAccount.setLevel()#setLevel:" + level);
        int from = this.level;
        this.level = level;
        // Computed after the level changes. Example: going from 3 to 4 passes from=3, level=4, the
        // current TDGAMission.missionId and the play time since the previous level-up.
        long duration = computeLevelUpDuration();
        TDGAAccount.saveAccount(ab.g_3, this);
        ac.a(this, from, level, TDGAMission.missionId, duration, a_2.GAME);
    }

    /**
     * 更新在线时长。
     */
    public final void updateGameDuration() {
        // Folds the time since lastStartTime into gameDuration, writes the total and restarts the
        // clock. Example: 60000 banked plus 30000 since start saves 90000, and the next stretch is
        // counted from now.
        h.dForInternal("TDGAAccount.updateGameDuration() called.");
        Context c = TalkingDataGA.getContext();
        // Without a context, nothing is banked and lastStartTime is not reset.
        if (c == null) {
            h.eForInternal("TalkingDataGA.getContext() == null.");
            return;
        }


        long current;
        long elapsed;
        do {
            current = gameDuration.get();
            // The elapsed value is recomputed on each retry, so it always adds to the value the
            // swap compares against.
            elapsed = getElapsedDuration();
        } while (!gameDuration.compareAndSet(current, elapsed));

        SharedPreferences.Editor editor = getPreferences(c, accountId, gameServer).edit();
        editor.putLong(KEY_GAME_DURATION, gameDuration.get());
        editor.apply();

        resetStartTime();
    }
}
