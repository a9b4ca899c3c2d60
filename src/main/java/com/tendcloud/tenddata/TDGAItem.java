/*
 * Reports item purchases and item uses. Each method first checks ac.a(). When it passes, the
 * method logs the arguments and forwards them to an ac.a overload tagged a_2.GAME. Otherwise it
 * logs an error and sends nothing.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.game.a_2;
import com.tendcloud.tenddata.game.ac;
import com.tendcloud.tenddata.game.h;

/**
 * 道具类(TDGAItem), 统计道具的购买与使用。
 * <p>
 *      TDGAItem.onPurchase("itemName1", 1, itemPrice1);
 * <p>
 *      TDGAItem.onUse("itemName1", 1);
 * <p>
 */
public final class TDGAItem {

    /**
     * 记录道具购买行为。当前账号必须已通过setAccount接口正常设置后再调用。
     *
     * @param item                     物品名称
     * @param itemNumber               购买物品的数量
     * @param priceInVirtualCurrency   以虚拟币计价的物品价格
     */

    public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
        if (ac.a()) {
            h.iForDeveloper("TDGAItem.onPurchase()# item:" +
                    item + " itemNumber:" + itemNumber + " priceInVirtualCurrency:" + priceInVirtualCurrency);
            // The count and price are not checked, so zero or negative values are forwarded as
            // given.
            ac.a(item, itemNumber, priceInVirtualCurrency, a_2.GAME);
        } else {
            h.eForDeveloper("TDGAItem.onPurchase()#SDK not initialized. ");
        }
    }


    /**
     * 记录道具使用行为。当前账号必须已通过setAccount接口正常设置后再调用。
     *
     * @param item                     物品名称
     * @param itemNumber               使用物品的数量
     */

    public static void onUse(String item, int itemNumber) {
        if (ac.a()) {
            h.iForDeveloper("TDGAItem.onUse()# item:" + item + " itemNumber:" + itemNumber);
            // Same gate as onPurchase; a use has no price, so this calls the three-argument ac.a
            // overload.
            ac.a(item, itemNumber, a_2.GAME);
        } else {
            h.eForDeveloper("TDGAItem.onUse()#SDK not initialized. ");
        }
    }

}
