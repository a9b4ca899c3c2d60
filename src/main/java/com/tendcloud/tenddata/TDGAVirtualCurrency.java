/*
 * Reports recharge requests, recharge successes and virtual currency rewards, each gated on
 * ac.a(). A request's details are kept in pendingCharges under its order id. The later success
 * report passes only the order id, yet the success event can repeat the amounts, type and payment
 * method. onChargeRequest and onChargeSuccess both use the class lock, so checking, storing and
 * removing a pending order cannot interleave. Rewards do not touch pendingCharges.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.a_2;
import com.tendcloud.tenddata.game.ac;
import com.tendcloud.tenddata.game.h;

import java.util.HashMap;

/**
 * 虚拟币类(TDGAVirtualCurrency),统计游戏中的充值请求、充值完成以及虚拟币奖励。
 */
public final class TDGAVirtualCurrency {
    /**
     * 充值的阶段：充值请求与充值完成。
     */
    public enum ChargeStage {
        /**
         * The index is passed nowhere in this file; events get the enum constant itself.
         */
        REQUEST(1), // : 充值请求
        SUCCESS(2);//: 充值完成

        private final int index;

        ChargeStage(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    // 尚未完成的充值请求，按订单号保存
    private static HashMap<String, ChargeRecord> pendingCharges = new HashMap<String, ChargeRecord>();

    /**
     * Holds the arguments of one request until its success. The fields are set only in the
     * constructor. The private getters are still reachable from the enclosing class.
     */
    public static class ChargeRecord {
        private String mOrderId = "";
        private String mIapId = "";
        private double mCurrencyAmount = 0;
        private String mCurrencyType = "";
        private double mVirtualCurrencyAmount = 0;
        private String mPaymentType = "";

        public ChargeRecord(String orderId,
                            String iapId,
                            double currencyAmount,
                            String currencyType,
                            double virtualCurrencyAmount,
                            String paymentType) {
            // The values are kept as given, so a null id or type here is forwarded unchanged in
            // the success event.
            mOrderId = orderId;
            mIapId = iapId;
            mCurrencyAmount = currencyAmount;
            mCurrencyType = currencyType;
            mVirtualCurrencyAmount = virtualCurrencyAmount;
            mPaymentType = paymentType;
        }

        private double getmCurrencyAmount() {
            return mCurrencyAmount;
        }

        private String getmCurrencyType() {
            return mCurrencyType;
        }

        private String getmIapId() {
            return mIapId;
        }

        private String getmOrderId() {
            return mOrderId;
        }

        private String getmPaymentType() {
            return mPaymentType;
        }

        private double getmVirtualCurrencyAmount() {
            return mVirtualCurrencyAmount;
        }
    }

    /**
     * 充值请求。同一订单号只记录一次。
     *
     * @param orderId               充值的订单号
     * @param iapId                 充值的id
     * @param currencyAmount        充值的现金额
     * @param currencyType          充值的货币种类
     * @param virtualCurrencyAmount 充值得到的虚拟币数量
     * @param paymentType           支付方式
     */
    public static synchronized void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        if (ac.a()) {
            h.iForDeveloper("TDGAVirtualCurrency.onChargeRequest()#orderid:" + orderId + " iapid:" + iapId
                    + " currencyAmount:" + currencyAmount + " currencyType:" + currencyType
                    + " virtualCurrencyAmount:" + virtualCurrencyAmount + " paymentType:" + paymentType);
            // A second request for an order that is still pending is dropped, so one order gives
            // one request event until its success is reported. The method holds the class lock,
            // so the check, the send and the store are one step against other threads.
            if (pendingCharges.containsKey(orderId)) {
                return;
            }

            // The request event is sent before the order is stored as pending.
            ac.a(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType,
                    ChargeStage.REQUEST, a_2.GAME);

            ChargeRecord cr = new ChargeRecord(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount,
                    paymentType);

            // The enclosing method already holds this lock; Java monitors are reentrant, so this
            // block does not block itself.
            synchronized (TDGAVirtualCurrency.class) {
                pendingCharges.put(orderId, cr);
            }
        } else {
            h.eForDeveloper("TDGAVirtualCurrency.onChargeRequest()#SDK not initialized. ");
        }
    }

    /**
     * 充值完成。
     *
     * @param orderId 订单号。
     */
    public static void onChargeSuccess(String orderId) {
        if (ac.a()) {
            h.iForDeveloper("TDGAVirtualCurrency.onChargeSuccess()#orderid:" + orderId);

            ChargeRecord cr = null;
            synchronized (TDGAVirtualCurrency.class) {
                // Removing under the same lock means each stored request is handed to only one
                // success. A second success for the same order finds nothing.
                cr = pendingCharges.remove(orderId);
            }

            // With no pending record, because there was no request or the order has already
            // completed, the success still goes out with empty strings and zero amounts. Example:
            // two onChargeSuccess("A1") calls after one request send the stored details first,
            // then zeros.
            if (null == cr) {
                ac.a(orderId, "", 0, "", 0, "",
                        ChargeStage.SUCCESS, a_2.GAME);
            } else {
                ac.a(cr.getmOrderId(), cr.getmIapId(), cr.getmCurrencyAmount(),
                        cr.getmCurrencyType(), cr.getmVirtualCurrencyAmount(), cr.getmPaymentType(),
                        ChargeStage.SUCCESS, a_2.GAME);
            }

        } else {
            h.eForDeveloper("TDGAVirtualCurrency.onChargeSuccess()#SDK not initialized. ");
        }
    }

    /**
     * 奖励虚拟币。
     *
     * @param currencyAmount 获取的虚拟币数
     * @param reason         获取虚拟币的原因
     */

    public static void onReward(double currencyAmount, String reason) {
        if (ac.a()) {
            h.iForDeveloper("TDGAVirtualCurrency.onReward()#currencyAmount:" + currencyAmount + " reason:" + reason);
            // The amount and reason are forwarded as given, without a check for sign or empty
            // reason.
            ac.a(currencyAmount, reason, a_2.GAME);
        } else {
            h.eForDeveloper("TDGAVirtualCurrency.onReward()#SDK not initialized. ");
        }
    }
}
