package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.a_2;
import com.tendcloud.tenddata.game.ac;
import com.tendcloud.tenddata.game.h;
import com.tendcloud.tenddata.game.i;

/**
 * 任务类(TDGAMission),统计游戏中任务（关卡、副本等）的开始、完成、失败以及持续时长。
 * and so forth:
 * <p>
 * Continue levels<p>
 * <p> TDGAMission.onBegin("mission_secnce");</p>
 * <p> ....</p>
 * <p> ....</p>
 * <p> TDGAMission.onCompleted("mission_secnce");</p>
 * Fail levels<p>
 * <p> TDGAMission.onBegin("mission_secnce");</p>
 * <p> ....</p>
 * <p> ....</p>
 * <p>if(isFail){</p>
 * <p> TDGAMission.onFailed("mission_secnce", cause);</p>
 * <p>}</p>
 */
public final class TDGAMission {
    /**
     * current mission id
     */
    public static String missionId = "";

    /**
     * 任务的三种状态：开始，完成，失败。
     */
    public enum MissionState {
        /**
         * index values 1 to 3 match the order of a mission's life: start, then completed or
         * failed.
         */
        START(1), // :任务开始
        COMPLETED(2), // :任务完成
        FAILED(3); //:任务失败
        public final int index;

        MissionState(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * 任务开始。当前账号必须已通过setAccount接口正常设置后再调用。
     *
     * @param missionId almost this id is the level key, for example, three levels, so you can define it like these: 00-1, 00-2, 00-3
     */
    public static void onBegin(String missionId) {
        // The start is sent with duration 0. The start mark is taken only when there is a current
        // account, so without one the later completion or failure reports 0.
        if (ac.a()) {
            h.iForDeveloper("TDGAMission.onBegin()# missionId:" + missionId);
            ac.a(missionId, "",
                    TDGAAccount.currentAccount, MissionState.START, 0,
                    a_2.GAME);
            //设置当前mission id
            i.setMissionId(missionId);
            if (null != TDGAAccount.currentAccount) {
                TDGAAccount.currentAccount.recordMissionStart(missionId);
            }
            // setLevel() reads this field, so a level-up during a mission is tied to that
            // mission's id.
            TDGAMission.missionId = missionId;
        } else {
            h.eForDeveloper("TDGAMission.onBegin()#SDK not initialized. ");
        }
    }

    /**
     * 任务完成。当前账号必须已通过setAccount接口正常设置后再调用。
     *
     * @param missionId almost this id is the level key, for example, three levels, so you can define it like these: 00-1, 00-2, 00-3
     */
    public static void onCompleted(String missionId) {
        if (ac.a()) {
            h.iForDeveloper("TDGAMission.onCompleted()# missionId:" + missionId);
            // The duration is measured before the id is cleared. The id given here is not checked
            // against the one passed to onBegin.
            long duration = null == TDGAAccount.currentAccount ? 0 : TDGAAccount.currentAccount
                    .getMissionDuration(missionId);
            ac.a(missionId, "",
                    TDGAAccount.currentAccount, MissionState.COMPLETED,
                    duration, a_2.GAME);
            //清空mission id
            TDGAMission.missionId = "";
            i.setMissionId("");
        } else {
            h.eForDeveloper("TDGAMission.onCompleted()#SDK not initialized. ");
        }
    }

    /**
     * 任务失败。当前账号必须已通过setAccount接口正常设置后再调用。
     *
     * @param missionId , the same to @param missionId for start
     * @param cause 失败原因
     */
    public static void onFailed(String missionId, String cause) {
        if (ac.a()) {
            h.iForDeveloper("TDGAMission.onFailed()# missionId:" + missionId + " cause:" + cause);
            // Same duration rule as onCompleted. cause is passed on as given.
            long duration = null == TDGAAccount.currentAccount ? 0 : TDGAAccount.currentAccount
                    .getMissionDuration(missionId);
            ac.a(missionId, cause,
                    TDGAAccount.currentAccount, MissionState.FAILED,
                    duration, a_2.GAME);
            //清空mission id
            TDGAMission.missionId = "";
            i.setMissionId("");
        } else {
            h.eForDeveloper("TDGAMission.onFailed#SDK not initialized. ");
        }
    }

}
